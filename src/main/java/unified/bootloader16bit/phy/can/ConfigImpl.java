/*
 * Connects the CAN settings dialog to the shared Config base: show opens the dialog from the
 * View.fxml resource with the title "CAN Settings", and createController builds the Controller
 * bound to that stage and model.
 */
package unified.bootloader16bit.phy.can;

import java.io.IOException;
import java.net.URL;

import javafx.stage.Stage;

import unified.bootloader16bit.phy.Config;

class ConfigImpl extends Config<Model, Controller> {
    /**
     * getResource returns null if the resource is not on the classpath.
     */
    static final URL VIEW_URL = ConfigImpl.class.getResource("/unified/bootloader16bit/phy/can/View.fxml");

    @Override
    protected Controller createController(Stage stage, Model model) {
        return new Controller(stage, model);
    }

    @Override
    public void show(Model model) throws IOException {
        showDialog(VIEW_URL, "CAN Settings", model);
    }
}
