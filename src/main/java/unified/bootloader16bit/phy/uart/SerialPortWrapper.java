package unified.bootloader16bit.phy.uart;

import console16bit.Console16bit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import unified.bootloader16bit.ProtocolException;
import unified.bootloader16bit.ProtocolInUseException;

/**
 * An abstraction layer around a purejavacomm serial port device.
 *
 */
public interface SerialPortWrapper {

    /**
     * Opens a serial port using the port information passed in.
     *
     * @param portName
     *            The name of the port to open
     * @param console
     *            A Console16bit instance to write messages to
     * @return a SerialPortWrapper that can be used to configure and use the serial port
     * @throws ProtocolInUseException
     *             - if the resource is already in use
     * @throws ProtocolException
     *             - a checked exception is thrown if the passed parameters are invalid
     */
    public SerialPortWrapper openSerialPortWrapper(String portName, Console16bit console)
            throws ProtocolInUseException, ProtocolException;

    /**
     * Closes the current serial port wrapper.
     */
    public void close();

    /**
     * Sets the state of the DTR line
     *
     * @param value - true = turned on, false = turned off
     */
    public void setDTR(boolean value);

    /**
     * Sets the RTS line
     *
     * @param value - true = turned on, false = turned off
     */
    public void setRTS(boolean value);

    /**
     * Attempts to set the serial port parameters.
     *
     * @param baudRate
     *            - the baud rate, must be an integer value, serial port dependent
     * @param dataBits
     *            - the number of data bits, must be a valid number supported by the serial adapter
     * @param stopBits
     *            - the number of stop bits, must be a valid number supported by the serial adapter
     * @param parity
     *            - value must be supported by the serial adapter
     * @throws ProtocolException
     *             - if the serial adapter does not support the settings.
     */
    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
            throws ProtocolException;

    /**
     * Gets the InputStream of the serial port.
     *
     * @return the serial port's InputStream
     * @throws IOException
     *             - If anything goes wrong obtaining a stream.
     */
    public InputStream getInputStream() throws IOException;

    /**
     * Gets the OutputStream of the serial port.
     *
     * @return the serial port's OutputStream
     * @throws IOException
     *             - If anything goes wrong obtaining a stream.
     */
    public OutputStream getOutputStream() throws IOException;

    /**
     * Gets the names of the available serial ports.
     *
     * @return A list of port names, or an empty list if no ports were found.
     */
    public List<String> getPorts();

    /**
     * Checks if DTR is high.
     *
     * @return true if DTR is set high
     */
    public boolean isDTR();

    /**
     * Checks if RTS is high.
     *
     * @return true if RTS is set high
     */
    public boolean isRTS();

    /**
     * Gets baudrate of the serial port
     *
     * @return the baudrate
     */
    public int getBaudRate();


}
