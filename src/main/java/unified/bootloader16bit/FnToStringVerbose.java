/*
 * Builds the text by recursion: each case first renders the layer it wraps, then appends its own
 * entry, so the innermost layer comes first and every entry ends in a space. For Command(1) over
 * Address(0x800) the result is "Address=0x800 Command=0x1 ".
 */
package unified.bootloader16bit;

/**
 * Prints every layer of a command, innermost first, as Name=0xValue separated by spaces.
 */
public class FnToStringVerbose implements FnCommandVisitor<String> {
    /**
     * Int values widen to long on the way in, so a negative one such as -1 prints as sixteen F
     * digits rather than eight.
     */
    private static String field(final Command others, final FnToStringVerbose self, final String name, final long value) {
        return others.accept(self) + String.format("%s=0x%X ", name, value);
    }

    @Override
    public String forBase() {
        // An empty chain gives the empty string, the only result with no trailing space.
        return "";
    }

    @Override
    public String forData(final Command others, final int data) {
        // Data keeps its int type and a fixed width of eight digits, so 0x1F prints as
        // Data=0x0000001F and -1 as Data=0xFFFFFFFF.
        return others.accept(this) + String.format("Data=0x%08X ", data);
    }

    @Override
    public String forAddress(final Command others, final long address) {
        return field(others, this, "Address", address);
    }

    @Override
    public String forUnlock(final Command others, final long unlock) {
        return field(others, this, "Unlock", unlock);
    }

    @Override
    public String forLength(final Command others, final int length) {
        return field(others, this, "Length", length);
    }

    @Override
    public String forCommand(final Command others, final int command) {
        // Named fields are not padded, so command code 5 prints as Command=0x5.
        return field(others, this, "Command", command);
    }

    @Override
    public String forStatus(final Command others, final int status) {
        return field(others, this, "Status", status);
    }

    @Override
    public String forVersion(final Command others, final int version) {
        return field(others, this, "Version", version);
    }

    @Override
    public String forDeviceId(final Command others, final int deviceId) {
        return field(others, this, "DeviceId", deviceId);
    }

    @Override
    public String forEndAddress(final Command others, final long endAddress) {
        return field(others, this, "EndAddress", endAddress);
    }

    @Override
    public String forStartAddress(final Command others, final long startAddress) {
        return field(others, this, "StartAddress", startAddress);
    }

    @Override
    public String forErasePageSize(final Command others, final int erasePageSize) {
        return field(others, this, "ErasePageSize", erasePageSize);
    }

    @Override
    public String forMaxPacketSize(final Command others, final int maxPacketSize) {
        return field(others, this, "MaxPacketSize", maxPacketSize);
    }

    @Override
    public String forMinWriteSize(final Command others, final int minWriteSize) {
        return field(others, this, "MinWriteSize", minWriteSize);
    }

    @Override
    public String forDummy(final Command others, final int size) {
        // Prints the size of the reserved field, the only value this layer holds.
        return field(others, this, "Dummy", size);
    }

    @Override
    public String forProgramStartAddress(final Command others, final long startAddress) {
        return field(others, this, "ProgramStartAddress", startAddress);
    }

    @Override
    public String forProgramEndAddress(final Command others, final long endAddress) {
        return field(others, this, "ProgramEndAddress", endAddress);
    }

    @Override
    public String forProgramRegionId(final Command others, final int region) {
        return field(others, this, "ProgramRegionId", region);
    }
}
