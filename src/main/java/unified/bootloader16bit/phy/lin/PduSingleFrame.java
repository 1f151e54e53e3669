/*
 * Represents a LIN message small enough for one frame: a service id plus up to five data bytes. A
 * received frame is accepted only if it is eight bytes long and has a zero high nibble in its PCI
 * byte. The low nibble of that byte counts the service id plus the data bytes. An outgoing frame
 * is built from a data buffer, and get() rebuilds the eight raw bytes, padding unused data
 * positions with 0xFF.
 */
package unified.bootloader16bit.phy.lin;

import java.nio.ByteBuffer;
import java.util.Optional;

/**
 * A SINGLE FRAME PDU looks like this:
 * NA PCI SID D1 D2 D3 D4 D5
 * Where:
 * NA = Node Address
 * PCI = Protocol Control Information
 * SID = LIN Service ID
 * Dn = Data bytes 1 through n
 *
 */
public class PduSingleFrame implements Pdu {

    /**
     * Eight bytes minus the node address, the PCI byte and the service id.
     */
    public static final int MAX_DATA_LENGTH = 5;
    private static final int LENGTH_INDEX = 1;
    private static final int SERVICE_ID_INDEX = 2;
    private static final int DATA_START_INDEX = 3;
    private final byte nodeAddress;
    private final byte serviceId;
    private final byte[] data;

    private PduSingleFrame(byte nodeAddress, byte serviceId, byte[] data) {
        this.nodeAddress = nodeAddress;
        this.serviceId = serviceId;
        this.data = data;
    }

    public static PduSingleFrame create(byte[] frame) throws InvalidPduException {
        if (frame.length != Pdu.LENGTH) {
            throw new InvalidPduException("Invalid frame length: " + frame.length);
        }
        if (!Pdu.Type.get(frame).equals(Pdu.Type.SINGLE_FRAME)) {
            throw new InvalidPduException("Invalid frame type: " + Pdu.Type.get(frame));
        }
        // Example: PCI 0x03 means the service id plus two data bytes, read from indices 3 and 4. A
        // count of 0 is rejected here, and a count above 6 is rejected by validateDataLength.
        int length = PduSingleFrame.getLength(frame[LENGTH_INDEX]);
        if (length < Pdu.SID_LENGTH) {
            throw new InvalidPduException("Invalid frame data length: " + length);
        }
        byte[] data = new byte[length - Pdu.SID_LENGTH];
        PduSingleFrame.validateDataLength(data.length);
        System.arraycopy(frame, DATA_START_INDEX, data, 0, data.length);
        return new PduSingleFrame(Pdu.getNodeAddress(frame), frame[SERVICE_ID_INDEX], data);
    }

    public static PduSingleFrame create(byte nodeAddress, byte serviceId, ByteBuffer dataBuffer) throws InvalidPduException {
        PduSingleFrame.validateDataLength(dataBuffer.remaining());
        // Takes the buffer's whole backing array rather than reading from its position, and leaves
        // the position unchanged. RequestSegmenter passes a buffer freshly wrapped around the
        // message data, where the two agree.
        return new PduSingleFrame(nodeAddress, serviceId, dataBuffer.array());
    }

    private static void validateDataLength(int length) throws InvalidPduException {
        if (length > MAX_DATA_LENGTH) {
            throw new InvalidPduException("Too much data provided for a single frame message");
        }
    }

    private static int getLength(byte pci) {
        // remove all except for least-significant nibble (1 nibble gives 0x0-0xF length)
        return pci & 0x0F;
    }

    @Override
    public byte[] get() {
        // Two data bytes give a PCI of 0x03, whose zero high nibble marks the single-frame type on
        // the receiving side.
        byte protocolControlInformation  = (byte)(data.length + Pdu.SID_LENGTH);
        byte[] frame = new byte[]{nodeAddress, protocolControlInformation, serviceId, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
        System.arraycopy(data, 0, frame, DATA_START_INDEX, data.length);
        return frame;
    }

    @Override
    public byte getNodeAddress() {
        return this.nodeAddress;
    }

    @Override
    public Pdu.Type getType() {
        return Pdu.Type.SINGLE_FRAME;
    }

    @Override
    public Optional<Integer> getLength() {
        return Optional.of(data.length + Pdu.SID_LENGTH);
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public Optional<Byte> getServiceId() {
        return Optional.of(serviceId);
    }

    @Override
    public Optional<Integer> getSequenceNumber() {
        return Optional.empty();
    }

}
