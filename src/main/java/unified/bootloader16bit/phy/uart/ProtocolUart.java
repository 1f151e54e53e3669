/*
 * Serial (UART) transport for the bootloader. open takes the port named in the model, wraps its
 * streams in a byte channel, and applies the model's baud rate with 8 data bits, 1 stop bit and no
 * parity. It then drains stale input. After that, transceive writes a command and waits until the
 * expected number of reply bytes arrive or the timeout passes. One 1024-byte response buffer is
 * reused by every read, so a returned buffer stays valid only until the next read.
 */
package unified.bootloader16bit.phy.uart;

import console16bit.Console16bit;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ByteChannel;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import unified.bootloader16bit.BadResponseException;
import unified.bootloader16bit.ByteChannelFastImpl;
import unified.bootloader16bit.Protocol;
import unified.bootloader16bit.ProtocolException;
import unified.bootloader16bit.ProtocolInUseException;
import unified.bootloader16bit.TimeoutException;
import unified.bootloader16bit.phy.Config;

/** This is the UART communication protocol. */
public class ProtocolUart implements Protocol {

    /** Nanoseconds to milliseconds divisor */
    private static final double NANOSECOND_TO_MILLISECOND_DIVISOR = 1000000;

    /** Response buffer. */
    private final ByteBuffer response = ByteBuffer.allocate(1024);

    /** Output data sent to the Console Module */
    private final Console16bit console;

    /** Configuration options model. */
    private final Model model;

    /** Configuration view. */
    private final Config<Model, Controller> config;

    /** Byte Channel */
    private ByteChannel channel;

    /** Message shown when the purejavacomm library cannot be loaded */
    public static final String PURE_JAVA_COMM_ERROR = "Unable to load purejavacomm library.";

    /**
     * Constructor.
     * 
     * @param console Output data console
     */
    public ProtocolUart(Console16bit console) {
        // Uses the purejavacomm-backed wrapper and the real dialog; the package-visible
        // constructor below accepts substitutes instead.
        this(console, new SerialPortWrapperImpl(), new ConfigImpl());
    }

    /**
     * Package-visible constructor.  Allows for dependency injection for unit tests.
     *
     * @param console Output data console
     * @param wrapper Serial Port Wrapper layer
     * @param config Configuration constrols
     */
    ProtocolUart(Console16bit console, SerialPortWrapper wrapper, Config<Model, Controller> config) {
        this.console = console;
        response.order(ByteOrder.LITTLE_ENDIAN);
        portWrapper = wrapper;

        // The model pulls the port list on demand through getPorts. That method queries the
        // current wrapper and returns an empty list if the native library is missing.
        model = new Model(this::getPorts);
        this.config = config;
    }

    public Model getModel() {
        return model;
    }

    @Override
    public void config() {

        try {
            config.show(model);
            // Echoes the chosen settings once show returns. An IOException from loading the view
            // skips this step and logs an error instead.
            reportToConsole();
        } catch (IOException ex) {
            console.addConsoleText(Level.SEVERE, "Unable to load configuration settings window.");
        }

    }

    /** The Serial port I/O abstraction layer */
    private SerialPortWrapper portWrapper;

    @Override
    public void close() {
        try {
            // The default wrapper does nothing on close when no port was ever opened.
            if (portWrapper != null) {
                portWrapper.close();
            }
        } catch (UnsatisfiedLinkError e) {
            // native binaries for purejavacomm are missing
            // caller is responsible for handing the impact of this
            console.addConsoleText(Level.SEVERE, PURE_JAVA_COMM_ERROR);
        }
    }

    @Override
    public boolean ready() {
        // Ready only means a non-empty port name is selected; whether that port exists is checked
        // later, in open.
        return (model.getPort() != null && !model.getPort().isEmpty());
    }

    @Override
    public void open() throws ProtocolInUseException, ProtocolException {

        try {
            // Reporting comes first, so the settings appear in the console even if opening then
            // fails.
            reportToConsole();

            // Order matters here: the streams and parameters come from the port opened on this
            // line, and flushRxBuffer needs the channel created on the next one.
            portWrapper = openSerialPort(model.getPort());
            channel = new ByteChannelFastImpl(portWrapper.getInputStream(), portWrapper.getOutputStream());
            setUartHardwareParameters(portWrapper, model.getBaudRate());
            // Discards bytes already waiting, so they are not taken as part of the first response.
            flushRxBuffer();
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            // native binaries for purejavacomm are missing
            // caller is responsible for handing the impact of this
            console.addConsoleText(Level.SEVERE, PURE_JAVA_COMM_ERROR);
            throw new ProtocolException(PURE_JAVA_COMM_ERROR);
        }
    }

    /**
     * Opens the serial port using the port name passed in
     *
     * @param portName Port to open
     * @return a usable serial port wrapper instance
     * @throws ProtocolInUseException thrown when the port is already in use.
     * @throws ProtocolException thrown when the port cannot be opened for some reason
     */
    private SerialPortWrapper openSerialPort(String portName)
            throws ProtocolInUseException, ProtocolException {

        portWrapper.openSerialPortWrapper(portName, console);
        return portWrapper;
    }

    /**
     * Sets the UART hardware parameters on port passed in
     *
     * @param serialPort UART to configure
     * @param baudRate baud rate (e.g. 9600)
     * @throws ProtocolException thrown if the parameters are not acceptable to the UART
     */
    private void setUartHardwareParameters(SerialPortWrapper serialPort, int baudRate)
            throws ProtocolException {

        final int dataBits = 8;
        final int stopBits = 1;
        final int parity = 0;

        serialPort.setDTR(true);
        serialPort.setRTS(true);

        serialPort.setSerialPortParams(baudRate, dataBits, stopBits, parity);

        // DTR and RTS are driven high both before and after the parameters are applied, so both
        // lines are asserted once configuration finishes.
        serialPort.setDTR(true);
        serialPort.setRTS(true);
    }

    private void flushRxBuffer() throws IOException {
        // Flush out any residual response
        response.clear();
        // Keeps reading while each read returns more than 0 bytes, clearing the buffer every time.
        // This lets leftover input longer than 1024 bytes still be drained.
        while (channel.read(response) > 0)
            response.clear();
    }

    /** Writes the command data to the UART. */
    private void write(ByteBuffer commandData) throws IOException {

        // The command must be in write mode, with its position marking the end of the data. For
        // example, after putting 5 bytes the position is 5, so 5 bytes are sent.
        int size = commandData.position();
        // Flipping a duplicate leaves the caller's position and limit untouched.
        ByteBuffer request = commandData.duplicate();
        request.flip();

        // Loops because a single channel write may accept only part of the remaining bytes.
        for (int write = 0; write < size;)
            write += channel.write(request);
    }

    /** Reads the expected number of bytes from the UART. 
     * @param expectedDataLength The data length to read.
     * @param timeoutMilliseconds The amount of time to wait for response.
     * @throws TimeoutException Host did not respond within the timeout.
     */
    private ByteBuffer read(Integer expectedDataLength, Integer timeoutMilliseconds) throws IOException, TimeoutException {

        int size = expectedDataLength;

        // Get data from the read stream
        long t0 = System.nanoTime();
        response.clear();
        // Accumulates reads until at least size bytes have arrived. The elapsed time is checked
        // after each read call returns.
        for (int read = 0; read < size;) {
            read += channel.read(response);
            long t1 = System.nanoTime();

            // Example: 250,000,000 ns elapsed gives 250.0 ms, which exceeds a 200 ms timeout.
            double delta = (t1 - t0) / NANOSECOND_TO_MILLISECOND_DIVISOR;

            // If the response time is greater than the timeout, throw a timeout exception
            if (delta > timeoutMilliseconds) {
                // When thrown, provide the bytes read in the exception
                response.flip();
                // The exception carries whatever bytes did arrive before the timeout.
                byte[] dst = new byte[response.remaining()];
                response.get(dst);
                throw new TimeoutException(dst);
            }
        }

        response.flip();
        // The duplicate shares its content with response, so the next read or flush overwrites it.
        // Its limit is the count of bytes received, which can exceed the expected length if more
        // arrived in one read.
        return response.duplicate();
    }

    @Override
    public ByteBuffer transceive(ByteBuffer commandData, Integer expectedResponseLength, Integer timeoutMilliseconds) throws IOException, TimeoutException, BadResponseException {

        write(commandData);
        
        // Waits for the reply straight after sending. The result is positioned at 0, with its
        // limit at the number of bytes received.
        return read(expectedResponseLength, timeoutMilliseconds);
    }

    @Override
    public String getHardwareMisconfigurationMessage() {
        return "Unable to establish communication with device.  Common issues are incorrect configuration UART/Communication port settings on the PC or incorrect UART/Communication port settings on the device.  Please check and retry.";
    }

    /**
     * Writes the port settings to the Console Panel
     */
    public void reportToConsole() {
        // The text "8N1" matches the data bits, stop bits and parity that
        // setUartHardwareParameters always applies.
        console.addConsoleText(Level.INFO, "Selected COM Port and Settings: " + model.getPort() + ", " + model.getBaudRate() + ", 8N1");
    }

    private List<String> getPorts() {
        try {
            return portWrapper.getPorts();
        } catch (UnsatisfiedLinkError e) {
            // native binaries for purejavacomm are missing
            // caller is responsible for handing the impact of this
            console.addConsoleText(Level.SEVERE, PURE_JAVA_COMM_ERROR);
        }
        // Reached only when the native library failed to load, so callers get an empty port list
        // instead of an error.
        return Collections.emptyList();
    }
}
