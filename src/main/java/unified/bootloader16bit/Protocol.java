package unified.bootloader16bit;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A transport to the bootloader of the target device.
 */
public interface Protocol {

    /** Shows the settings of the transport to the user. */
    void config();

    void close();

    /** @return true when the transport is configured well enough to be opened */
    boolean ready();

    void open() throws IOException, ProtocolException, ProtocolInUseException;

    /**
     * Sends a request and waits for its response.
     *
     * @param commandData the request, in write mode: its position marks the end of the data
     * @param expectedResponseLength the number of response bytes to wait for
     * @param timeoutMilliseconds how long to wait for the response
     * @return the response, positioned at 0 with its limit at the number of bytes received
     */
    ByteBuffer transceive(ByteBuffer commandData, Integer expectedResponseLength, Integer timeoutMilliseconds)
            throws IOException, TimeoutException, BadResponseException;

    /** @return what to check when the device does not answer as expected */
    String getHardwareMisconfigurationMessage();
}
