package unified.bootloader16bit;

import java.util.Optional;

/**
 * Exception class that represents MCU responding in a way that's unexpected or
 * doesn't follow protocol.
 */
@SuppressWarnings("serial")
public class BadResponseException extends CommandException {

    private final static String MESSAGE = "An invalid response was received to a command.";

    /**
     * Constructor for a message with details.
     *
     * Include the command that was sent in the request, if applicable. If the
     * response is available, include it too.
     *
     * @param details information about why the bad state occurred
     * @param command command that caused the MCU to go into the bad state
     * @param response MCU response to the request
     */
    public BadResponseException(String details, Command command, Command response) {
        super(Optional.of(MESSAGE), Optional.of(details), command, response);
    }

    /**
     * Constructor for a message that refers to a specific command.
     *
     * Include the command that was sent in the request, if applicable. If the
     * response is available, include it too.
     *
     * @param command command that caused the MCU to go into the bad state
     * @param response MCU response to the request
     */
    public BadResponseException(Command command, Command response) {
        this(MESSAGE, command, response);
    }

    /**
     * Constructor for a message that refers to a specific command.
     *
     * Include the command that was sent in the request, if applicable.
     *
     * @param command command that caused the MCU to go into the bad state
     */
    public BadResponseException(Command command) {
        this(command, null);
    }
}
