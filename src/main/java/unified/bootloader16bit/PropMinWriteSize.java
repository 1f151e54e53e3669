package unified.bootloader16bit;

/**
 * Command layer that holds the minimum write size of a read-version response.
 */
class PropMinWriteSize extends DefaultCommand {
    private final Command others;
    private final int minWriteSize;

    PropMinWriteSize(final Command others, final int minWriteSize) {
        this.others = others;
        this.minWriteSize = minWriteSize;
    }

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forMinWriteSize(others, minWriteSize);
    }
}
