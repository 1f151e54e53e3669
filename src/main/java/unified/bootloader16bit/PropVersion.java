package unified.bootloader16bit;

/**
 * Command layer that holds the bootloader version of a read-version response.
 */
class PropVersion extends DefaultCommand {
    private final Command others;
    private final int version;

    PropVersion(final Command others, final int version) {
        this.others = others;
        this.version = version;
    }

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forVersion(others, version);
    }
}
