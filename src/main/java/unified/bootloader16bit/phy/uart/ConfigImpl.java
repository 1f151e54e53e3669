/*
 * Provides the UART port settings dialog. createController builds the dialog's Controller for a
 * given stage and model, and show opens View.fxml through showDialog with the title "Port
 * Settings".
 */
package unified.bootloader16bit.phy.uart;

import java.io.IOException;
import java.net.URL;

import javafx.stage.Stage;

import unified.bootloader16bit.phy.Config;

/** Implements the configuration interface. */
public class ConfigImpl extends Config<Model, Controller> {

    /** The configuration views URL. */
    static final URL VIEW_URL = ConfigImpl.class.getResource("/unified/bootloader16bit/phy/uart/View.fxml");

    @Override
    protected Controller createController(Stage stage, Model model) {
        return new Controller(stage, model);
    }

    @Override
    public void show(Model model) throws IOException {
        showDialog(VIEW_URL, "Port Settings", model);
    }
}
