/*
 * Wraps the integer hardware-state codes reported by the LIN hardware as enum constants, and maps
 * a raw code back to its constant. get scans values() in declaration order and returns the first
 * match. Any code outside 0 to 5 falls back to INVALID_CODE and is logged at SEVERE rather than
 * throwing.
 */
package unified.bootloader16bit.phy.lin.plin;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logical state of the LIN Hardware.
 *
 */
public enum TLINHardwareState {
    /** The LIN hardware is in an arbitrary sate. */
    NOT_INITIALIZED(0x00),

    /** The LIN hardware attempting to establish the baudrate. */
    AUTO_BAUDRATE(0x01),

    /** The LIN hardware is up and running. */
    ACTIVE(0x02),

    /** The LIN hardware is in sleep state. */
    SLEEP(0x03),

    /** The LIN bus line is constantly stuck to low */
    SHORT_GROUND(0x04),

    /** the supply voltage Vbat is missing */
    VBAT_MISSING(0x05),

    /** Invalid Code */
    INVALID_CODE(-1);

    /** The state code we are wrapping */
    private final int code;

    TLINHardwareState(int code) {
        this.code = code;
    }

    /** Internal logger */
    private static final Logger logger = Logger.getLogger(TLINHardwareState.class.getName());

    /****
     * Method for obtaining a hardware state by a code.
     *
     * @param code the Code of the State
     *
     * @return A TLINHardwareState enum given a code.
     */
    public static TLINHardwareState get(int code) {

        // This is a linear search over all constants. A code of -1 matches INVALID_CODE itself, so
        // it returns that constant just as an unknown code would, and the check below logs it as
        // invalid too.
        TLINHardwareState stateReturn = Arrays.asList(TLINHardwareState.values()).stream()
                .filter(state -> state.code == code).findFirst().orElse(TLINHardwareState.INVALID_CODE);

        if (stateReturn.equals(TLINHardwareState.INVALID_CODE)) {
            logger.log(Level.SEVERE, "Invalid TLINHardwareState code provided: {0}", code);
        }
        return stateReturn;
    }
}
