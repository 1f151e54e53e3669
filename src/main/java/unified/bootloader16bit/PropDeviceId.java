package unified.bootloader16bit;

/**
 * Command layer that holds the device id of a read-version response.
 */
class PropDeviceId extends DefaultCommand {
    private final Command others;
    private final int deviceId;

    PropDeviceId(final Command others, final int deviceId) {
        this.others = others;
        this.deviceId = deviceId;
    }

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forDeviceId(others, deviceId);
    }
}
