/*
 * Builds exceptions whose detail text describes a failed request/response exchange: optional
 * caller details on their own line, then a rendering of the request and of the response. Each
 * command is normalized, then rendered verbosely, and a null command gets a fixed placeholder. The
 * four-argument constructor falls back to MESSAGE when no message is given.
 */
package unified.bootloader16bit;

import java.util.Optional;

public class CommandException extends DetailedException {
    /**
     * Holds the same string passed to the superclass, and getDetails returns it.
     */
    private final String details;
    public static final String MESSAGE = "Command Exception.";

    public CommandException(String message, String details) {
        super(message, details);
        this.details = details;
    }

    public CommandException(Optional<String> message, Optional<String> details, Command request, Command response) {
        this(message.orElse(MESSAGE), createDetails(details, request, response));
    }

    private static String createResponseDetails(Command response) {
        if (response == null) {
            return "Response: No response received.";
        }
        // FnNormalize is applied before FnToStringVerbose, so the text shows the normalized form
        // of the response.
        return "Response: " + response.accept(new FnNormalize()).accept(new FnToStringVerbose());
    }

    private static String createRequestDetails(Command request) {
        if (request == null) {
            return "Command: No command provided.";
        }
        return "Command: " + request.accept(new FnNormalize()).accept(new FnToStringVerbose());
    }

    private static String createDetails(Optional<String> startingDetails, Command request, Command response) {
        StringBuilder builder = new StringBuilder();
        // Output looks like "extra" + line separator + "Command: ... Response: No response
        // received."; the request and response parts are always present and joined by one space.
        startingDetails.ifPresent(details -> builder.append(details).append(System.lineSeparator()));
        builder.append(createRequestDetails(request));
        builder.append(" ");
        builder.append(createResponseDetails(response));
        return builder.toString();
    }

    @Override
    public String getDetails() {
        return details;
    }
}
