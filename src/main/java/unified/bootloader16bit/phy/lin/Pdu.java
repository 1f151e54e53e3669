package unified.bootloader16bit.phy.lin;

import java.util.Arrays;
import java.util.Optional;

/**
 * The LIN "protocol data unit".  This is the entire frame.  There are multiple types
 * of PDUs which are based on the ISO 15765-2 standard.  See SingleFrame,
 * FirstFrame, etc ...
 *
 */
interface Pdu {

    public enum Type {

        SINGLE_FRAME(0), FIRST_FRAME(1), CONSECUTIVE_FRAME(2), INVALID_FRAME(-1);
        private final int code;

        private Type(int code) {
            this.code = code;
        }

        private int getCode() {
            return code;
        }

        /**
         * Returns the PDU type based on the most significant nibble of the PCI byte.
         * @param frame The frame holding the protocol control information byte.
         * @return The PDU type.
         */
        public static Type get(byte[] frame) {
            return Arrays.asList(Type.values()).stream().filter(type -> type.getCode() == (frame[1] >> 4)).findFirst().orElse(Type.INVALID_FRAME);
        }

    }

    public static final int LENGTH = 8;
    public static final int SID_LENGTH = 1;

    public byte[] get();

    public byte getNodeAddress();

    public Type getType();

    public byte[] getData();

    // The below three methods are only applicable for certain PDU types.
    public Optional<Integer> getLength();

    public Optional<Byte> getServiceId();

    public Optional<Integer> getSequenceNumber();

    /**
     * Returns the node address held in the first byte of the frame.
     */
    public static byte getNodeAddress(byte[] frame) throws InvalidPduException {
        if (frame == null) {
            throw new InvalidPduException("null frame provided");
        }
        if (frame.length < Pdu.LENGTH) {
            throw new InvalidPduException("Invalid frame length: " + frame.length);
        }
        return frame[0];
    }

}
