package unified.bootloader16bit;

/**
 * A function over a {@link Command}: one case for each layer of the command chain. Each case gets
 * the command that the layer wraps ({@code others}) and the layer's value.
 *
 * @param <T> the result of the function
 */
public interface FnCommandVisitor<T> {
    T forBase();

    T forData(Command others, int data);

    T forAddress(Command others, long address);

    T forUnlock(Command others, long unlock);

    T forLength(Command others, int length);

    T forCommand(Command others, int command);

    T forStatus(Command others, int status);

    T forVersion(Command others, int version);

    T forDeviceId(Command others, int deviceId);

    T forEndAddress(Command others, long endAddress);

    T forStartAddress(Command others, long startAddress);

    T forErasePageSize(Command others, int erasePageSize);

    T forMaxPacketSize(Command others, int maxPacketSize);

    T forMinWriteSize(Command others, int minWriteSize);

    T forDummy(Command others, int size);

    T forProgramStartAddress(Command others, long startAddress);

    T forProgramEndAddress(Command others, long endAddress);

    T forProgramRegionId(Command others, int region);
}
