/*
 * Backs the UART settings dialog: initialize fills the port combo box from the model and the baud
 * rate combo box from a fixed list, selecting the model's current values. Refresh asks the model
 * for the port list again; apply writes the port and baud rate to the model and closes the stage.
 */
package unified.bootloader16bit.phy.uart;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.stage.Stage;

class Controller implements Initializable {

    @FXML
    public ComboBox<String> comboPort;
    @FXML
    public ComboBox<Integer> comboBaudRate;

    private final Stage dialogStage;
    private final Model model;

    Controller(Stage stage, Model model) {
        dialogStage = stage;
        this.model = model;
    }

    @FXML
    public void actionApplySettings(ActionEvent actionEvent) {
        model.setPort(comboPort.getSelectionModel().getSelectedItem());
        model.setBaudRate(comboBaudRate.getSelectionModel().getSelectedItem());
        dialogStage.close();
    }

    @FXML
    public void actionRefreshComList(ActionEvent actionEvent) {
        comboPort.getItems().setAll(model.getPorts());
        comboPort.getSelectionModel().select(model.getPort());
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        actionRefreshComList(null);
        comboBaudRate.getItems().setAll(getBaudRateOptions());
        comboBaudRate.getSelectionModel().select(Integer.valueOf(model.getBaudRate()));
    }

    static List<Integer> getBaudRateOptions() {
        return Arrays.asList(9600, 19200, 38400, 57600, 115200, 230400, 460800);
    }
}
