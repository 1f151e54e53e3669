/*
 * Implements the bootloader Protocol over LIN. It holds the settings Model, lets the user edit
 * them through a configuration window, and sends each command through a FrameTransceiver. open()
 * must succeed before transceive(), which hands the command to a TransportProtocol and then polls
 * for a complete response until the timeout passes. The isOpen flag is the only state kept between
 * calls; frame ids and addresses are re-read from the model on every request.
 */
package unified.bootloader16bit.phy.lin;

import console16bit.Console16bit;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unified.bootloader16bit.BadResponseException;
import unified.bootloader16bit.Protocol;
import unified.bootloader16bit.ProtocolException;
import unified.bootloader16bit.ProtocolInUseException;
import unified.bootloader16bit.TimeoutException;
import unified.bootloader16bit.phy.Config;
import unified.bootloader16bit.phy.lin.plin.PLinFrameTransceiver;

public class ProtocolLin implements Protocol {

    private final Console16bit console;
    private final FrameTransceiver lin;
    private boolean isOpen;

    private final Model model;
    private final Config<Model, Controller> config;

    /**
     * An optional 0x prefix followed by one or two hex digits: "0xC9" and "c9" both match, while
     * "0x123" does not.
     */
    private static final String HEX_NUMBER_REGEX = "(0x)?(?<value>[0-9a-fA-F]{1,2})";
    private static final Pattern HEX_NUMBER_PATTERN = Pattern.compile(HEX_NUMBER_REGEX);

    public ProtocolLin(Console16bit console) {
        this(console, new PLinFrameTransceiver(console), new ConfigImpl(), new Model());
        model.setPortSupplier(this::getAvailableIds);        
    }

    ProtocolLin(Console16bit console, FrameTransceiver lin, Config<Model, Controller> config, Model model) {
        isOpen = false;
        this.console = console;
        this.lin = lin;
        this.config = config;
        this.model = model;
        // Lets the model's port list come from the ids the transceiver reports.
        model.setPortSupplier(this::getAvailableIds);
    }

    @Override
    public void config() {
        // The settings are reported after the window is shown; a failure to show it is logged at
        // SEVERE and not rethrown.
        try {
            config.show(model);
            this.reportToConsole();
        } catch (IOException ex) {
            console.addConsoleText(Level.SEVERE, "Unable to load configuration settings window.");
        }
    }

    @Override
    public void close() {
        // Only an open driver is closed, so repeated close() calls reach the transceiver once.
        if (isOpen == true) {
            isOpen = false;
            lin.close();
        }
    }

    @Override
    public boolean ready() {
        return true;
    }

    @Override
    public void open() throws IOException, ProtocolException, ProtocolInUseException {
        // A false result from the transceiver leaves transceive() refusing with an IOException.
        isOpen = lin.open(model.getPort(), model.getDataBitRate());
    }

    // Returns the bytes written so far to the command buffer.
    // The Service ID is taken from the model and sent separately from this data.
    private byte[] getCommandData(ByteBuffer commandData) {
        // Duplicating keeps the caller's position and limit intact. flip then exposes the bytes
        // from 0 up to the write position, so a buffer with three bytes written yields those
        // three.
        ByteBuffer input = commandData.duplicate();
        input.flip();
        byte[] command = new byte[input.remaining()];
        input.get(command);         
        return command;
    }

    @Override
    public ByteBuffer transceive(ByteBuffer commandData, Integer responseLength, Integer timeoutMilliseconds) throws IOException, TimeoutException, BadResponseException {
        if (isOpen == false) {
            throw new IOException("No open driver.");
        }

        // Built for each request, so edited frame ids take effect without reopening the driver.
        TransportProtocol transport = new TransportProtocol(lin,
                toByte(model.getPublisherId()),
                toByte(model.getSubscriberId()));

        Message message = new Message(toByte(model.getNodeId()),
                toByte(model.getServiceId()),
                getCommandData(commandData));

        if (!transport.sendRequest(message, model.getChecksumType())) {
            throw new IOException("Unable to send command to device");
        }

        Instant startTime = Instant.now();
        // Polls without sleeping. The returned buffer holds only the response data, because the
        // service id is kept apart in the Message.
        while (Duration.between(startTime, Instant.now()).toMillis() < timeoutMilliseconds) {
            Optional<Message> response = transport.getResponse(model.getChecksumType());
            if (response.isPresent()) {
                return ByteBuffer.wrap(response.get().getData());
            }
        }

        throw new TimeoutException();
    }

    @Override
    public String getHardwareMisconfigurationMessage() {
        return "The LIN interface is not property configured.";
    }

    List<String> getAvailableIds() {
        return lin.getIds();
    }

    public final void reportToConsole() {
        ArrayList<String> consoleText = new ArrayList<>();
        consoleText.add("Selected LIN Settings:");
        consoleText.add("  LIN Module: " + this.model.getPort());
        consoleText.add("  Bit rate: " + this.model.getDataBitRate());
        consoleText.add("  Checksum Type: " + this.model.getChecksumType());
        consoleText.add("  Command/Request frame ID: " + this.model.getPublisherId());
        consoleText.add("  Response frame ID: " + this.model.getSubscriberId());
        consoleText.add("  Node address: " + this.model.getNodeId());
        consoleText.add("  Service ID: " + this.model.getServiceId());
        this.console.addConsoleText(Level.CONFIG, consoleText);
    }

    /**
     * The input is trimmed first. Text that does not match, such as "0x123", becomes 0, and "0xC9"
     * becomes the signed byte -55.
     */
    private byte toByte(String input) {
        Matcher matcher = HEX_NUMBER_PATTERN.matcher(input.trim());
        if (matcher.matches()) {
            return (byte) Integer.parseInt(matcher.group("value"), 16);
        } else {
            return 0;
        }
    }

}
