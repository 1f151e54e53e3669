package toplevel;

/**
 * Holds Codes used as Protocol Identifiers within the Host Application
 *
 * A protocol code is used to identify a transport protocol selected by the
 * user at a high level and map that selection to the required low-level data.
 */
public class ProtocolCodes {

    public final static String NONE = "";
    public final static String UART = "UART";
    public final static String I2C = "I2C";
    public final static String USB = "USB";
    public final static String UDP = "UDP";
    public final static String CAN = "CAN";
    public final static String LIN = "LIN";
    public final static String MOCK = "MOCK";

    // Prevent instantiation
    private ProtocolCodes() {
        //nothing
    }
}
