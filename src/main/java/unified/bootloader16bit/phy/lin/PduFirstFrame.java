package unified.bootloader16bit.phy.lin;

import java.nio.ByteBuffer;
import java.util.Optional;

/**
 * A FIRST FRAME PDU looks like this:
 * NA PCI LEN SID D1 D2 D3 D4
 * Where:
 * NA = Node Address
 * PCI = 0x1 in the high nibble, high nibble of the message length in the low nibble
 * LEN = low byte of the message length
 * SID = LIN Service ID
 *
 */
public class PduFirstFrame implements Pdu {

    public static final int DATA_LENGTH_IN_FRAME = 4;
    private static final int MIN_MESSAGE_LEN_FIRST_FRAME = 7;
    private static final int DATA_START_INDEX = 4;
    private static final int SERVICE_ID_INDEX = 3;
    private final int totalMessageLength;
    private final byte nodeAddress;
    private final byte serviceId;
    private final byte[] data;

    private PduFirstFrame(byte nodeAddress, byte serviceId, byte[] data, int totalMessageLength) {
        this.totalMessageLength = totalMessageLength;
        this.nodeAddress = nodeAddress;
        this.serviceId = serviceId;
        this.data = data;
    }

    public static PduFirstFrame create(byte nodeAddress, byte serviceId, byte[] data) throws InvalidPduException {
        validateDataLength(data.length);
        return new PduFirstFrame(nodeAddress, serviceId, data, data.length + Pdu.SID_LENGTH);
    }

    public static PduFirstFrame create(byte[] frame) throws InvalidPduException {
        if (frame.length != Pdu.LENGTH) {
            throw new InvalidPduException("Invalid frame length: " + frame.length);
        }
        if (!Pdu.Type.get(frame).equals(Pdu.Type.FIRST_FRAME)) {
            throw new InvalidPduException("Invalid frame type: " + Pdu.Type.get(frame));
        }
        int length = getLength(frame[1], frame[2]);
        byte[] data = new byte[PduFirstFrame.DATA_LENGTH_IN_FRAME];
        if (length < MIN_MESSAGE_LEN_FIRST_FRAME) {
            throw new InvalidPduException("Invalid message length (must be " + MIN_MESSAGE_LEN_FIRST_FRAME + "+): " + length);
        }
        System.arraycopy(frame, DATA_START_INDEX, data, 0, data.length);
        return new PduFirstFrame(Pdu.getNodeAddress(frame), frame[SERVICE_ID_INDEX], data, length);
    }

    public static PduFirstFrame create(byte nodeAddress, byte serviceId, ByteBuffer dataBuffer) throws InvalidPduException {
        validateDataLength(dataBuffer.remaining());
        int dataLength = dataBuffer.remaining();
        byte[] data = new byte[PduFirstFrame.DATA_LENGTH_IN_FRAME];
        dataBuffer.get(data);
        return new PduFirstFrame(nodeAddress, serviceId, data, dataLength + Pdu.SID_LENGTH);
    }

    private static void validateDataLength(int length) throws InvalidPduException {
        if (length < PduFirstFrame.DATA_LENGTH_IN_FRAME) {
            throw new InvalidPduException("Not enough data provided for first frame.");
        }
    }

    // Get the 12 bit total message length from the 2 PCI bytes
    private static int getLength(byte pci, byte len) {
        // least significant nibble of PCI is the high part, LEN byte the low part
        return ((pci & 0x0F) * 256) + removeSignExtention(len);
    }

    @Override
    public byte[] get() {
        // Create the protocol control information = 10 -> 1F
        byte protocolControlInformation  = (byte)0x10;
        protocolControlInformation |= (byte)(this.totalMessageLength / 256);
        byte[] frame = new byte[]{nodeAddress, protocolControlInformation, (byte)this.totalMessageLength, serviceId, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
        // the data fills the last four bytes of the frame:
        System.arraycopy(data, 0, frame, DATA_START_INDEX, DATA_LENGTH_IN_FRAME);
        return frame;
    }

    @Override
    public byte getNodeAddress() {
        return this.nodeAddress;
    }

    @Override
    public Pdu.Type getType() {
        return Pdu.Type.FIRST_FRAME;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public Optional<Integer> getLength() {
        return Optional.of(this.totalMessageLength);
    }

    @Override
    public Optional<Byte> getServiceId() {
        return Optional.of(serviceId);
    }

    @Override
    public Optional<Integer> getSequenceNumber() {
        return Optional.empty();
    }

    // Reads the byte as an unsigned value.
    private static int removeSignExtention(byte data) {
        return data & 0xFF;
    }

}
