package unified.bootloader16bit.phy.lin.plin;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the LIN error byte for each device error type as expected by the Peak LIN C API.
 * 
 */
public enum TLINError {

  // Success code
  ERR_OK(0),
  // Normal return errors - can be contained in the return byte array from a getNewData(), LIN_GetLastError() etc... api request
  ERR_XMT_QUEUE_FULL(1),
  ERR_ILLEGAL_PERIOD(2),
  ERR_RCV_QUEUE_EMPTY(3),
  ERR_ILLEGAL_CHECKSUM_TYPE(4),
  ERR_ILLEGAL_HARDWARE(5),
  ERR_ILLEGAL_CLIENT(6),
  ERR_WRONG_PARAMETER_TYPE(7),
  ERR_WRONG_PARAMETER_VALUE(8),
  ERR_ILLEGAL_DIRECTION(9),
  ERR_ILLEGAL_LENGTH(10),
  ERR_ILLEGAL_BAUDRATE(11),
  ERR_ILLEGAL_FRAME_ID(12),
  ERR_BUFFER_INSUFFICIENT(13),
  ERR_ILLEGAL_SCHEDULE_NO(14),
  ERR_ILLEGAL_SLOT_COUNT(15),
  ERR_ILLEGAL_INDEX(16),
  ERR_ILLEGAL_RANGE(17),
  ERR_ILLEGAL_HARDWARE_STATE(18),
  ERR_ILLEGAL_SCHEDULER_STATE(19),
  ERR_ILLEGAL_FRAME_CONFIGURATION(20),
  ERR_SCHEDULE_SLOT_POOL_FULL(21),
  ERR_ILLEGAL_SCHEDULE(22),
  ERR_ILLEGAL_HARDWARE_MODE(23),
  // SPECIAL ERROR CODES, BLOCKING ERRORS
  ERR_OUT_OF_RESOURCE(0x03E9),        // A critical resource is out of stock
  ERR_MANAGER_NOT_LOADED(0x03EA),        // The driver manager is not loaded
  ERR_MANAGER_NOT_RESPONDING(0x03EB),        // The driver manager has stopped responding
  ERR_MEMORY_ACCESS(0x03EC),
  ERR_NOT_IMPLEMENTED(0xFFFE),        // Function is not implemented
  ERR_UNKNOWN(0xFFFF),      // An unknown error has occurred
  INVALID_CODE(-1);    // We return INVALID_CODE, it is up to the calling code to determine how to use that information
  
  private static final Logger logger = Logger.getLogger(TLINError.class.getName());
  
  private final int code;        // All error codes for the Peak LIN C+ API are integers according to the docs

  private TLINError(int code) {
    this.code = code;
  }

  /**
   * Get the TLINError associated with an integer Code.
   *
   */
  public static TLINError get(int code) {
    TLINError errorReturn = Arrays.asList(TLINError.values()).stream()
            .filter((error) -> error.code == code)
            .findFirst()
            .orElse(TLINError.INVALID_CODE);

    if (errorReturn.equals(TLINError.INVALID_CODE)) {
      logger.log(Level.SEVERE, "Invalid TLINError code provided: {0}", code);
    }

    return errorReturn;
  }
}
