/*
 * Represents a continuation frame of a segmented LIN message, either parsed from a received
 * eight-byte frame or built from the next bytes of an outgoing data buffer. Parsing checks the
 * length and frame type, then takes the sequence number from the low nibble of the PCI byte and
 * the six payload bytes. Building pads a short tail with 0xFF. getNextSequenceNumber gives the
 * counter that both the segmenter and the assembler step through.
 */
package unified.bootloader16bit.phy.lin;

import java.nio.ByteBuffer;
import java.util.Optional;

/**
 * A CONSECUTIVE FRAME PDU looks like this:
 * NA PCI D1 D2 D3 D4 D5 D6
 *
 * Where:
 * NA = Node address
 * PCI = 0x2 in the high nibble, sequence number in the low nibble
 *
 */
public class PduConsecutiveFrame implements Pdu {

    /**
     * Eight frame bytes minus the node address and the PCI byte.
     */
    public static final int MAX_DATA = 6;
    private static final int PCI_INDEX = 1;
    private static final int DATA_START_INDEX = 2;
    public static final int MAX_SEQUENCE_NUMBER = 15;
    public static final int INITIAL_SEQUENCE_NUMBER = 1;
    private final byte nodeAddress;
    private final int sequenceNumber;
    private final byte[] data;

    private PduConsecutiveFrame(byte nodeAddress, int sequenceNumber, byte[] data) {
        this.nodeAddress = nodeAddress;
        this.sequenceNumber = sequenceNumber;
        this.data = data;
    }

    /**
     * Example: a frame whose PCI byte is 0x23 yields sequence number 3 and the six bytes at
     * indices 2 to 7; a PCI of 0x13 is rejected as the wrong type.
     */
    public static PduConsecutiveFrame create(byte[] frame) throws InvalidPduException {
        validateFrameLength(frame.length);
        validateFrameType(Pdu.Type.get(frame));
        byte[] data = new byte[MAX_DATA];
        System.arraycopy(frame, DATA_START_INDEX, data, 0, MAX_DATA);
        return new PduConsecutiveFrame(Pdu.getNodeAddress(frame), getFrameCounterFromPci(frame[PCI_INDEX]), data);
    }

    /**
     * Reads at most six bytes and advances the buffer by that many, so repeated calls walk through
     * it; with two bytes left, the data becomes those two followed by four 0xFF bytes.
     */
    public static PduConsecutiveFrame create(byte nodeAddress, int sequenceNumber, ByteBuffer dataBuffer) {
        byte[] data = new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        dataBuffer.get(data, 0, Math.min(dataBuffer.remaining(), MAX_DATA));
        return new PduConsecutiveFrame(nodeAddress, sequenceNumber, data);
    }

    private static void validateFrameLength(int length) throws InvalidPduException {
        if (length != Pdu.LENGTH) {
            throw new InvalidPduException("Invalid frame length: " + length);
        }
    }

    private static void validateFrameType(Pdu.Type type) throws InvalidPduException {
        if (!type.equals(Pdu.Type.CONSECUTIVE_FRAME)) {
            throw new InvalidPduException("Invalid frame type: " + type);
        }
    }

    private static int getFrameCounterFromPci(byte pci) {
        // return only the LSN (least significant nibble)
        return pci & 0x0F;
    }

    /**
     * Counts 1, 2, ..., 15 and then wraps to 0 rather than back to 1; any negative value restarts
     * at 1.
     */
    public static int getNextSequenceNumber(int currentSequenceNumber) {
        if (currentSequenceNumber >= MAX_SEQUENCE_NUMBER) {
            return 0;
        } else if (currentSequenceNumber < 0) {
            return INITIAL_SEQUENCE_NUMBER;
        } else {
            return currentSequenceNumber + 1;
        }
    }

    @Override
    public byte[] get() {
        // Create the protocol control information = 20 -> 2F
        byte protocolControlInformation  = (byte)0x20;
        // The sequence number must be 0 to 15 to stay in the low nibble; 5 gives a PCI of 0x25.
        protocolControlInformation |= (byte)this.sequenceNumber;
        byte[] frame = new byte[]{nodeAddress, protocolControlInformation, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
        System.arraycopy(data, 0, frame, DATA_START_INDEX, data.length);
        return frame;
    }

    @Override
    public byte getNodeAddress() {
        return this.nodeAddress;
    }

    @Override
    public Pdu.Type getType() {
        return Pdu.Type.CONSECUTIVE_FRAME;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public Optional<Integer> getLength() {
        return Optional.empty();
    }

    @Override
    public Optional<Byte> getServiceId() {
        return Optional.empty();
    }

    @Override
    public Optional<Integer> getSequenceNumber() {
        return Optional.of(sequenceNumber);
    }

}
