package unified.bootloader16bit;

import java.nio.ByteBuffer;

/**
 * A bootloader request or response. A command is immutable: each setter returns a new command
 * that wraps this one with the new field, and visitors ({@link FnCommandVisitor}) read the fields.
 */
public interface Command {
    /** Writes the request layout: command u8, data length u16, unlock u32, address u32, data words u32. */
    void write(ByteBuffer bb);

    /** @return the number of bytes that {@link #write} writes */
    int size();

    <T> T accept(FnCommandVisitor<T> visitor);

    Command setAddress(long address);

    Command setUnlock(long unlock);

    Command setLength(int length);

    Command setCommand(int cmd);

    Command addWord(int data);

    Command setStatus(int status);

    Command setVersion(int version);

    Command setDeviceId(int deviceId);

    Command setEndAddress(long endAddress);

    Command setStartAddress(long startAddress);

    Command setErasePageSize(int erasePageSize);

    Command setMaxPacketSize(int maxPacketSize);

    Command setMinWriteSize(int minWriteSize);

    Command setDummy(Object notUsed, int size);

    Command setProgramStartAddress(long startAddress);

    Command setProgramEndAddress(long endAddress);

    Command setProgramRegionId(int region);
}
