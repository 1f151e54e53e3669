/*
 * Writes Intel HEX lines to a temporary file and checks the map that HexParserImpl returns. Each
 * key is a byte address divided by two, and each value packs up to four data bytes, lowest byte
 * first. A type 4 record adds its two data bytes as the upper 16 bits of later byte addresses.
 * Parsing stops at the end-of-file record, so the text after it is never read. Malformed records
 * throw InvalidRecordException, whose getReason text the tests match exactly.
 */
package unified.bootloader16bit.hexfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HexParserImplTest {

    @TempDir
    Path dir;

    /** A record with its checksum: length, address, type, data. */
    private static String record(int address, int type, int... data) {
        StringBuilder text = new StringBuilder(String.format(":%02X%04X%02X", data.length, address, type));
        // The address counts as its high byte plus its whole value rather than its low byte, which
        // is harmless because only the low 8 bits survive at the end.
        int sum = data.length + (address >> 8) + address + type;
        for (int b : data) {
            text.append(String.format("%02X", b));
            sum += b;
        }
        // The checksum is the two's complement of the low byte of the sum, so all bytes of a
        // record add to 0 mod 256. For the end record the sum is 1, giving FF.
        return text.append(String.format("%02X", -sum & 0xFF)).toString();
    }

    private Map<Integer, Integer> parse(String... lines) throws Exception {
        Path file = dir.resolve("image.hex");
        Files.write(file, Arrays.asList(lines));
        return new HexParserImpl().parse(file);
    }

    @Test
    void dataWordsTakeExtendedAddressAndStopAtEndOfFile() throws Exception {
        Map<Integer, Integer> memory = parse(
                record(0x0000, 0, 0x01, 0x02, 0x03, 0x04, 0xFE, 0xFF),
                record(0x0000, 4, 0x00, 0x01),
                record(0x0010, 0, 0xAA, 0xBB, 0xCC, 0x00),
                ":00000001FF",
                "not a record");

        // The test expects the two-byte tail FE FF to read 0x00FFFFFE, with the missing third byte
        // as 0xFF and the top byte as 0x00. The data after the type 4 record with 00 01 lands at
        // byte 0x10010.
        assertEquals(Map.of(
                0x0000, 0x04030201,
                0x0002, 0x00FFFFFE,       // trailing 16-bit config word
                0x8008, 0x00CCBBAA),      // byte address 0x10010 / 2
                memory);
    }

    @Test
    void badRecordsAreRefused() {
        // The bytes sum to 4+1+2+3+4 = 14, so the correct checksum is F2, not 00.
        assertEquals("The checksum for the record was invalid.",
                assertThrows(InvalidRecordException.class, () -> parse(":040000000102030400")).getReason());
        // ":000000" holds the length byte and only half of the address, with no type or checksum.
        assertEquals("Record was too short to contain all required fields.",
                assertThrows(InvalidRecordException.class, () -> parse(":000000")).getReason());
        // declares 4 data bytes but holds 2 (the checksum matches)
        assertEquals("The record length was invalid.",
                assertThrows(InvalidRecordException.class, () -> parse(":040000000102F9")).getReason());
    }
}
