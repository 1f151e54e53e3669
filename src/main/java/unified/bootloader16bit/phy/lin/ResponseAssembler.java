package unified.bootloader16bit.phy.lin;

import java.io.ByteArrayOutputStream;
import java.util.Optional;

/**
 * Used to assemble the full response message from a set of received PDU frames.
 *
 */
public class ResponseAssembler {

    private final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
    private byte nodeAddress;
    private byte serviceId;
    private int dataLength = 0;
    private boolean isMessageStarted = false;
    private int expectedSequenceNumber = PduConsecutiveFrame.INITIAL_SEQUENCE_NUMBER; // Sequence number of the next expected consecutive frame.
    private static final int INVALID_SEQUENCE_NUMBER = -1;

    public void addFrame(byte[] frame) {

        Optional<Pdu> pduOptional = PduFactory.getPdu(frame);
        if (pduOptional.isPresent()) {

            Pdu pdu = pduOptional.get();
            this.nodeAddress = pdu.getNodeAddress();

            if (isStartOfNewMessage(pdu)) {
                // A new message (ie. request or response) is coming!
                terminateExistingMessage();
                isMessageStarted = true;
                // Metadata can probably be safely set...
                dataLength = pdu.getLength().orElse(dataLength);
                serviceId = pdu.getServiceId().orElse(serviceId);
                // This is the first or single frame and so may contain data:
                writeData(pdu.getData());
            } else if (isContinuationOfExistingMessage(pdu)) {
                // This is a continuation of a message we've already started downloading.  Continue to add its data...
                expectedSequenceNumber = PduConsecutiveFrame.getNextSequenceNumber(expectedSequenceNumber);
                writeData(pdu.getData());
            } else {
                // An out-of-sequence frame; the message in progress is dropped.
                terminateExistingMessage();
            }

        }

    }

    private void terminateExistingMessage() {
        isMessageStarted = false;
        dataStream.reset();
        expectedSequenceNumber = PduConsecutiveFrame.INITIAL_SEQUENCE_NUMBER;
    }

    private boolean isContinuationOfExistingMessage(Pdu pdu) {
        if (pdu.getType().equals(Pdu.Type.CONSECUTIVE_FRAME) == false) {
            return false;
        }
        return pdu.getSequenceNumber().orElse(INVALID_SEQUENCE_NUMBER).equals(expectedSequenceNumber);
    }

    private boolean isStartOfNewMessage(Pdu pdu) {
        return pdu.getType().equals(Pdu.Type.FIRST_FRAME) || pdu.getType().equals(Pdu.Type.SINGLE_FRAME);
    }

    private int expectedDataLength() {
        return Math.max(0, dataLength - Pdu.SID_LENGTH);
    }

    public Optional<Message> getMessage() {
        if (isMessageStarted == false) {
            // No message has been started.
            return Optional.empty();
        }
        if (dataStream.size() == 0 && expectedDataLength() > 0) {
            // Nothing!   This message is probably still incoming!
            return Optional.empty();
        }

        if (dataStream.size() < expectedDataLength()) {
            // This message is still coming in!
            return Optional.empty();
        }

        return Optional.of(new Message(nodeAddress, serviceId, dataStream.toByteArray()));
    }

    private void writeData(byte[] data) {
        int numberBytesRemaining = Math.max(0, expectedDataLength() - dataStream.size());
        int numberBytesToWrite = Math.min(numberBytesRemaining, data.length);
        dataStream.write(data, 0, numberBytesToWrite);
    }

}
