/*
 * Raised when the adapter is already in use, with caller-supplied details.
 */
package unified.bootloader16bit;

public class ProtocolInUseException extends DetailedException {
  public ProtocolInUseException(final String details) {
    super("Adapter already in use!", details);
  }
}
