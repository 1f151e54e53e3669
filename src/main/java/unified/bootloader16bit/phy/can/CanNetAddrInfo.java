package unified.bootloader16bit.phy.can;

/**
 * The ISO-TP network address information of a mapping: extension address, addressing format,
 * message type, source and target address, and target (addressing) type.
 */
class CanNetAddrInfo {
    private final int extensionAddr;
    private final int format;
    private final int msgType;
    private final int sourceAddr;
    private final int targetAddr;
    private final int targetType;

    CanNetAddrInfo(int extensionAddr, int format, int msgType, int sourceAddr, int targetAddr, int targetType) {
        this.extensionAddr = extensionAddr;
        this.format = format;
        this.msgType = msgType;
        this.sourceAddr = sourceAddr;
        this.targetAddr = targetAddr;
        this.targetType = targetType;
    }

    int getSourceAddr() {
        return sourceAddr;
    }

    int getTargetAddr() {
        return targetAddr;
    }
}
