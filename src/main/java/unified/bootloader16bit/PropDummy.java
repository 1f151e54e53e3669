package unified.bootloader16bit;

/**
 * Command layer that holds the size in bytes of a reserved field.
 */
class PropDummy extends DefaultCommand {
    private final Command others;
    private final int size;

    PropDummy(final Command others, final int size) {
        this.others = others;
        this.size = size;
    }

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forDummy(others, size);
    }
}
