package unified.bootloader16bit;

/**
 * Command layer that holds the data word (u32) that follows the previous data words.
 */
class PropData extends DefaultCommand {
    private final Command others;
    private final int data;

    PropData(final Command others, final int data) {
        this.others = others;
        this.data = data;
    }

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forData(others, data);
    }
}
