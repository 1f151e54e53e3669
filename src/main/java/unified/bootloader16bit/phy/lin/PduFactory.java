package unified.bootloader16bit.phy.lin;

import java.util.Optional;

/**
 * Factory object for producing the right kind of LIN PDU.
 */
class PduFactory {

    private PduFactory() {
        // no-op
    }

    static Optional<Pdu> getPdu(byte[] frame) {
        try {

            switch (Pdu.Type.get(frame)) {
                case SINGLE_FRAME:
                    return Optional.of(PduSingleFrame.create(frame));
                case FIRST_FRAME:
                    return Optional.of(PduFirstFrame.create(frame));
                case CONSECUTIVE_FRAME:
                    return Optional.of(PduConsecutiveFrame.create(frame));
                default:
                    return Optional.empty();
            }

        } catch (InvalidPduException ex) {
            // no-op.  Invalid frames are ignored.
            return Optional.empty();
        }
    }

}
