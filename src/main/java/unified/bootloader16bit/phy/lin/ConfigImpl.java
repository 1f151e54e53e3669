/*
 * Opens the LIN settings dialog: show loads the View.fxml layout under a fixed title through the
 * base class, which gets its controller from createController with the dialog stage and the shared
 * model.
 */
package unified.bootloader16bit.phy.lin;

import java.io.IOException;
import java.net.URL;

import javafx.stage.Stage;

import unified.bootloader16bit.phy.Config;

class ConfigImpl extends Config<Model, Controller> {

    static final URL VIEW_URL = ConfigImpl.class.getResource("/unified/bootloader16bit/phy/lin/View.fxml");

    @Override
    protected Controller createController(Stage stage, Model model) {
        return new Controller(stage, model);
    }

    @Override
    public void show(Model model) throws IOException {
        showDialog(VIEW_URL, "LIN Settings", model);
    }

}
