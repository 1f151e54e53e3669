package unified.bootloader16bit;

/**
 * Command layer that holds the first address of the program memory range.
 */
class PropProgramStartAddress extends DefaultCommand {
    private final Command others;
    private final long startAddress;

    PropProgramStartAddress(final Command others, final long startAddress) {
        this.others = others;
        this.startAddress = startAddress;
    }

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forProgramStartAddress(others, startAddress);
    }
}
