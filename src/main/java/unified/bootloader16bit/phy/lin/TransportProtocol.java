package unified.bootloader16bit.phy.lin;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Class that implements an abstraction to the underlying LIN transport protocol.  The class sits on top of the LIN frame
 * transceiver layer and handles the PDU segmentation so that the user doesn't need to be concerned about the PDUs.
 * 
 */
public class TransportProtocol {
  private final FrameTransceiver transceiver;
  private final byte requestFrameId;
  private final byte responseFrameId;

  private static final byte REQUEST_DIAGNOSTIC_FRAME_ID = 0x3C;
  private static final byte RESPONSE_DIAGNOSTIC_FRAME_ID = 0x3D;
  private static final int TIMEOUT_N_CR = 1000;  // Receiver may wait 1000ms before timing out on a response
  private static final int TIMEOUT_N_AS = 1000;  // Sender may wait 1000ms before timing out on a send
  
  /**
   * Uses the standard diagnostic frame IDs for the request and response frames.
   * 
   * @param transceiver
   */
  public TransportProtocol(FrameTransceiver transceiver) {
    this(transceiver, REQUEST_DIAGNOSTIC_FRAME_ID, RESPONSE_DIAGNOSTIC_FRAME_ID);
  }

  /**
   * Override to allow passing in request and response frame ID.  When using more than one bootloader
   * on the same bus, these can be set to 2 different values.
   * 
   * @param transceiver
   * @param requestFrameId
   * @param responseFrameId
   */
  public TransportProtocol(FrameTransceiver transceiver, byte requestFrameId, byte responseFrameId) {
    this.transceiver = Objects.requireNonNull(transceiver);
    this.requestFrameId = requestFrameId;
    this.responseFrameId = responseFrameId;
  }

  /**
   * This method is used to do the underlying write using the LIN transceiver and handle the timeout
   * automatically.
   * 
   * @param pdu
   * @return
   */
  private boolean sendPdu(Pdu pdu, ChecksumType checksumType) {
    boolean sendStatus = false;
    Instant start = Instant.now();
    while (Duration.between(start, Instant.now()).toMillis() < TIMEOUT_N_AS) {
      if (transceiver.write(requestFrameId, pdu.get(), checksumType)) {
        sendStatus = true;
        break;
      }
    }
    return sendStatus;
  }

  /**
   * This overloaded method passes the requested message to the PDU segmenter and then uses the LIN transceiver to send
   * the list of PDUs.
   * 
   * @param message
   * @return
   */
  public boolean sendRequest(Message message) {
    return sendRequest(message, ChecksumType.CLASSIC);
  }

  /**
   * This overloaded method passes the requested message to the PDU segmenter and then uses the LIN transceiver to send
   * the list of PDUs.
   * 
   * @param message
   * @param checksumType
   * @return
   */
  public boolean sendRequest(Message message, ChecksumType checksumType) {
    List<Pdu> pdus = RequestSegmenter.generatePdus(message);
    return pdus.stream().allMatch(pdu -> sendPdu(pdu, checksumType));
  }
  
  /**
   * This overloaded method polls the LIN transceiver and if it finds a new frame with the configure diagnostic frame ID
   * then it is passed to the Response assembler and checked.  If no response is received within the timeout period then
   * an empty object is sent back.
   * 
   * @return Optional object of the received bootloader Message
   */
  public Optional<Message> getResponse() {
    return getResponse(ChecksumType.CLASSIC);
  }
  
  /**
   * This overloaded method polls the LIN transceiver and if it finds a new frame with the configure diagnostic frame ID
   * then it is passed to the Response assembler and checked.  If no response is received within the timeout period then
   * an empty object is sent back.
   * 
   * @return Optional object of the received bootloader Message
   */
  public Optional<Message> getResponse(ChecksumType checksumType) {
    ResponseAssembler messageAssembler = new ResponseAssembler();
    Instant lastRxFrame = Instant.now();
    while (Duration.between(lastRxFrame, Instant.now()).toMillis() < TIMEOUT_N_CR) {
      Optional<byte[]> frame = transceiver.read(responseFrameId, checksumType);
      if (frame.isPresent()) {
        messageAssembler.addFrame(frame.get());
        lastRxFrame = Instant.now();
      }
      Optional<Message> message = messageAssembler.getMessage();
      if (message.isPresent()) {
        return message;
      }
    }
    return Optional.empty();
  }
}
