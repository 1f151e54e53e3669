package unified.bootloader16bit;

/**
 * Reads the data length of a command: the outermost one set, or 0 when none is.
 */
public class FnDataLengthAccessor extends FnDefaultCommandVisitor<Integer> {
    @Override
    public Integer forLength(final Command others, final int length) {
        return length;
    }

    @Override
    public Integer forBase() {
        return 0;
    }
}
