package unified.bootloader16bit;

/**
 * Command layer that holds the erase page size of a read-version response.
 */
class PropErasePageSize extends DefaultCommand {
    private final Command others;
    private final int erasePageSize;

    PropErasePageSize(final Command others, final int erasePageSize) {
        this.others = others;
        this.erasePageSize = erasePageSize;
    }

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forErasePageSize(others, erasePageSize);
    }
}
