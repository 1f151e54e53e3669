package unified.bootloader16bit;

import console16bit.Console16bit;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * The exchange of the host with the bootloader of the target: each step of a job is one or more
 * requests written with the command model, and each answer is read back into a {@link Command}.
 *
 * <p>A request is what {@link Command#write} writes: command u8, data length u16, unlock u32,
 * address u32, then its data words u32, little-endian. The read-version response is the request's
 * header echoed, then boot version u16, max packet size u16, 2 reserved bytes, device id u16,
 * 2 reserved bytes, erase page size u16 and min write size u16. Every other response is the
 * request's header echoed, then a status u8, then its data: for the program memory range the start
 * address u32, the exclusive end address u32 and the region id u8; for a flash read the words read.
 */
class BootProtocol {

    /*
     * Units. Addresses, the program memory range, the erase page size and the min write size count
     * program-counter (PC) units: a 32-bit data word spans 2 PC units and 4 bytes. The data length
     * of a request counts the bytes of the data words that it carries (write flash) or asks for
     * (read flash; the start and end address words of the program memory range). The max packet
     * size counts the bytes of a whole request or response, header and status included.
     */
    static final int READ_VERSION = 0x00;
    static final int READ_FLASH = 0x01;
    static final int WRITE_FLASH = 0x02;
    static final int ERASE_FLASH = 0x03;
    static final int SELF_VERIFY = 0x08;
    static final int RESET = 0x09;
    static final int READ_PROGRAM_MEMORY_RANGE = 0x0B;

    /** The unlock code of the commands that change flash (write, erase); the others send 0. */
    static final long UNLOCK_CODE = 0x00AA0055L;

    /** Response status codes. Success is not 0, so that a zeroed answer is no success. */
    static final int STATUS_SUCCESS = 0x01;
    static final int STATUS_UNSUPPORTED_COMMAND = 0xFF;
    static final int STATUS_BAD_ADDRESS = 0xFE;
    static final int STATUS_BAD_LENGTH = 0xFD;
    static final int STATUS_VERIFY_FAILED = 0xFC;
    static final int STATUS_BAD_UNLOCK_CODE = 0xFB;

    static final int STATUS_SIZE = 1;
    static final int WORD_SIZE = 4;
    static final int PC_UNITS_PER_WORD = 2;
    /** Boot version to min write size in a read-version response. */
    static final int VERSION_DATA_SIZE = 14;
    /** The data length of a program memory range request: its start and end address words. */
    static final int RANGE_LENGTH = 2 * WORD_SIZE;
    /** The start and end address words and the region id u8. */
    static final int RANGE_DATA_SIZE = RANGE_LENGTH + 1;
    static final int TIMEOUT_MILLISECONDS = 2000;

    private static final String SHORT_RESPONSE = "The response was shorter than its layout.";

    /** A status response: its header and status as a command, and its data that follows. */
    private record Response(Command command, int status, ByteBuffer data) {
    }

    private final Bootloader16AbstractFactory factory;
    private final ModelProxy model;
    private final Protocol protocol;
    private final EventHandler eventHandler;
    private final Console16bit console;

    private int maxPacketSize;
    private int erasePageSize;
    private long programStartAddress;
    private long programEndAddress;
    /** The words of the hex file inside the program range, by PC address, kept by program(). */
    private Map<Integer, Integer> image = new TreeMap<>();
    private List<Segment> segments = new ArrayList<>();

    BootProtocol(final Bootloader16AbstractFactory factory, final ModelProxy model, final Protocol protocol,
            final EventHandler eventHandler, final Console16bit console) {
        this.factory = factory;
        this.model = model;
        this.protocol = protocol;
        this.eventHandler = eventHandler;
        this.console = console;
    }

    void open() throws Exception {
        protocol.open();
    }

    void close() {
        protocol.close();
    }

    /** Reads the version figures of the target (command 0x00), keeps them and writes them to the console. */
    void getVersion() throws Exception {
        final Command request = request(READ_VERSION, 0, 0);
        final ByteBuffer bb = transceive(request, BaseCommand.HEADER_SIZE + VERSION_DATA_SIZE);
        final Command header = readHeader(request, bb, VERSION_DATA_SIZE);
        final int version = Short.toUnsignedInt(bb.getShort());
        maxPacketSize = Short.toUnsignedInt(bb.getShort());
        bb.getShort();
        final int deviceId = Short.toUnsignedInt(bb.getShort());
        bb.getShort();
        erasePageSize = Short.toUnsignedInt(bb.getShort());
        final int minWriteSize = Short.toUnsignedInt(bb.getShort());
        final Command response = header.setVersion(version).setMaxPacketSize(maxPacketSize).setDummy(null, 2)
                .setDeviceId(deviceId).setDummy(null, 2).setErasePageSize(erasePageSize).setMinWriteSize(minWriteSize);
        console.addConsoleText(Level.INFO, "Device version: " + response.accept(new FnToStringVerbose()));
    }

    /** Reads the version and the program memory range of the target and writes both to the console. */
    void getDeviceData() throws Exception {
        getVersion();
        final Command range = readProgramRange();
        console.addConsoleText(Level.INFO, "Program memory range: " + range.accept(new FnToStringVerbose()));
    }

    /** Erases the program range page by page. */
    void erase() throws Exception {
        eventHandler.eraseRequested();
        readProgramRange();
        for (long address = programStartAddress; address < programEndAddress; address += erasePageSize) {
            final Command request = request(ERASE_FLASH, 0, address).setUnlock(UNLOCK_CODE);
            final Response response = exchange(request, 0);
            if (response.status() == STATUS_BAD_ADDRESS) {
                throw new InvalidAddressException(request, response.command());
            }
            checkSuccess(request, response, 0);
        }
        eventHandler.eraseFinished();
    }

    /** Writes the words of the hex file that lie inside the program range, a packet at a time. */
    void program() throws Exception {
        final Map<Integer, Integer> words = factory.makeHexParser().parse(model.getHexFile().toPath());
        readProgramRange();
        image = new TreeMap<>();
        words.forEach((address, word) -> {
            if (address >= programStartAddress && address < programEndAddress) {
                image.put(address, word);
            }
        });
        segments = factory.makeSegmentedImage(image).makeSegments();
        final int total = segments.stream().mapToInt(Segment::getLength).sum();
        int written = 0;
        eventHandler.programmingStarted();
        for (final List<Integer> packet : packets()) {
            Command request = request(WRITE_FLASH, 0, packet.get(0)).setUnlock(UNLOCK_CODE);
            for (final Integer address : packet) {
                request = request.addWord(image.get(address));
            }
            final int length = request.accept(new FnWriteDataByteCounter());
            request = request.setLength(length);
            checkSuccess(request, exchange(request, 0), 0);
            written += length;
            eventHandler.setProgress((double) written / total);
        }
        eventHandler.programmingFinished();
    }

    /** Reads the programmed words back; throws VerificationException at the first difference. */
    void readBackVerify() throws Exception {
        eventHandler.readBackVerificationRequested();
        for (final List<Integer> packet : packets()) {
            final int length = packet.size() * WORD_SIZE;
            final Command request = request(READ_FLASH, length, packet.get(0));
            final Response response = exchange(request, length);
            checkSuccess(request, response, length);
            for (final Integer address : packet) {
                final int actual = response.data().getInt();
                final int expected = image.get(address);
                if (actual != expected) {
                    throw new VerificationException(address, actual, expected);
                }
            }
        }
        eventHandler.readBackVerificationPassed();
    }

    /** Asks the target to check the image it holds. */
    void selfVerify() throws Exception {
        eventHandler.selfVerificationRequested();
        final Command request = request(SELF_VERIFY, 0, 0);
        final Response response = exchange(request, 0);
        if (response.status() == STATUS_UNSUPPORTED_COMMAND) {
            throw new SelfVerificationNotSupportedException();
        }
        if (response.status() == STATUS_VERIFY_FAILED) {
            throw new SelfVerificationFailedException();
        }
        checkSuccess(request, response, 0);
        eventHandler.selfVerificationPassed();
    }

    /**
     * Resets the target. An answer cut short, or a timeout after part of the answer came, may be
     * the target resetting before it finished answering: IncompleteResetException.
     */
    void reset() throws Exception {
        eventHandler.resetRequested();
        final Command request = request(RESET, 0, 0);
        final Response response;
        try {
            response = exchange(request, 0);
        } catch (BadResponseException e) {
            throw new IncompleteResetException();
        } catch (TimeoutException e) {
            if (e.getPartialResponse().length > 0) {
                throw new IncompleteResetException();
            }
            throw e;
        }
        checkSuccess(request, response, 0);
        eventHandler.resetSuccessful();
    }

    private static Command request(final int command, final int length, final long address) {
        return new BaseCommand().setCommand(command).setLength(length).setUnlock(0).setAddress(address);
    }

    /** Reads the program memory range (command 0x0B) into the fields and returns the response. */
    private Command readProgramRange() throws IOException, TimeoutException, BadResponseException {
        final Command request = request(READ_PROGRAM_MEMORY_RANGE, RANGE_LENGTH, 0);
        final Response response = exchange(request, RANGE_DATA_SIZE);
        checkSuccess(request, response, RANGE_DATA_SIZE);
        programStartAddress = Integer.toUnsignedLong(response.data().getInt());
        programEndAddress = Integer.toUnsignedLong(response.data().getInt());
        final int regionId = Byte.toUnsignedInt(response.data().get());
        return response.command().setProgramStartAddress(programStartAddress)
                .setProgramEndAddress(programEndAddress).setProgramRegionId(regionId);
    }

    /** The PC addresses of the segments, cut into packets that a write request or a read response can hold. */
    private List<List<Integer>> packets() {
        final int wordsPerPacket = (maxPacketSize - BaseCommand.HEADER_SIZE - STATUS_SIZE) / WORD_SIZE;
        final List<List<Integer>> packets = new ArrayList<>();
        for (final Segment segment : segments) {
            final List<Integer> addresses = segment.getAddresses();
            for (int i = 0; i < addresses.size(); i += wordsPerPacket) {
                packets.add(addresses.subList(i, Math.min(i + wordsPerPacket, addresses.size())));
            }
        }
        return packets;
    }

    private ByteBuffer transceive(final Command request, final int responseSize)
            throws IOException, TimeoutException, BadResponseException {
        final ByteBuffer bb = ByteBuffer.allocate(request.size()).order(ByteOrder.LITTLE_ENDIAN);
        request.write(bb);
        return protocol.transceive(bb, responseSize, TIMEOUT_MILLISECONDS).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Sends a request whose response has a status and then dataSize bytes of data. */
    private Response exchange(final Command request, final int dataSize)
            throws IOException, TimeoutException, BadResponseException {
        final ByteBuffer bb = transceive(request, BaseCommand.HEADER_SIZE + STATUS_SIZE + dataSize);
        final Command header = readHeader(request, bb, STATUS_SIZE);
        final int status = Byte.toUnsignedInt(bb.get());
        return new Response(header.setStatus(status), status, bb);
    }

    /** Reads the echoed header of a response that has at least size bytes after the header. */
    private static Command readHeader(final Command request, final ByteBuffer bb, final int size)
            throws BadResponseException {
        if (bb.remaining() < BaseCommand.HEADER_SIZE + size) {
            throw new BadResponseException(SHORT_RESPONSE, request,
                    bb.remaining() < BaseCommand.HEADER_SIZE ? null : BaseCommand.read(bb));
        }
        return BaseCommand.read(bb);
    }

    private static void checkSuccess(final Command request, final Response response, final int dataSize)
            throws BadResponseException {
        if (response.status() != STATUS_SUCCESS) {
            throw new BadResponseException(request, response.command());
        }
        if (response.data().remaining() < dataSize) {
            throw new BadResponseException(SHORT_RESPONSE, request, response.command());
        }
    }
}
