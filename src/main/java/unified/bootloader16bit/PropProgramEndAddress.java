package unified.bootloader16bit;

/**
 * Command layer that holds the end address of the program memory range.
 */
class PropProgramEndAddress extends DefaultCommand {
    private final Command others;
    private final long endAddress;

    PropProgramEndAddress(final Command others, final long endAddress) {
        this.others = others;
        this.endAddress = endAddress;
    }

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forProgramEndAddress(others, endAddress);
    }
}
