/*
 * Failure to use the physical layer adapter, with caller-supplied details.
 */
package unified.bootloader16bit;

public class ProtocolException extends DetailedException {
  public ProtocolException(final String details) {
    super("Error accessing the physical layer adapter.", details);
  }
}
