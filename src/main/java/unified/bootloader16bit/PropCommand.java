/*
 * Wraps a command with one command code; accept passes the code and the wrapped command to the
 * visitor, whose case may recurse further.
 */
package unified.bootloader16bit;

/**
 * Command layer that holds the command code.
 */
class PropCommand extends DefaultCommand {
    private final Command others;
    private final int command;

    PropCommand(final Command others, final int command) {
        this.others = others;
        this.command = command;
    }

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forCommand(others, command);
    }
}
