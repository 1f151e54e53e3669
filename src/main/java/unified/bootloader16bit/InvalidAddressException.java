/*
 * Command failure for a rejected address, carrying the request and response that failed.
 */
package unified.bootloader16bit;

import java.util.Optional;

public class InvalidAddressException extends CommandException {
  public static final String MESSAGE = "Erase Address is invald.";

  /**
   * With no details given, MESSAGE is used as both the message and the details.
   */
  public InvalidAddressException(final Command request, final Command response) {
    this(MESSAGE, request, response);
  }

  public InvalidAddressException(final String details, final Command request, final Command response) {
    super(Optional.of(MESSAGE), Optional.of(details), request, response);
  }
}
