/*
 * Base for commands that serialize themselves by asking visitor accessors for the command byte,
 * data length, unlock code, address and payload. Each property setter returns a new wrapper around
 * this command instead of changing fields here. size is measured by serializing into a scratch
 * buffer.
 */
package unified.bootloader16bit;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

abstract class DefaultCommand implements Command {
    @Override
    public void write(ByteBuffer bb) {
        // Header layout is 1 command byte, 2 length bytes, 4 unlock bytes and 4 address bytes, 11
        // bytes before the payload. Values are narrowed, so only the low 8, 16 or 32 bits are
        // kept. Byte order comes from the caller's buffer.
        bb.put(accept(new FnCommandAccessor()).byteValue());
        bb.putShort(accept(new FnDataLengthAccessor()).shortValue());

        bb.putInt(accept(new FnUnlockAccessor()).intValue());

        bb.putInt(accept(new FnAddressAccessor()).intValue());

        // FnDataAccessor yields a consumer that appends the payload bytes after the header.
        accept(new FnDataAccessor()).accept(bb);
    }

    @Override
    public int size() {
        // After flip, the limit equals the number of bytes written; a command with no payload
        // gives 11. Byte order does not change the count. Output past 1024 bytes throws
        // BufferOverflowException.
        ByteBuffer bb = ByteBuffer.allocate(1024);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        write(bb);
        bb.flip();
        return bb.limit();
    }

    @Override
    public Command setAddress(long address) {
        return new PropAddress(this,  address);
    }

    @Override
    public Command setUnlock(long unlock) {
        return new PropUnlockCode(this, unlock);
    }

    @Override
    public Command setLength(int length) {
        return new PropLength(this, length);
    }

    @Override
    public Command setCommand(int cmd) {
        return new PropCommand(this, cmd);
    }

    @Override
    public Command addWord(int data) {
        // Unlike the other setters, adding a word goes through the FnAddWord visitor, which
        // decides which command comes back.
        return accept(new FnAddWord(data));
    }

    @Override
    public Command setStatus(int status) {
        return new PropStatus(this, status);
    }

    @Override
    public Command setVersion(int version) {
        return new PropVersion(this, version);
    }

    @Override
    public Command setDeviceId(int deviceId) {
        return new PropDeviceId(this, deviceId);
    }

    @Override
    public Command setEndAddress(long endAddress) {
        return new PropEndAddress(this, endAddress);
    }

    @Override
    public Command setStartAddress(long startAddress) {
        return new PropStartAddress(this, startAddress);
    }

    @Override
    public Command setErasePageSize(int erasePageSize) {
        return new PropErasePageSize(this, erasePageSize);
    }

    @Override
    public Command setMaxPacketSize(int maxPacketSize) {
        return new PropMaxPacketSize(this, maxPacketSize);
    }

    @Override
    public Command setMinWriteSize(int minWriteSize) {
        return new PropMinWriteSize(this, minWriteSize);
    }

    @Override
    public Command setDummy(Object notUsed, int size) {
        // The first argument is ignored; only the size reaches the wrapper.
        return new PropDummy(this, size);
    }

    @Override
    public Command setProgramStartAddress(long startAddress) {
        return new PropProgramStartAddress(this, startAddress);
    }

    @Override
    public Command setProgramEndAddress(long endAddress) {
        return new PropProgramEndAddress(this, endAddress);
    }

    @Override
    public Command setProgramRegionId(int region) {
        return new PropProgramRegionId(this, region);
    }
}
