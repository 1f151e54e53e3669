/*
 * Reads the hex file at a path into an address-to-value map, failing on I/O errors or malformed
 * records.
 */
package unified.bootloader16bit.hexfile;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

public interface HexParser {
    Map<Integer, Integer> parse(Path file) throws IOException, InvalidRecordException;
}
