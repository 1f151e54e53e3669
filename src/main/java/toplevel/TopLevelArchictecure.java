package toplevel;

import java.io.File;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.scene.Node;

/**
 * A device architecture offered by the main window (an MVC instance): its view is attached to the
 * main window when the architecture is selected.
 */
public interface TopLevelArchictecure {

    /**
     * Gets the code of the protocol in use (see {@link ProtocolCodes}); the main window enables
     * the Settings item of this protocol only.
     *
     * @return protocol code property
     */
    ReadOnlyStringProperty getProtocolType();

    /**
     * Gets the view of this architecture.
     *
     * @return view attached to the main window
     */
    Node getViewer();

    /**
     * Shows the settings of the protocol in use.
     */
    void showProtocolSettings();

    /**
     * Shows the console of this architecture.
     */
    void showConsole();

    /**
     * Sets the hex file opened by the user.
     *
     * @param hexFile hex file to program
     */
    void setHexFile(File hexFile);
}
