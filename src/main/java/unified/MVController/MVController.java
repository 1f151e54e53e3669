package unified.MVController;

import console.Console;

import java.io.File;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;

import toplevel.ProtocolCodes;

/**
 * What all architectures share: the view, the protocol type, the console and the hex file. Used
 * as it is, it is an architecture with no bootloader in this application: its view says so and it
 * uses no protocol.
 */
public class MVController implements IMVController {

    private static final String NO_BOOTLOADER = "No bootloader for this device family is included.";

    private final StringProperty protocolType = new SimpleStringProperty(ProtocolCodes.NONE);
    private final Console console = new Console();
    private Node viewer;
    private File hexFile = null;

    public MVController() {
        viewer = new Label(NO_BOOTLOADER);
    }

    @Override
    public ReadOnlyStringProperty getProtocolType() {
        return protocolType;
    }

    /**
     * Sets the code of the protocol in use.
     *
     * @param code protocol code (see {@link ProtocolCodes})
     */
    protected void setProtocolType(String code) {
        protocolType.set(code);
    }

    @Override
    public Node getViewer() {
        return viewer;
    }

    /**
     * Sets the view of this architecture.
     *
     * @param viewer view attached to the main window
     */
    protected void setViewer(Node viewer) {
        this.viewer = viewer;
    }

    @Override
    public void showProtocolSettings() {
        // no protocol, nothing to configure
    }

    @Override
    public void showConsole() {
        console.displayConsole();
    }

    @Override
    public synchronized void setHexFile(File hexFile) {
        this.hexFile = hexFile;
    }

    @Override
    public synchronized File getHexFile() {
        return hexFile;
    }

    @Override
    public Console getConsole() {
        return console;
    }
}
