/*
 * Fills the Protocol slot with an implementation that has nothing to configure, open or close,
 * reports itself not ready, and throws an IOException from every transceive call.
 */
package unified.bootloader16bit;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The protocol when none is chosen: nothing to configure, never ready, and every exchange fails.
 */
public class ProtocolNull implements Protocol {

    /**
     * Shared opening of the exception text and the misconfiguration message, so both start with
     * the same sentence.
     */
    private static final String NO_PROTOCOL = "No protocol is selected.";

    @Override
    public void config() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean ready() {
        // Always false, whatever calls came before.
        return false;
    }

    @Override
    public void open() {
    }

    @Override
    public ByteBuffer transceive(ByteBuffer commandData, Integer expectedResponseLength, Integer timeoutMilliseconds)
            throws IOException {
        throw new IOException(NO_PROTOCOL + " Choose a protocol and try again.");
    }

    @Override
    public String getHardwareMisconfigurationMessage() {
        return NO_PROTOCOL + " Please choose the protocol that connects to the device.";
    }
}
