package unified.bootloader16bit;

/**
 * Reads the command code of a command: the outermost one set, or 0 when none is.
 */
public class FnCommandAccessor extends FnDefaultCommandVisitor<Integer> {
    @Override
    public Integer forCommand(final Command others, final int command) {
        return command;
    }

    @Override
    public Integer forBase() {
        return 0;
    }
}
