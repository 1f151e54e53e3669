package unified.bootloader16bit;

/**
 * Command layer that holds the status of a response.
 */
class PropStatus extends DefaultCommand {
    private final Command others;
    private final int status;

    PropStatus(final Command others, final int status) {
        this.others = others;
        this.status = status;
    }

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forStatus(others, status);
    }
}
