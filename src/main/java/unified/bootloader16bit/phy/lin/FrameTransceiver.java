/*
 * Abstracts a LIN link: list device names, open one at a baud rate, write or read frames by id
 * with a checksum type, and close.
 */
package unified.bootloader16bit.phy.lin;

import java.util.List;
import java.util.Optional;

public interface FrameTransceiver {

    List<String> getIds();

    boolean open(String name, int baud);

    void close();

    boolean write(int id, byte[] message, ChecksumType checksumType);

    Optional<byte[]> read(int id, ChecksumType checksumType);

}
