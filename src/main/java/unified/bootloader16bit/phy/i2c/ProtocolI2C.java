/*
 * Sends bootloader commands to a target over I2C through a USB-to-I2C bridge reached via a native
 * library wrapper, and reads back framed replies. The constructor loads the native library and
 * points the model's port list either at getPorts or at an empty list; config shows the settings
 * dialog, open turns the chosen port name into an index, opens it and sets the bitrate, and close
 * releases the handle. transceive needs a successful open first: it wraps the command in a frame
 * (start marker, 16-bit little-endian length, payload, 16-bit checksum, end marker), writes it,
 * waits 10 ms, then reads the reply frame piece by piece and checks it. The shared i2cHandle is
 * negative whenever no device is open.
 */
package unified.bootloader16bit.phy.i2c;

import console16bit.Console16bit;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;

import unified.bootloader16bit.BadResponseException;
import unified.bootloader16bit.Protocol;
import unified.bootloader16bit.ProtocolException;
import unified.bootloader16bit.ProtocolInUseException;
import unified.bootloader16bit.TimeoutException;
import unified.bootloader16bit.phy.Config;

/**
 * Uses the MCP2221 interface hardware to communicate with a device via I2C.
 */
public class ProtocolI2C implements Protocol {

    /**
     * Default USB Vendor ID for the MCP2221 communication module
     */
    private static final int MCP2221_VID = 0x04D8;
    /**
     * Default USB Product ID for the MCP2221 communication module
     */
    private static final int MCP2221_PID = 0x00DD;

    /**
     * The header is the start marker plus two length bytes, and the footer is two checksum bytes
     * plus the end marker, so a 5-byte command becomes an 11-byte frame.
     */
    private static final int I2C_FRAME_HEADER_SIZE = 3;
    private static final int I2C_FRAME_FOOTER_SIZE = 3;
    private static final byte I2C_FRAME_START_MARKER = (byte) 0xA5;
    private static final byte I2C_FRAME_END_MARKER = (byte) 0x5A;
    /**
     * A zero byte read where the start marker is expected means the device has no reply ready yet;
     * waitForStartOfFrame then backs off and polls again.
     */
    private static final byte I2C_FRAME_NOT_READY = (byte) 0x00;

    static final String BAD_CONNECTION_DETAILS = "Unable to establish communication with device."
            + "  Common issues are incorrect configuration I2C/Communication settings."
            + "  Verify the I2C address is correct and matches the alignment of the firmware.";

    /**
     * Reusable instance
     */
    private final ByteBuffer response = ByteBuffer.allocate(1024);
    private final Model model;
    private final Console16bit console;
    private final DLLWrapper mcp2221;
    private final Config<Model, Controller> config;

    /**
     * Starts negative, so isHandleValid rejects it and transceive refuses to run until open stores
     * a real handle; close, a failed bitrate setting and getPorts also put back a negative value
     * after closing.
     */
    private long i2cHandle = -103L;

    public ProtocolI2C(Console16bit console) {
        this(console, new DLLWrapperImpl(), new ConfigImpl(), new Model());
    }

    ProtocolI2C(
            Console16bit console,
            DLLWrapper wrapper,
            Config<Model, Controller> config,
            Model model) {

        this.console = console;
        this.model = model;
        response.order(ByteOrder.LITTLE_ENDIAN);
        this.mcp2221 = wrapper;
        // A non-zero result means the native library did not load; the model then gets a supplier
        // that always returns an empty list, so no device can be listed or picked.
        int resultInt = this.mcp2221.loadDll();
        if (resultInt != 0) {
            this.model.setPortSupplier(() -> {
                return Collections.emptyList();
            });
            console.addConsoleText(Level.SEVERE, "Unable to load mcp2221_dll_um native DLL: " + resultInt);
        } else {
            this.model.setPortSupplier(this::getPorts);
            console.addConsoleText(
                    Level.FINE,
                    "MCP22221 Library Version: " + this.mcp2221.getLibraryVersion());
        }

        this.config = config;
    }

    @Override
    public void config() {
        try {
            config.show(model);
        } catch (IOException ex) {
            console.addConsoleText(Level.SEVERE, "Unable to load configuration settings window.");
        }
    }

    @Override
    public void close() {
        // Called whatever the state of the link, so the wrapper receives the stored handle even
        // when it is negative.
        mcp2221.close(i2cHandle);
        i2cHandle = -3L;
    }

    @Override
    public boolean ready() {
        return model.isPortSelected();
    }

    private boolean isHandleValid(long handle) {
        return handle >= 0;
    }

    @Override
    public void open() throws ProtocolInUseException, ProtocolException {
        // The port is found by its position in a freshly enumerated list, so the stored port name
        // must still match a connected device; otherwise indexOf gives -1 and openPort throws.
        i2cHandle = openPort(getSelectedPortIndex());
        setBitrate(i2cHandle, model.getBitrate());
    }

    private void setBitrate(long handle, int bitrate) throws ProtocolException {
        // On a non-zero status the handle is closed here before the ProtocolException, so a failed
        // bitrate setting does not leave the device open.
        int status = mcp2221.setSpeed(handle, bitrate);
        if (status != 0) {
            mcp2221.close(handle);
            i2cHandle = -3L;
            console.addConsoleText(Level.FINE,
                    "Error setting speed: " + I2cErrorCode.getErrorName(status));
            throw new ProtocolException(
                    "Error opening device: " + I2cErrorCode.getErrorName(status));
        }

    }

    private int getSelectedPortIndex() {
        // getPorts closes any open handle and briefly opens every device, so this lookup also
        // changes i2cHandle.
        return getPorts().indexOf(model.getPort());
    }

    private long openPort(int index) throws ProtocolException, ProtocolInUseException {
        console.addConsoleText(Level.FINEST, "Opening device: " + toHexString(MCP2221_VID) + ", " + toHexString(
                MCP2221_PID) + ", " + index);
        if (index < 0) {
            throw new ProtocolException("Attempting to open a device, no devices available");
        }
        long handle = mcp2221.openByIndex(MCP2221_VID, MCP2221_PID, index);
        // Any negative handle counts as failure; the wrapper's last error code then tells an
        // in-use device apart from other failures.
        if (!isHandleValid(handle)) {
            int lastError = mcp2221.getLastError();
            // the device is opened exclusively elsewhere
            if (I2cErrorCode.getError(lastError) == I2cErrorCode.E_ERR_OPEN_DEVICE_ERROR) {
                throw new ProtocolInUseException(
                        "The requested MCP2221 device is already in use.  Failed to open device.");
            } else {
                throw new ProtocolException("Error opening device: error code (" + lastError + ")");
            }
        }
        return handle;
    }

    /**
     *
     * @param in the integer to get the byte position of
     * @param position from LSB (least significant byte) to MSB (most significant byte)
     * <pre>
     * 0 pos | 1 pos
     *  01   |  23
     * </pre>
     *
     * @return The byte value at the given position.
     */
    static byte getByte(int in, int position) {
        // Shift, then mask: for in = 0x1234, position 0 gives 0x34 and position 1 gives 0x12.
        return (byte) (in >> (8 * position) & 0xFF);
    }

    private int i2cFrameSize(int dataPayloadSize) {
        return I2C_FRAME_HEADER_SIZE + dataPayloadSize + I2C_FRAME_FOOTER_SIZE;
    }

    private I2cErrorCode read(byte[] i2cRxData) {
        // Each read asks for exactly the array length at the model's address, so a reply is
        // consumed in several small transfers that must happen in frame order.
        return I2cErrorCode.getError(mcp2221.i2cRead(i2cHandle, i2cRxData.length, model.getAddress().byteValue(), true, i2cRxData));
    }

    private I2cErrorCode write(byte[] i2cTxData) {
        return I2cErrorCode.getError(
                mcp2221.i2cWrite(i2cHandle, i2cTxData.length, model.getAddress().byteValue(), true, i2cTxData));
    }

    /**
     * Wraps the given command in an I2C frame (start marker, length, data, checksum,
     * end marker) and writes it to the I2C bus.
     *
     * @param commandData The data (or command) to write to the I2C bus
     * @throws IOException if an I/O error occurs
     */
    private void sendCommand(ByteBuffer commandData) throws IOException {
        // The length field comes from position() while the payload comes from array(), so both
        // must describe the same bytes; transceive passes a buffer whose position equals its
        // capacity.
        ByteBuffer i2cFrame = ByteBuffer.allocate(i2cFrameSize(commandData.position()));
        i2cFrame.put(I2C_FRAME_START_MARKER);
        i2cFrame.put(getByte(commandData.position(), 0));	// frame size (LSB)
        i2cFrame.put(getByte(commandData.position(), 1));	// frame size (MSB)
        i2cFrame.put(commandData.array());
        // The checksum covers the payload only: for command bytes 01 02 03 the frame is A5 03 00
        // 01 02 03 06 00 5A.
        int checksum = getChecksum16(commandData.array());
        i2cFrame.put(getByte(checksum, 0));
        i2cFrame.put(getByte(checksum, 1));
        i2cFrame.put(I2C_FRAME_END_MARKER);

        // Any write error is logged and then surfaces as an IOException with no message.
        I2cErrorCode status = write(i2cFrame.array());
        if (status.isError()) {
            console.addConsoleText(Level.FINE, "Error sending command: " + status);
            throw new IOException();
        }
    }

    private int getIntFromShortByteArray(byte[] array) {
        ByteBuffer buffer = ByteBuffer.wrap(array);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Two bytes are read little-endian as an unsigned short: 0x10 0x00 gives 16, and 0xFF 0xFF
        // gives 65535.
        return Short.toUnsignedInt(buffer.getShort());
    }

    /**
     * Calculates the 16-bit checksum of the given array using the following
     * formula: <pre>
     * CHK(15:0) = SUM(data[i]) retaining only 16 LSBs of the C variable unsigned short type</pre>
     *
     * @param data the bytes to sum
     * @return the 16-bit checksum
     */
    private int getChecksum16(byte[] data) {
        // Each byte is added as an unsigned 0-255 value and only the low 16 bits are kept; bytes
        // 0xFF 0x02 sum to 0x0101.
        int checksum = 0;

        for (int i = 0; i < data.length; i++) {
            checksum += Byte.toUnsignedInt(data[i]);
        }

        return checksum & 65535;
    }

    /**
     * Simple thread class to allow for timing out until the thread finishes executing the run()
     * function
     */
    private class TimeoutThread extends Thread {

        /**
         * The time in milliseconds; while this thread is alive it marks that the deadline in
         * waitForStartOfFrame has not passed yet.
         */
        private Integer duration = 0;

        TimeoutThread(Integer duration) {
            this.duration = duration;
        }

        /**
         * Note just sleeps for the given duration
         */
        @Override
        public void run() {
            try {
                sleep(duration);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag on this timer thread; the thread then ends early,
                // which shortens the caller's wait.
                currentThread().interrupt();
            }
        }
    }

    /**
     * Sleeps the current thread for the given duration
     *
     * @param duration the time duration (in milliseconds) to sleep for
     */
    private void sleep(int duration) {
        try {
            Thread.sleep(duration);
        } catch (InterruptedException ex) {
            // Restores the caller's interrupt flag instead of dropping it; the sleep simply ends
            // early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Gives the server (the firmware code) time to process the previously sent command.
     */
    private void giveCommandTimeToProcess() {
        // A fixed 10 ms pause between writing a command and polling for its reply.
        sleep(10);
    }

    /**
     * Blocking wait (spins) to wait for the start of the I2C frame to be detected
     *
     * @param timeoutMilliseconds
     * @throws IOException
     */
    private void waitForStartOfFrame(Integer timeoutMilliseconds) throws IOException, TimeoutException {
        byte[] frameStartIndicator = new byte[1];
        TimeoutThread timeout = new TimeoutThread(timeoutMilliseconds);
        // The loop runs until the helper thread finishes sleeping, which caps the total wait at
        // about timeoutMilliseconds however many reads happen.
        timeout.start();

        while (timeout.isAlive()) {
            // A failed read is ignored and the loop polls again at once; only a successful read is
            // sorted into start marker, not ready, or anything else.
            I2cErrorCode status = read(frameStartIndicator);

            if (!status.isError()) {
                switch (frameStartIndicator[0]) {
                    case I2C_FRAME_START_MARKER:
                        /* Frame start detected, success */
                        return;
                    case I2C_FRAME_NOT_READY:
                        /* Response not ready yet, give it time to get ready */
                        sleep(timeoutMilliseconds / 10);
                        break;
                    default:
                        /* Unexpected / invalid response */
                        console.addConsoleText(Level.FINE, "Unhandled error waiting for the start of an I2C frame.  Error code = " + status);
                        throw new IOException("Invalid I2C frame detected.  Invalid start of data frame.");
                }
            }
        }

        // Reached only when the timer thread has finished and no start marker was seen.
        throw new TimeoutException();
    }

    /**
     * Gets the data length of the data frame
     *
     * @throws IOException
     */
    private int getDataLength() throws IOException {
        byte[] dataLengthArray = new byte[2];

        I2cErrorCode status = read(dataLengthArray);

        if (status.isError()) {
            console.addConsoleText(Level.FINE, "Error reading the data length: " + status);
            throw new IOException();
        }

        return getIntFromShortByteArray(dataLengthArray);
    }

    private byte[] getResponseData(int dataLength) throws IOException {
        byte[] responseBuffer = new byte[dataLength];

        // The payload is read in one transfer sized by the length just taken from the header.
        I2cErrorCode status = read(responseBuffer);

        if (status.isError()) {
            console.addConsoleText(Level.FINE, "Error reading the response data: " + status);
            throw new IOException();
        }

        return responseBuffer;
    }

    /**
     * Validates the frame integrity by verifying the checksum and the end of frame marker
     */
    private void validateFrameIntegrity(byte[] responseData) throws IOException {
        byte[] checksumArray = new byte[2];
        byte[] frameEndIndicator = new byte[1];

        // Both the checksum and the end marker are read before either is checked, so the whole
        // frame is drained from the device even when the checks then fail.
        I2cErrorCode status = read(checksumArray);

        if (status.isError()) {
            console.addConsoleText(Level.FINE, "Error reading the checksum: " + status);
            throw new IOException();
        }

        int expectedChecksum = getIntFromShortByteArray(checksumArray);
        int calculatedChecksum = getChecksum16(responseData);

        status = read(frameEndIndicator);

        if (status.isError()) {
            console.addConsoleText(Level.FINE, "Error reading the end of I2C frame indicator: " + status);
            throw new IOException();
        }

        // The checksum is compared over the payload only, which matches how sendCommand builds
        // outgoing frames.
        if (expectedChecksum != calculatedChecksum) {
            throw new IOException("Invalid checksum on frame detected: expected (" + Integer.toHexString(expectedChecksum) + ") read(" + Integer.toHexString(calculatedChecksum));
        }

        if (frameEndIndicator[0] != I2C_FRAME_END_MARKER) {
            throw new IOException("Invalid I2C frame detected.  Invalid end of data frame.");
        }
    }

    /**
     * Converts the given byte array response data to a ByteBuffer.
     */
    private ByteBuffer convertResponse(byte[] data) {
        ByteBuffer convertedResponse = ByteBuffer.allocate(data.length);
        convertedResponse.put(data);
        // flip sets position 0 and the limit to the payload length, so callers read the response
        // from its start.
        convertedResponse.flip();

        return convertedResponse;
    }

    /**
     * Blocking attempt to read response.
     *
     * @return the response from the I2C device
     */
    private ByteBuffer readResponse(Integer timeoutMilliseconds) throws IOException, TimeoutException {
        /* Try to find the start of the response data frame */
        waitForStartOfFrame(timeoutMilliseconds);

        /* Read the data length, then the data */
        byte[] responseData = getResponseData(getDataLength());

        // Reads and checks the footer; this must come after the payload read because the bytes
        // arrive in frame order.
        validateFrameIntegrity(responseData);

        return convertResponse(responseData);
    }

    @Override
    public ByteBuffer transceive(ByteBuffer commandData, Integer expectedResponseLength, Integer timeoutMilliseconds) throws IOException,
            TimeoutException, BadResponseException {
        // flip then put copies bytes 0 to position of the caller's buffer into an exactly sized
        // one, and leaves the caller's buffer with its limit at the old position.
        ByteBuffer trimmedCommand = ByteBuffer.allocate(commandData.position());
        commandData.flip();
        trimmedCommand.put(commandData);

        // The handle check comes before any bus traffic, so a link that was never opened, or was
        // closed, fails here.
        if (!isHandleValid(i2cHandle)) {
            throw new IOException("Unable to connect to selected device.");
        }

        sendCommand(trimmedCommand);

        giveCommandTimeToProcess();

        return readResponse(timeoutMilliseconds);
    }

    @Override
    public String getHardwareMisconfigurationMessage() {
        return BAD_CONNECTION_DETAILS;
    }

    /**
     * Used to load the USB to I2C GUI and fill out all devices / ports available on the system.
     *
     * @return Returns a list of strings representing all ports available on this system.
     */
    ArrayList<String> getPorts() {
        ArrayList<String> list = new ArrayList<>();

        // Listing ports closes the working handle and marks it invalid, so a later transceive
        // needs open to be called again.
        if (isHandleValid(i2cHandle)) {
            mcp2221.close(i2cHandle);
            i2cHandle = -3L;
        }
        // A zero or negative count is logged with that value as the error code and gives an empty
        // list.
        int connectedDevices = mcp2221.getConnectedDevices(MCP2221_VID, MCP2221_PID);
        if (connectedDevices <= 0) {
            console.addConsoleText(Level.WARNING, "No connected devices matching VID=" + toHexString(MCP2221_VID) + " and PID=" + toHexString(MCP2221_PID) + ". Error Code: " + connectedDevices);
            return list;
        }
        for (int index = 0; index < connectedDevices; index++) {
            // Each device is opened just long enough to read its serial number descriptor, and the
            // list order follows the index that openPort later uses.
            long handle = mcp2221.openByIndex(MCP2221_VID, MCP2221_PID, index);// Open Device by Index
            if (isHandleValid(handle)) {
                // Add Descriptor if handle is Valid
                list.add("MCP2221 (" + mcp2221.getSerialNumberDescriptor(handle) + ")");
                mcp2221.close(handle);
            }
        }
        return list;
    }

    private static String toHexString(int value) {
        // The int widens to long before conversion, and leading zeros are dropped, so 0x04D8
        // prints as 0x4D8.
        return "0x" + Long.toHexString(value).toUpperCase();
    }

}
