package unified.bootloader16bit;

/**
 * Command layer that holds the region id of the program memory range.
 */
class PropProgramRegionId extends DefaultCommand {
    private final Command others;
    private final int region;

    PropProgramRegionId(final Command others, final int region) {
        this.others = others;
        this.region = region;
    }

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forProgramRegionId(others, region);
    }
}
