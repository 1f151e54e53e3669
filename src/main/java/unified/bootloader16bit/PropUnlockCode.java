/*
 * Wraps a command with one unlock code; accept passes it and the wrapped command to the visitor's
 * unlock case, which may continue the walk inward.
 */
package unified.bootloader16bit;

/**
 * Command layer that holds the unlock code field.
 */
class PropUnlockCode extends DefaultCommand {
    private final Command others;
    private final long unlock;

    PropUnlockCode(final Command others, final long unlock) {
        this.others = others;
        this.unlock = unlock;
    }

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forUnlock(others, unlock);
    }
}
