/*
 * Signals that a reset was sent but its response did not fully arrive; the severity is LOW because
 * the device was still reset.
 */
package unified.bootloader16bit;

public class IncompleteResetException extends DetailedException {
  public IncompleteResetException() {
    super("Unable to verify reset.",
        "The bootloader may have reset the device before the command response was fully transmitted. "
            + "In this situation the device was reset, but the reception of the reset request was not confirmed.",
        Severity.LOW);
  }
}
