package unified.bootloader16bit.phy.can;

/**
 * An ISO-TP mapping: the CAN id that a message goes out on, the CAN id of its flow control, the
 * CAN id type, the data length code and the network address information.
 */
class CanMapping {
    private final int canId;
    private final int canIdFlowCtrl;
    private final int canIdType;
    private final int dlc;
    private final CanNetAddrInfo canNetAddrInfo;

    CanMapping(int canId, int canIdFlowCtrl, int canIdType, int dlc, CanNetAddrInfo canNetAddrInfo) {
        this.canId = canId;
        this.canIdFlowCtrl = canIdFlowCtrl;
        this.canIdType = canIdType;
        this.dlc = dlc;
        this.canNetAddrInfo = canNetAddrInfo;
    }

    int getCanId() {
        return canId;
    }

    int getCanIdFlowCtrl() {
        return canIdFlowCtrl;
    }

    CanNetAddrInfo getCanNetAddrInfo() {
        return canNetAddrInfo;
    }
}
