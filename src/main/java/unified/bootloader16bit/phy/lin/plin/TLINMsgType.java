/*
 * Lists the kinds of received LIN message by their integer codes, and converts a raw code into the
 * matching constant. get walks values() in declaration order, comparing each constant's getCode()
 * with the code. A code with no match returns INVALID_CODE and writes a SEVERE log entry instead
 * of throwing. Callers therefore always get a non-null type.
 */
package unified.bootloader16bit.phy.lin.plin;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Type of the low-level LIN message. */
public enum TLINMsgType {
    /** Defines a standard LIN message. */
    STANDARD(0x00),

    /** Defines a Bus-sleep LIN message. */
    BUS_SLEEP(0x01),

    /** Defines a bus wake-up LIN message. */
    BUS_WAKE_UP(0x02),

    /**
     * Defines a auto baudrate timeout message.
     */
    AUTOBAUD_RATE_TIMEOUT(0x03),

    /**
     * Defines a reply message after auto-baud rate detection has finished.
     */
    AUTOBAUD_RATE_REPLY(0x04),

    /**
     * Defines a LIN receive buffer overrun message.
     */
    OVERRUN(0x05),

    /**
     * Defines a receive queue overrun.
     */
    QUEUE_OVERRUN(0x06),

    /**
     * Defines a client queue overrun.
     */
    CLIENT_QUEUE_OVERRUN(0x07),

    /** Invalid Code */
    INVALID_CODE(-1);

    /** The enum value of the message type. */
    private final int code;

    /** Internal logger */
    private static final Logger logger = Logger.getLogger(TLINMsgType.class.getName());

    /**
     * Constructs a TLINMsgType with the given enum value
     * 
     * @param code Enum value
     */
    TLINMsgType(int code) {
        this.code = code;
    }

    /****
     * Method for obtaining the enum value of the TLINMsgType.
     *
     * @return an int indicating the enum value of this message type
     */
    public int getCode() {
        // Returns the raw code given to the constructor; for INVALID_CODE this is -1.
        return code;
    }

    /****
     * Method for obtaining a message type by a code.
     *
     * @param code the candidate code to evaluate
     *
     * @return A TLINMsgType enum given a code.
     */
    public static TLINMsgType get(int code) {

        // Example: get(0x04) returns AUTOBAUD_RATE_REPLY, while get(0x09) finds nothing and yields
        // INVALID_CODE. Passing -1 matches INVALID_CODE directly but is still logged as invalid by
        // the check below.
        TLINMsgType typeReturn = Arrays.asList(TLINMsgType.values()).stream().filter(type -> type.getCode() == code)
                .findFirst().orElse(TLINMsgType.INVALID_CODE);

        if (typeReturn.equals(TLINMsgType.INVALID_CODE)) {
            logger.log(Level.SEVERE, "Invalid TLINMsgType code provided: {0}", code);
        }
        return typeReturn;
    }
}
