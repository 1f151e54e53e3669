package unified.bootloader16bit.phy.lin.plin;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to pass in the TLINDirection to the Peak LIN C API.  See the Peak documentation for full explanation of each
 * direction.
 *
 */
public enum TLINDirection {

  DISABLED(0),
  PUBLISHER(1),
  SUBSCRIBER(2),
  SUBSCRIBER_AUTO_LENGTH(3),
  INVALID_CODE(-1);

  private static final Logger logger = Logger.getLogger(TLINDirection.class.getName());
  
  private final int code;

  private TLINDirection(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Get the Direction associated with an integer Code.
   *
   */
  public static TLINDirection get(int code) {
    TLINDirection directionReturn = Arrays.asList(TLINDirection.values()).stream()
            .filter((type) -> type.getCode() == code)
            .findFirst()
            .orElse(TLINDirection.INVALID_CODE);

    if (directionReturn.equals(TLINDirection.INVALID_CODE)) {
      logger.log(Level.SEVERE, "Invalid Direction code provided: {0}", code);
    }

    return directionReturn;
  }

}
