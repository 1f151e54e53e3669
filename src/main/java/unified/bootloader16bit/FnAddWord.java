/*
 * Appends a data word by rebuilding the command from the outside in: each non-data case first
 * recurses into the layer it wraps, then re-applies its own setter to the rebuilt result, so every
 * field keeps its place while the new word lands just outside the existing words. For Command(1)
 * over Address(0x800) over Data(7), adding 9 gives Command(1) over Address(0x800) over Data(9)
 * over Data(7), and FnDataAccessor then writes 7 before 9.
 */
package unified.bootloader16bit;

/**
 * Adds a data word to a command. The data words stay the innermost layers, so the new word
 * follows the words added before it; the other layers are set again around them.
 */
public class FnAddWord implements FnCommandVisitor<Command> {
    /**
     * The word to add and the visitor's only state, so one instance can be applied to any number
     * of commands.
     */
    private final int data;

    public FnAddWord(final int data) {
        this.data = data;
    }

    @Override
    public Command forBase() {
        // Reached only when the walk meets no data layer: the new word becomes the first one,
        // wrapping a new BaseCommand.
        return new PropData(new BaseCommand(), data);
    }

    @Override
    public Command forData(final Command others, final int word) {
        // Recursion stops at the outermost data layer: that word is rebuilt unchanged, the new
        // word wraps it, and everything beneath it is reused as is.
        return new PropData(new PropData(others, word), data);
    }

    @Override
    public Command forAddress(final Command others, final long address) {
        // Every field case below follows the same two steps, recurse and then set again; because
        // each setter returns a new command, the original command is left unchanged.
        return others.accept(this).setAddress(address);
    }

    @Override
    public Command forUnlock(final Command others, final long unlock) {
        return others.accept(this).setUnlock(unlock);
    }

    @Override
    public Command forLength(final Command others, final int length) {
        return others.accept(this).setLength(length);
    }

    @Override
    public Command forCommand(final Command others, final int command) {
        return others.accept(this).setCommand(command);
    }

    @Override
    public Command forStatus(final Command others, final int status) {
        return others.accept(this).setStatus(status);
    }

    @Override
    public Command forVersion(final Command others, final int version) {
        return others.accept(this).setVersion(version);
    }

    @Override
    public Command forDeviceId(final Command others, final int deviceId) {
        return others.accept(this).setDeviceId(deviceId);
    }

    @Override
    public Command forEndAddress(final Command others, final long endAddress) {
        return others.accept(this).setEndAddress(endAddress);
    }

    @Override
    public Command forStartAddress(final Command others, final long startAddress) {
        return others.accept(this).setStartAddress(startAddress);
    }

    @Override
    public Command forErasePageSize(final Command others, final int erasePageSize) {
        return others.accept(this).setErasePageSize(erasePageSize);
    }

    @Override
    public Command forMaxPacketSize(final Command others, final int maxPacketSize) {
        return others.accept(this).setMaxPacketSize(maxPacketSize);
    }

    @Override
    public Command forMinWriteSize(final Command others, final int minWriteSize) {
        return others.accept(this).setMinWriteSize(minWriteSize);
    }

    @Override
    public Command forDummy(final Command others, final int size) {
        // null fills the unused first parameter; only the size carries over into the rebuilt
        // reserved field.
        return others.accept(this).setDummy(null, size);
    }

    @Override
    public Command forProgramStartAddress(final Command others, final long startAddress) {
        return others.accept(this).setProgramStartAddress(startAddress);
    }

    @Override
    public Command forProgramEndAddress(final Command others, final long endAddress) {
        return others.accept(this).setProgramEndAddress(endAddress);
    }

    @Override
    public Command forProgramRegionId(final Command others, final int region) {
        return others.accept(this).setProgramRegionId(region);
    }
}
