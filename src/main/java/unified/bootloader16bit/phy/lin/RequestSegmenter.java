/*
 * Splits an outgoing LIN message into frames. Data of up to five bytes goes into one single frame;
 * longer data goes into a first frame holding four bytes, followed by consecutive frames of six. A
 * failure to create a PDU is logged and yields an empty list instead of a partial one.
 */
package unified.bootloader16bit.phy.lin;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class RequestSegmenter {

    private RequestSegmenter() {
        // This is an util class.
    }

    private static final Logger LOGGER = Logger.getLogger(RequestSegmenter.class.getName());

    private static List<Pdu> createSegmentedMessagePdus(byte nodeAddress, byte serviceId, ByteBuffer dataBuffer) throws InvalidPduException {

        List<Pdu> frames = new ArrayList<>();
        int sequenceNumber = PduConsecutiveFrame.INITIAL_SEQUENCE_NUMBER;

        // This must come first, since it takes the first four bytes from the buffer. Example with
        // 14 bytes: the first frame holds four, then come frames with sequence 1 (six bytes) and
        // sequence 2 (four bytes plus two 0xFF).
        frames.add(PduFirstFrame.create(nodeAddress, serviceId, dataBuffer));

        while (dataBuffer.hasRemaining()) {
            frames.add(PduConsecutiveFrame.create(nodeAddress, sequenceNumber, dataBuffer));
            sequenceNumber = PduConsecutiveFrame.getNextSequenceNumber(sequenceNumber);
        }

        return frames;
    }

    static List<Pdu> generatePdus(Message message) {
        return generatePdus(message.getNodeAddress(), message.getServiceId(), ByteBuffer.wrap(message.getData()));
    }

    static List<Pdu> generatePdus(byte nodeAddress, byte serviceId, ByteBuffer dataBuffer) {

        if (dataBuffer == null) {
            return Collections.emptyList();
        }

        List<Pdu> frames = new ArrayList<>();

        try {

            if (dataBuffer.remaining() <= PduSingleFrame.MAX_DATA_LENGTH) {
                frames.add(PduSingleFrame.create(nodeAddress, serviceId, dataBuffer));
            } else {
                frames.addAll(createSegmentedMessagePdus(nodeAddress, serviceId, dataBuffer));
            }
            return frames;

        } catch (InvalidPduException ex) {
            LOGGER.log(Level.SEVERE, "An invalid PDU was created.  Message PDU generation has been aborted.");
            return Collections.emptyList();
        }

    }

}
