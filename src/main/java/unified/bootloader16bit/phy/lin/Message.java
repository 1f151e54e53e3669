package unified.bootloader16bit.phy.lin;

/**
 * The entire LIN "message", which may be embedded in multiple frames.
 */
public class Message {

    private final byte nodeAddress;
    private final byte serviceId;
    private final byte[] data;

    public Message(byte nodeAddress, byte serviceId, byte[] data) {
        this.nodeAddress = nodeAddress;
        this.serviceId = serviceId;
        this.data = data;
    }

    public byte getNodeAddress() {
        return nodeAddress;
    }

    public byte getServiceId() {
        return serviceId;
    }

    public int getLength() {
        return data.length + Pdu.SID_LENGTH; // one byte for service ID which is not considered data!
    }

    public byte[] getData() {
        return data;
    }

}
