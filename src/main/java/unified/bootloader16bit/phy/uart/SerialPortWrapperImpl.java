/*
 * Wraps a purejavacomm serial port behind SerialPortWrapper. Port names are resolved on every call
 * by enumerating the system's port identifiers, so lookups reflect the ports present at that
 * moment. openSerialPortWrapper must succeed before the line setters, setSerialPortParams or the
 * stream getters are used, because they act on the opened port without checking for it. The isDTR,
 * isRTS and getBaudRate queries and close tolerate a missing port: the queries return false or 0,
 * and close does nothing.
 */
package unified.bootloader16bit.phy.uart;

import console16bit.Console16bit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import purejavacomm.CommPortIdentifier;
import purejavacomm.PortInUseException;
import purejavacomm.SerialPort;
import purejavacomm.UnsupportedCommOperationException;

import unified.bootloader16bit.ProtocolException;
import unified.bootloader16bit.ProtocolInUseException;

public class SerialPortWrapperImpl implements SerialPortWrapper {

    /** flag indicatinf if port is properly opened */
    boolean portIsOpen = false;

    /** The actual serial port device this wrapper contains */
    private SerialPort port;

    /** A Console16bit instance to write messages to */
    Console16bit console;

    @Override
    public SerialPortWrapper openSerialPortWrapper(String portName, Console16bit console)
            throws ProtocolException, ProtocolInUseException {

        // An unknown name looks up to null, which is reported as a ProtocolException below.
        CommPortIdentifier portId = getMapping().get(portName);
        this.console = console;

        console.addConsoleText(Level.FINE, "Opening COM Port " + portName + ", Settings: XXXXXX, 8N1");

        /*
         * Step 1: verify the port ID is where it can be used, if it can, then return this wrapper, otherwise
         * throw exceptions as needed.
         */
        if (portId == null) {
            throw new ProtocolException("The specified serial port does not exist.");
        } else {

            console.addConsoleText(Level.FINE, "Opening COM Port " + portName);
            try {
                // Passes "Test" as the owner name and 1000 as the open timeout in milliseconds.
                port = (SerialPort) portId.open("Test", 1000);
                return this;
            } catch (PortInUseException e) {
                console.addConsoleText(Level.SEVERE, "COM Port " + portName + " is in use");
                // A port held by another owner is logged and rethrown as ProtocolInUseException;
                // the port field is not assigned in that case.
                throw new ProtocolInUseException("Serial Port in use");
            }
        }
    }

    @Override
    public void close() {
        if (port != null) {
            port.close();
        }
    }

    @Override
    public void setDTR(boolean value) {
        port.setDTR(value);
    }

    @Override
    public void setRTS(boolean value) {
        port.setRTS(value);
    }

    @Override
    public boolean isRTS() {
        if (port != null)
            return port.isRTS();
        else
            return false;
    }

    @Override
    public boolean isDTR() {
        if (port != null)
            return port.isDTR();
        else
            return false;
    }

    @Override
    public int getBaudRate() {
        if (port != null)
            return port.getBaudRate();
        else
            return 0;
    }

    @Override
    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
            throws ProtocolException {

        try {
            port.setSerialPortParams(baudRate, dataBits, stopBits, parity);
        } catch (UnsupportedCommOperationException e) {
            // Unsupported settings surface as a ProtocolException with a message meant for the
            // user.
            throw new ProtocolException("The communications adapter was not able to support an operation requested of it.  Please check the settings to ensure they are compatible with the selected adapter.");
        }
    }

    @SuppressWarnings("resource")
    @Override
    public InputStream getInputStream() throws IOException {
        return port.getInputStream();
    }

    @SuppressWarnings("resource")
    @Override
    public OutputStream getOutputStream() throws IOException {
        return port.getOutputStream();
    }

    @Override
    public List<String> getPorts() {
        // Returns a fresh list of the names, ordered by HashMap iteration rather than by the order
        // the system reports the ports.
        return new ArrayList<>(getMapping().keySet());
    }

    private Map<String, CommPortIdentifier> getMapping() {
        Map<String, CommPortIdentifier> mapping = new HashMap<>();

        // Get the Enumeration object containing the CommPortIdentifier objects as elements
        Enumeration<CommPortIdentifier> portIdentifiers = CommPortIdentifier.getPortIdentifiers();

        // loop through all ports, map each name to its port identifier
        while (portIdentifiers.hasMoreElements()) {
            CommPortIdentifier portIdentifier = portIdentifiers.nextElement();
            String name = portIdentifier.getName();
            // If two identifiers share a name, the later one replaces the earlier, so each name
            // maps to exactly one identifier.
            mapping.put(name, portIdentifier);
        }
        return mapping;
    }
}
