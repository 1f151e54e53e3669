/*
 * A checked exception that carries only a detail message, passed on to Exception.
 */
package unified.bootloader16bit.phy.lin;

public class InvalidPduException extends Exception {

    /**
     * Creates a new instance of <code>InvalidPduException</code> with the given detail
     * message.
     */
    public InvalidPduException(String message) {
        super(message);
    }

}
