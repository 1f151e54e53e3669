/*
 * Backs the LIN settings dialog: initialize fills the bitrate, checksum and module combo boxes
 * from fixed lists and the model, copies the four id fields in, and adds listeners that check
 * again on every edit and add a 0x prefix when a field loses focus. validateFields colours each
 * field, shows the protected form of the publisher and subscriber ids, and disables the apply
 * button while any field is invalid. Apply writes every field back to the model and closes the
 * stage; refresh asks the model for the module list again.
 */
package unified.bootloader16bit.phy.lin;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import unified.bootloader16bit.phy.Bitrate;

class Controller implements Initializable {

    @FXML
    public ComboBox<String> comboLINModule;
    @FXML
    public Button buttonRefresh;
    @FXML
    public ComboBox<Bitrate> comboLinBitRate;
    @FXML
    public ComboBox<String> comboChecksum;
    @FXML
    public TextField textDevicePublisherID;
    @FXML
    public TextField textDeviceSubscriberID;
    @FXML
    public TextField textDeviceNodeAddress;
    @FXML
    public TextField textDeviceServiceId;
    @FXML
    public Label labelProtectedCommand;
    @FXML
    public Label labelProtectedResponse;
    @FXML
    public Button settingUpdate;
    private final Stage dialogStage;
    private final Model model;
    /**
     * Kept as a field so the refresh handler can refill the same list bound to the module combo
     * box in initialize; it is null until initialize runs.
     */
    private SimpleObjectProperty<ObservableList<String>> comboLINModuleItems;

    Controller(Stage stage, Model model) {
        dialogStage = stage;
        this.model = model;
    }

    @FXML
    public void actionApplySettings(ActionEvent actionEvent) {
        model.setPublisherId(textDevicePublisherID.getText());
        model.setSubscriberId(textDeviceSubscriberID.getText());
        model.setNodeId(textDeviceNodeAddress.getText());
        model.setServiceId(textDeviceServiceId.getText());
        // Any value other than the exact string Classic, including no selection at all, maps to
        // ENHANCED.
        model.setChecksumType("Classic".equals(comboChecksum.getValue()) ? ChecksumType.CLASSIC : ChecksumType.ENHANCED);
        // A bitrate and a module must be selected, since the selected items are dereferenced or
        // stored directly.
        model.setDataBitRate(comboLinBitRate.getSelectionModel().getSelectedItem().getRate());
        model.setPort(comboLINModule.getSelectionModel().getSelectedItem());
        dialogStage.close();
    }

    @FXML
    public void actionRefreshAnalyzerList(ActionEvent actionEvent) {
        // Set the values for the LIN module selection with list of all available modules.
        comboLINModuleItems.get().clear();
        comboLINModuleItems.get().setAll(model.getPorts());
        comboLINModule.getSelectionModel().select(model.getPort());
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // Set the available LIN bit rate options.
        SimpleObjectProperty<ObservableList<Bitrate>> dataBitRateItems = new SimpleObjectProperty<>(FXCollections
                .observableArrayList());
        // Binding makes this property follow the combo box's own items list, so setAll on get()
        // fills the control itself.
        dataBitRateItems.bind(comboLinBitRate.itemsProperty());
        dataBitRateItems.get().setAll(getDataBitRateOptions());
        // indexOfBitRate builds a Bitrate for the stored rate and looks it up with indexOf, so the
        // match depends on Bitrate's equals; an unmatched rate gives -1.
        comboLinBitRate.getSelectionModel().select(indexOfBitRate(getDataBitRateOptions(), model.getDataBitRate()));

        SimpleObjectProperty<ObservableList<String>> checksumTypes = new SimpleObjectProperty<>(FXCollections
                .observableArrayList());
        checksumTypes.bind(comboChecksum.itemsProperty());
        checksumTypes.get().setAll(getChecksumOptions());
        // getChecksumIndex must be 0 or 1, the positions of Classic and Enhanced in
        // getChecksumOptions, or get throws.
        comboChecksum.getSelectionModel().select(getChecksumOptions().get(model.getChecksumIndex()));

        // Set the values for the LIN module selection with list of all available modules.
        comboLINModuleItems = new SimpleObjectProperty<>(FXCollections
                .observableArrayList());
        comboLINModuleItems.bind(comboLINModule.itemsProperty());
        comboLINModuleItems.get().setAll(model.getPorts());
        comboLINModule.getSelectionModel().select(model.getPort());

        textDevicePublisherID.setText(model.getPublisherId());
        textDeviceSubscriberID.setText(model.getSubscriberId());
        textDeviceNodeAddress.setText(model.getNodeId());
        textDeviceServiceId.setText(model.getServiceId());

        // Text listeners run the whole check again on every keystroke, while focus listeners only
        // add the prefix once focus is lost.
        textDevicePublisherID.textProperty().addListener((observable, oldValue, newValue)
                -> validateFields());
        textDevicePublisherID.focusedProperty().addListener((observable, oldValue, newValue)
                -> setHexPrefix(PID_FORMAT_CHECKER, textDevicePublisherID));
        textDeviceSubscriberID.textProperty().addListener((observable, oldValue, newValue)
                -> validateFields());
        textDeviceSubscriberID.focusedProperty().addListener((observable, oldValue, newValue)
                -> setHexPrefix(PID_FORMAT_CHECKER, textDeviceSubscriberID));
        textDeviceNodeAddress.textProperty().addListener((observable, oldValue, newValue)
                -> validateFields());
        textDeviceNodeAddress.focusedProperty().addListener((observable, oldValue, newValue)
                -> setHexPrefix(NODE_ID_FORMAT_CHECKER, textDeviceNodeAddress));
        textDeviceServiceId.textProperty().addListener((observable, oldValue, newValue)
                -> validateFields());
        textDeviceServiceId.focusedProperty().addListener((observable, oldValue, newValue)
                -> setHexPrefix(SERVICE_ID_FORMAT_CHECKER, textDeviceServiceId));

        // Runs once so the colours, protected-id labels and apply button reflect the loaded values
        // before any edit.
        validateFields();
    }

    private void updatePidField(TextField idField, Label protectedIdLabel) {
        // A placeholder that stays whenever the field is invalid.
        String protectedIdString = "0x??";
        if (validateHexField(PID_FORMAT_CHECKER, idField)) {
            Optional<Integer> frameId = PID_FORMAT_CHECKER.getId(idField.getText());
            if (frameId.isPresent()) {
                // Pid.get turns the 0-0x3F frame id into the byte shown here as two hex digits.
                protectedIdString = toHexStringByte(Pid.get(frameId.get().byteValue()));
            }
        }
        protectedIdLabel.setText(protectedIdString);
    }

    private void setHexPrefix(FrameFormatId fieldChecker, TextField textField) {
        // Only a bare hex number gets the prefix, even one out of range, so typing 1F and leaving
        // gives 0x1F; other text is left for validation to flag.
        if (!textField.isFocused() && !textField.textProperty().get().startsWith("0x") && fieldChecker.isNumber(textField.textProperty().get())) {
            textField.textProperty().set("0x" + textField.textProperty().get());
        }
    }

    private boolean validateHexField(FrameFormatId fieldChecker, TextField textField) {
        boolean isValid = fieldChecker.isValidString(textField.getText());
        if (isValid) {
            textField.setStyle("-fx-control-inner-background: white");
        } else {
            textField.setStyle("-fx-control-inner-background: lightpink");
        }
        return isValid;
    }

    private void validateFields() {
        boolean allowUpdate = true;
        // Every field is checked without stopping at the first failure, so all invalid fields are
        // highlighted and both labels update.
        allowUpdate &= validateHexField(PID_FORMAT_CHECKER, textDevicePublisherID);
        updatePidField(textDevicePublisherID, labelProtectedCommand);
        allowUpdate &= validateHexField(PID_FORMAT_CHECKER, textDeviceSubscriberID);
        updatePidField(textDeviceSubscriberID, labelProtectedResponse);
        allowUpdate &= validateHexField(NODE_ID_FORMAT_CHECKER, textDeviceNodeAddress);
        allowUpdate &= validateHexField(SERVICE_ID_FORMAT_CHECKER, textDeviceServiceId);
        settingUpdate.disableProperty().set(!allowUpdate);
    }

    static int indexOfBitRate(List<Bitrate> list, int bitrate) {
        if (list == null) {
            return -1;
        }
        return list.indexOf(new Bitrate(bitrate));
    }

    static List<Bitrate> getDataBitRateOptions() {
        List<Bitrate> list = new ArrayList<>();
        list.add(new Bitrate(2400));
        list.add(new Bitrate(4800));
        list.add(new Bitrate(9600));
        list.add(new Bitrate(14400));
        list.add(new Bitrate(19200));
        return list;
    }

    static List<String> getChecksumOptions() {
        List<String> list = new ArrayList<>();
        list.add("Classic");
        list.add("Enhanced");
        return list;
    }

    static String toHexStringByte(byte data) {
        // %02X prints a byte as two unsigned hex digits, so a negative byte such as (byte) 0xC1
        // shows as 0xC1, not a sign.
        return "0x" + String.format("%02X", data).toUpperCase();
    }

    /**
     * Inclusive ranges used by validation: publisher and subscriber ids 0-0x3F, node address
     * 1-0xFF, service id 0-0xFF.
     */
    private static final FrameFormatId PID_FORMAT_CHECKER = new FrameFormatId(0, 0x3F);
    private static final FrameFormatId NODE_ID_FORMAT_CHECKER = new FrameFormatId(1, 0xFF);
    private static final FrameFormatId SERVICE_ID_FORMAT_CHECKER = new FrameFormatId(0xFF);

}
