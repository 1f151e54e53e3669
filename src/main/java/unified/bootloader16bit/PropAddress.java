/*
 * Wraps a command with one address; accept hands the visitor this value and the wrapped command,
 * and the visitor chooses whether to recurse inward.
 */
package unified.bootloader16bit;

/**
 * Command layer that holds the address field.
 */
class PropAddress extends DefaultCommand {
    private final Command others;
    private final long address;

    PropAddress(final Command others, final long address) {
        this.others = others;
        this.address = address;
    }

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forAddress(others, address);
    }
}
