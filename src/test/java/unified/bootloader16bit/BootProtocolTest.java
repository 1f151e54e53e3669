/*
 * Runs the 16-bit programming and device-data jobs against the MOCK protocol, using an Intel HEX
 * file built from IMAGE. The handler records event names, progress values and the reported
 * exception in fields, and readWord then checks the mock's flash word by word. WrongTarget passes
 * each request to a real ProtocolMock and alters only the answers to one command, so the job fails
 * at a known step. The parameterized test then checks which exception and details result.
 */
package unified.bootloader16bit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console16bit.RecordingConsole;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class BootProtocolTest {

    @TempDir
    Path dir;

    /**
     * Names of handler calls in the order they arrive, so a test can check the whole sequence of
     * job phases.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Double> progress = new ArrayList<>();
    /**
     * Last exception given to the handler; it stays null when the job succeeds.
     */
    private Exception exception;

    private final RecordingConsole console = new RecordingConsole();

    /**
     * Each phase callback appends its own name, so any missing or reordered phase fails the list
     * comparison.
     */
    private final EventHandler handler = new EventHandlerImplNull() {
        @Override public void eraseRequested() { events.add("eraseRequested"); }
        @Override public void eraseFinished() { events.add("eraseFinished"); }
        @Override public void programmingStarted() { events.add("programmingStarted"); }
        @Override public void setProgress(double value) { progress.add(value); }
        @Override public void programmingFinished() { events.add("programmingFinished"); }
        @Override public void readBackVerificationRequested() { events.add("readBackVerificationRequested"); }
        @Override public void readBackVerificationPassed() { events.add("readBackVerificationPassed"); }
        @Override public void selfVerificationRequested() { events.add("selfVerificationRequested"); }
        @Override public void selfVerificationPassed() { events.add("selfVerificationPassed"); }
        @Override public void resetRequested() { events.add("resetRequested"); }
        @Override public void resetSuccessful() { events.add("resetSuccessful"); }
        @Override public void finishedEverything() { events.add("finishedEverything"); }
        @Override public void exception(Exception e) { exception = e; }
    };

    /** PC address to word: 100 words from the start of the program range, then 4 that end at its end. */
    private static final Map<Integer, Integer> IMAGE = new TreeMap<>();

    static {
        // PC addresses step by two per word, so this run covers 0x800 to 0x8C6.
        for (int i = 0; i < 100; i++) {
            IMAGE.put(0x800 + 2 * i, 0x00A00000 + i);
        }
        // Words at 0x1FF8 to 0x1FFE; the last one sits just below 0x2000, which the mock reports
        // as ProgramEndAddress.
        for (int i = 0; i < 4; i++) {
            IMAGE.put(0x1FF8 + 2 * i, 0x00B00000 + i);
        }
    }

    /**
     * Builds one Intel HEX line: byte count, 16-bit address, type, data, then a checksum that
     * makes all bytes sum to zero mod 256. For type 1 with no data the sum is 1 and -1 & 0xFF is
     * 0xFF, giving ":00000001FF".
     */
    private static String record(int type, int address, byte[] data) {
        StringBuilder line = new StringBuilder(String.format(":%02X%04X%02X", data.length, address, type));
        int sum = data.length + (address >> 8) + (address & 0xFF) + type;
        for (byte b : data) {
            line.append(String.format("%02X", b));
            // Bytes add in signed form, but the signed and unsigned values differ by 256, so the
            // low byte of the sum is the same.
            sum += b;
        }
        return line.append(String.format("%02X", -sum & 0xFF)).toString();
    }

    /** Writes IMAGE, plus a record below and one above the program range, 16 data bytes a record. */
    private ModelProxy model() throws IOException {
        // Adds four words at PC 0 and four at 0x2000, both outside the 0x800..0x2000 program
        // range.
        Map<Integer, Integer> words = new TreeMap<>(IMAGE);
        for (int i = 0; i < 4; i++) {
            words.put(2 * i, 0x00C00000 + i);
            words.put(0x2000 + 2 * i, 0x00D00000 + i);
        }
        // The extended linear address record with upper address 0 makes the record addresses that
        // follow absolute.
        List<String> lines = new ArrayList<>(List.of(record(4, 0, new byte[] {0, 0})));
        List<Integer> addresses = new ArrayList<>(words.keySet());
        // Keys come sorted from the TreeMap and are cut into groups of four. With 112 keys and
        // each run a multiple of four long, every group is four consecutive words and subList
        // never runs past the end.
        for (int i = 0; i < addresses.size(); i += 4) {
            // Each word becomes 4 little-endian bytes, 16 per record. The record address is the
            // byte address, twice the PC, so PC 0x800 goes out as 0x1000.
            ByteBuffer data = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            addresses.subList(i, i + 4).forEach(address -> data.putInt(words.get(address)));
            lines.add(record(0, addresses.get(i) * 2, data.array()));
        }
        lines.add(record(1, 0, new byte[0]));
        return new ModelProxy(Files.write(dir.resolve("image.hex"), lines).toFile(), true, true, true);
    }

    /**
     * run() executes the whole job on the test thread, so the fields are filled by the time it
     * returns.
     */
    private void program(Protocol protocol) throws IOException {
        new ProgramTargetFastImpl(new Bootloader16AbstractFactory(), model(), protocol, handler, console).run();
    }

    /**
     * Sends one READ_FLASH header for a single word and checks the status byte that follows the
     * header. It then returns the word stored right after that status byte.
     */
    private static int readWord(Protocol target, int address) throws Exception {
        ByteBuffer request = ByteBuffer.allocate(BaseCommand.HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        new BaseCommand().setCommand(BootProtocol.READ_FLASH).setLength(BootProtocol.WORD_SIZE).setUnlock(0)
                .setAddress(address).write(request);
        ByteBuffer response = target.transceive(request, 16, 100).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(BootProtocol.STATUS_SUCCESS, response.get(BaseCommand.HEADER_SIZE));
        return response.getInt(BaseCommand.HEADER_SIZE + BootProtocol.STATUS_SIZE);
    }

    @Test
    void programmingTheMockWithAllOptionsWritesTheImageInsideItsRange() throws Exception {
        Protocol mock = ProtocolFactory.getProtocol("MOCK", console);
        program(mock);

        assertEquals(null, exception);
        // 416 in the progress check is 104 words of 4 bytes, the IMAGE words alone, so the eight
        // words outside the range are not counted in the written total.
        assertEquals(List.of("eraseRequested", "eraseFinished", "programmingStarted", "programmingFinished",
                "readBackVerificationRequested", "readBackVerificationPassed", "selfVerificationRequested",
                "selfVerificationPassed", "resetRequested", "resetSuccessful", "finishedEverything"), events);
        // 61 words fit a packet of 256 bytes: the first segment takes two packets, the second one.
        assertEquals(List.of(61 * 4 / 416.0, 400 / 416.0, 1.0), progress);
        // The job and these reads use the same mock instance, so its flash still holds what the
        // job wrote.
        for (Map.Entry<Integer, Integer> word : IMAGE.entrySet()) {
            assertEquals(word.getValue(), readWord(mock, word.getKey()));
        }
        // 0x800 + 200 is the first PC after the 100-word run, so it must still read as blank.
        assertEquals(ProtocolMock.BLANK, readWord(mock, 0x800 + 200));
    }

    /**
     * Reading device data raises no phase events except the final one, and writes the target's
     * figures to the console.
     */
    @Test
    void readDeviceDataReportsTheTargetsFigures() throws Exception {
        new ReadDeviceDataFastImpl(new Bootloader16AbstractFactory(), model(), ProtocolFactory.getProtocol("MOCK", console),
                handler, console).run();

        assertEquals(List.of("finishedEverything"), events);
        String text = console.text();
        // The trailing space in each figure stops, for example, "0x100" from matching the start of
        // a longer number.
        for (String figure : List.of("Version=0x102 ", "MaxPacketSize=0x100 ", "DeviceId=0x4A1E ",
                "ErasePageSize=0x400 ", "MinWriteSize=0x2 ", "ProgramStartAddress=0x800 ",
                "ProgramEndAddress=0x2000 ", "ProgramRegionId=0x1 ")) {
            assertTrue(text.contains(figure), text);
        }
    }

    /** The answer that a wrong target gives instead of the mock's proper one. */
    private interface Answer {
        /**
         * Gets the mock's proper response and returns a changed one, or throws instead.
         */
        ByteBuffer apply(ByteBuffer proper) throws TimeoutException;
    }

    private static Answer status(int status) {
        // An absolute put overwrites the status byte just after the header and leaves the buffer's
        // position as it was.
        return proper -> proper.put(BaseCommand.HEADER_SIZE, (byte) status);
    }

    /** The mock, except that the requests of one command get the given answer. */
    private static final class WrongTarget implements Protocol {
        /**
         * A real mock carries out every request, writes included, so flash contents stay
         * consistent even when an answer is replaced.
         */
        private final ProtocolMock mock = new ProtocolMock();
        private final int command;
        private final Answer answer;

        WrongTarget(int command, Answer answer) {
            this.command = command;
            this.answer = answer;
        }

        @Override public void config() {}
        @Override public void close() {}
        /**
         * Always ready, so a job started on this target reaches its exchanges.
         */
        @Override public boolean ready() { return true; }
        @Override public void open() {}
        @Override public String getHardwareMisconfigurationMessage() { return ""; }

        @Override
        public ByteBuffer transceive(ByteBuffer request, Integer length, Integer timeout) throws TimeoutException {
            ByteBuffer proper = mock.transceive(request, length, timeout);
            // The first request byte is the command code, as CommandTest's layout shows; an
            // absolute get is not affected by the buffer's position.
            return request.get(0) == command ? answer.apply(proper) : proper;
        }
    }

    static Stream<Arguments> wrongAnswers() {
        // Offset of the second data word in a READ_FLASH response. XOR 1 flips its lowest bit, so
        // the expected 0x00A00001 at PC 0x802 reads back as 0x00A00000, matching the detail
        // string.
        int secondWord = BaseCommand.HEADER_SIZE + BootProtocol.STATUS_SIZE + BootProtocol.WORD_SIZE;
        // Cases in order: bad status from a write or an erase, a corrupted read-back, two
        // self-verify failures, a reset answer cut off before its status, a reset timeout that
        // carries the RESET byte, and a timeout with no data at all. The last one surfaces as a
        // plain TimeoutException.
        return Stream.of(
                Arguments.of(BootProtocol.WRITE_FLASH, status(BootProtocol.STATUS_BAD_LENGTH),
                        BadResponseException.class, "Status=0xFD"),
                Arguments.of(BootProtocol.ERASE_FLASH, status(BootProtocol.STATUS_BAD_ADDRESS),
                        InvalidAddressException.class, "Address=0x800 "),
                Arguments.of(BootProtocol.READ_FLASH,
                        (Answer) proper -> proper.putInt(secondWord, proper.getInt(secondWord) ^ 1),
                        VerificationException.class, "address=0x00000802, actual=0x00A00000, expected=0x00A00001"),
                Arguments.of(BootProtocol.SELF_VERIFY, status(BootProtocol.STATUS_UNSUPPORTED_COMMAND),
                        SelfVerificationNotSupportedException.class, ""),
                Arguments.of(BootProtocol.SELF_VERIFY, status(BootProtocol.STATUS_VERIFY_FAILED),
                        SelfVerificationFailedException.class, ""),
                Arguments.of(BootProtocol.RESET, (Answer) proper -> proper.limit(BaseCommand.HEADER_SIZE),
                        IncompleteResetException.class, ""),
                Arguments.of(BootProtocol.RESET, (Answer) proper -> {
                    throw new TimeoutException(new byte[] {BootProtocol.RESET});
                }, IncompleteResetException.class, ""),
                Arguments.of(BootProtocol.RESET, (Answer) proper -> {
                    throw new TimeoutException();
                }, TimeoutException.class, "No data was received."));
    }

    /**
     * Each case is named by its expected exception class.
     */
    @ParameterizedTest(name = "{2}")
    @MethodSource("wrongAnswers")
    void aWrongAnswerEndsTheJobWithItsException(int command, Answer answer, Class<?> type, String detail)
            throws Exception {
        program(new WrongTarget(command, answer));
        // The exact class must match, so a subclass of the expected exception fails.
        assertEquals(type, exception.getClass());
        assertTrue(((DetailedException) exception).getDetails().contains(detail), exception::toString);
        // A failed job must not report that it finished everything.
        assertFalse(events.contains("finishedEverything"));
    }
}
