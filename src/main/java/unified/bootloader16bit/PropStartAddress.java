/*
 * Wraps a command with one start address; accept hands the visitor's start-address case this value
 * and the inner command, so that case alone decides whether to go deeper.
 */
package unified.bootloader16bit;

/**
 * Command layer that holds the start address.
 */
class PropStartAddress extends DefaultCommand {
    private final Command others;
    private final long startAddress;

    PropStartAddress(final Command others, final long startAddress) {
        this.others = others;
        this.startAddress = startAddress;
    }

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forStartAddress(others, startAddress);
    }
}
