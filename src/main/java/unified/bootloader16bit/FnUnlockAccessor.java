package unified.bootloader16bit;

/**
 * Reads the unlock code of a command: the outermost one set, or 0L when none is.
 */
public class FnUnlockAccessor extends FnDefaultCommandVisitor<Long> {
    @Override
    public Long forUnlock(final Command others, final long unlock) {
        return unlock;
    }

    @Override
    public Long forBase() {
        return 0L;
    }
}
