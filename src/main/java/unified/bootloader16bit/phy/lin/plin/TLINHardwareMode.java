package unified.bootloader16bit.phy.lin.plin;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Enum used to save the Hardware Mode settings that are passed in to the Peak LIN C API on initialization of any device.
 * 
 */
public enum TLINHardwareMode {
  
  NONE(0),
  SLAVE(1),
  MASTER(2),
  INVALID_CODE(-1);   // We return INVALID_CODE, it is up to the calling code to determine how to use that information

  private static final Logger logger = Logger.getLogger(TLINHardwareMode.class.getName());
  
  private final int code;
  
  private TLINHardwareMode(int code) {
    this.code = code;
  }
 
  public int getCode() {
    return code;    
  }

  
  /**
   * Get the TLINHardwareMode associated with an integer Code.
   *
   */
  public static TLINHardwareMode get(int code) {
    TLINHardwareMode modeReturn = Arrays.asList(TLINHardwareMode.values()).stream()
            .filter((type) -> type.getCode() == code)
            .findFirst()
            .orElse(TLINHardwareMode.INVALID_CODE);

    if (modeReturn.equals(TLINHardwareMode.INVALID_CODE)) {
      logger.log(Level.SEVERE, "Invalid TLINHardwareMode code provided: {0}", code);
    }

    return modeReturn;
  }
}
