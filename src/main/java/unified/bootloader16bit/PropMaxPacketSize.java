package unified.bootloader16bit;

/**
 * Command layer that holds the maximum packet size of a read-version response.
 */
class PropMaxPacketSize extends DefaultCommand {
    private final Command others;
    private final int maxPacketSize;

    PropMaxPacketSize(final Command others, final int maxPacketSize) {
        this.others = others;
        this.maxPacketSize = maxPacketSize;
    }

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forMaxPacketSize(others, maxPacketSize);
    }
}
