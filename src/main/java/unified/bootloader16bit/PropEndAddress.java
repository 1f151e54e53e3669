/*
 * Wraps a command with one end address; accept gives the visitor's end-address case this value and
 * the inner command, and the walk continues only if that case recurses.
 */
package unified.bootloader16bit;

/**
 * Command layer that holds the end address.
 */
class PropEndAddress extends DefaultCommand {
    private final Command others;
    private final long endAddress;

    PropEndAddress(final Command others, final long endAddress) {
        this.others = others;
        this.endAddress = endAddress;
    }

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forEndAddress(others, endAddress);
    }
}
