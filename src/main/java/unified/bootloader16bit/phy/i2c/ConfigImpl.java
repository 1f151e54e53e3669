/*
 * Registers the I2C settings dialog with the shared Config base. It supplies the FXML view and
 * window title, and builds the Controller that edits the given Model.
 */
package unified.bootloader16bit.phy.i2c;

import java.io.IOException;
import java.net.URL;

import javafx.stage.Stage;

import unified.bootloader16bit.phy.Config;

public class ConfigImpl extends Config<Model, Controller>  {
    static final URL VIEW_URL = ConfigImpl.class.getResource("/unified/bootloader16bit/phy/i2c/View.fxml");

    @Override
    protected Controller createController(Stage dialogStage, Model model) {
        return new Controller(dialogStage, model);
    }


    @Override
    public void show(Model model) throws IOException {
        showDialog(VIEW_URL, "I2C Settings", model);
    }
}
