/*
 * Wraps a command with one data length; accept passes it and the wrapped command to the visitor's
 * length case, which may walk further inward.
 */
package unified.bootloader16bit;

/**
 * Command layer that holds the data length field.
 */
class PropLength extends DefaultCommand {
    private final Command others;
    private final int length;

    PropLength(final Command others, final int length) {
        this.others = others;
        this.length = length;
    }

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forLength(others, length);
    }
}
