/*
 * Checks how BaseCommand turns its fields and data words into little-endian bytes. It also checks
 * that chained setters leave the shared WRITE command unchanged. The visitors count data bytes,
 * read the address, normalize the command and print it. A command read back from bytes must print
 * the same fields, and BadResponseException must print both the command and the response.
 */
package unified.bootloader16bit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CommandTest {

    /**
     * 19 bytes in all: an 11-byte header (command 1 byte, length 2, unlock 4, address 4) followed
     * by two 4-byte words.
     */
    private static final Command WRITE = new BaseCommand().setCommand(0x02).setLength(8).setUnlock(0x00AA0055L)
            .setAddress(0x1000).addWord(0x04030201).addWord(0x08070605);

    /**
     * Copies only up to the position that write reached, so the unused part of the 64-byte buffer
     * is left out.
     */
    private static byte[] bytesOf(Command command) {
        ByteBuffer bb = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        command.write(bb);
        return Arrays.copyOf(bb.array(), bb.position());
    }

    @Test
    void writesTheRequestLayoutLittleEndian() {
        // Unlock 0x00AA0055 appears as 55 00 AA 00, and address 0x1000 as 00 10 00 00.
        assertArrayEquals(new byte[] {0x02, 8, 0, 0x55, 0, (byte) 0xAA, 0, 0, 0x10, 0, 0,
            1, 2, 3, 4, 5, 6, 7, 8}, bytesOf(WRITE));
        assertEquals(19, WRITE.size());
        assertEquals(8, WRITE.accept(new FnWriteDataByteCounter()));
    }

    @Test
    void outerFieldsHideInnerOnesAndWordsKeepTheirOrder() {
        // WRITE is used again by another test, which still expects Address=0x1000, so the result
        // must be a new command.
        Command changed = WRITE.setAddress(0x2000).addWord(0x0C0B0A09);
        assertEquals(0x2000L, changed.accept(new FnAddressAccessor()));
        byte[] bytes = bytesOf(changed);
        // Byte 8 is the second address byte, so 0x2000 puts 0x20 there.
        assertEquals(0x20, bytes[8]);
        // Offsets 11 to 22 hold the three words in the order they were added.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, Arrays.copyOfRange(bytes, 11, 23));
        assertEquals(bytesOf(changed).length, changed.accept(new FnNormalize()).size());
    }

    @Test
    void aResponseReadBackPrintsTheSameFieldsAsTheCommandWritten() {
        ByteBuffer response = ByteBuffer.wrap(bytesOf(WRITE)).order(ByteOrder.LITTLE_ENDIAN);
        // Reads only the header fields; the loop then adds the remaining bytes as words.
        Command read = BaseCommand.read(response);
        while (response.hasRemaining()) {
            read = read.addWord(response.getInt());
        }
        String expected = "Command=0x2 Length=0x8 Unlock=0xAA0055 Address=0x1000 Data=0x04030201 Data=0x08070605 ";
        assertEquals(expected, WRITE.accept(new FnNormalize()).accept(new FnToStringVerbose()));
        assertEquals(expected, read.accept(new FnNormalize()).accept(new FnToStringVerbose()));
        // Setting a status on the response puts Status=0xFE before the data in its printed form.
        String details = new BadResponseException(WRITE, read.setStatus(0xFE)).getDetails();
        assertTrue(details.contains("Command: " + expected), details);
        assertTrue(details.contains("Response: " + expected.replace("Data=0x0403", "Status=0xFE Data=0x0403")), details);
    }
}
