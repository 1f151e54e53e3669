/*
 * JavaFX controller for the CAN settings dialog. The constructor stores the stage and model.
 * initialize fills the combo boxes from fixed option lists and the model's current values, then
 * registers listeners that revalidate the ID fields and enable or disable the CAN FD controls. The
 * Apply action copies every widget value into the model and closes the dialog, so the model is
 * written only on Apply.
 */
package unified.bootloader16bit.phy.can;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;

import unified.bootloader16bit.Styles;
import unified.bootloader16bit.phy.Bitrate;

class Controller implements Initializable {
    @FXML
    public ComboBox<String> comboCANModule;
    @FXML
    public Button buttonRefresh;
    @FXML
    public ComboBox<Bitrate> combonominalBitRate;
    @FXML
    public Label labelDataLength;
    @FXML
    public TextField tfmsgIDtoDevice;
    @FXML
    public TextField tfflowIDfromDevice;
    @FXML
    public CheckBox checkboxCanFd;
    @FXML
    public CheckBox checkboxDataRate;
    @FXML
    public ComboBox<Bitrate> comboDataBitRate;
    @FXML
    public Label labelDataRate;
    @FXML
    public TextFlow textflowIdFormatting;
    @FXML
    public TitledPane titledPanCanFd;
    @FXML
    public Label labelTxDL;
    @FXML
    public Button settingUpdate;
    @FXML
    public ComboBox<Integer> comboTxDL;
    @FXML
    public ComboBox<MessageFormat> comboboxMessageFormat;

    /**
     * This is the only node in idFormattingText; its text shows the selected format's ID range and
     * is rewritten when the format changes.
     */
    private final Text formatDescription = new Text("");
    private final Stage dialogStage;
    private final Model model;
    /**
     * Kept as a field so that actionRefreshAnalyzerList can refill the same bound item list later.
     */
    private SimpleObjectProperty<ObservableList<String>> comboCANModuleItems;
    /**
     * The data length used whenever CAN FD is unchecked, and also the first TxDL option.
     */
    private static final int CAN_CLASSIC_TXDL = 8;
    private final ArrayList<Text> idFormattingText;

    Controller(Stage stage, Model model) {
        dialogStage = stage;
        this.model = model;
        idFormattingText = new ArrayList<>(
                Arrays.asList(formatDescription)
        );

        // The range text starts from the model's stored format; the format combo's listener keeps
        // it current after that.
        formatDescription.setText("Range: " + model.getMessageFormat().getRangeString());
    }

    @FXML
    public void actionApplySettings(ActionEvent actionEvent) {
        // Closing first loses nothing, because the widgets still hold their values while the model
        // is written below.
        dialogStage.close();

        model.setCanFdEnabled(checkboxCanFd.isSelected());
        model.setDataBitRateEnabled(checkboxDataRate.isSelected());

        // The TxDL value is saved even when CAN FD is off; the label shows 8 in that case, but the
        // model gets the combo value.
        model.setTxDL(comboTxDL.getValue());
        // Both rate combos must have a selection here; initialize selects one only when the
        // model's rate is among the listed options.
        model.setNominalBitRate(combonominalBitRate.getSelectionModel().getSelectedItem().getRate());
        model.setDataBitRate(comboDataBitRate.getSelectionModel().getSelectedItem().getRate());
        model.setPort(comboCANModule.getSelectionModel().selectedItemProperty().get());
        model.setHostToDeviceId(tfmsgIDtoDevice.textProperty().get());
        model.setDeviceToHostId(tfflowIDfromDevice.textProperty().get());
        model.setMessageFormat(comboboxMessageFormat.getSelectionModel().getSelectedItem());
    }

    @FXML
    public void actionRefreshAnalyzerList(ActionEvent actionEvent) {
        // Refills from the model and reselects the model's stored port, not a port chosen in the
        // dialog but not yet applied.
        comboCANModuleItems.get().clear();
        comboCANModuleItems.get().setAll(model.getPorts());
        comboCANModule.getSelectionModel().select(model.getPort());
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        SimpleObjectProperty<ObservableList<Bitrate>> nominalBitRateItems = new SimpleObjectProperty(FXCollections.observableArrayList());

        // After bind, the property follows the combo's items property, so get() returns the
        // combo's own list and setAll fills the combo directly.
        nominalBitRateItems.bind(combonominalBitRate.itemsProperty());
        nominalBitRateItems.get().setAll(getNominalBitRateOptions());

        // indexOfBitRate returns -1 when the model's rate is not listed, and select(-1) leaves the
        // combo with no selection.
        combonominalBitRate.getSelectionModel().select(indexOfBitRate(getNominalBitRateOptions(), model.getNominalBitRate()));

        SimpleObjectProperty<ObservableList<Bitrate>> dataBitRateItems = new SimpleObjectProperty(FXCollections.observableArrayList());

        dataBitRateItems.bind(comboDataBitRate.itemsProperty());
        dataBitRateItems.get().setAll(getDataBitRateOptions());

        comboDataBitRate.getSelectionModel().select(indexOfBitRate(getDataBitRateOptions(), model.getDataBitRate()));

        SimpleObjectProperty<ObservableList<Integer>> txDLItems = new SimpleObjectProperty(FXCollections.observableArrayList());

        txDLItems.bind(comboTxDL.itemsProperty());

        txDLItems.get().setAll(getTxDLOptions());

        checkboxCanFd.selectedProperty().set(model.isCanFdEnabled());
        checkboxDataRate.selectedProperty().set(model.isDataBitRateEnabled());
        comboTxDL.getSelectionModel().select(model.getFDTxDL());

        tfmsgIDtoDevice.setText(model.getHostToDeviceId());
        tfflowIDfromDevice.setText(model.getDeviceToHostId());

        comboCANModuleItems = new SimpleObjectProperty(FXCollections.observableArrayList());
        comboCANModuleItems.bind(comboCANModule.itemsProperty());
        comboCANModuleItems.get().setAll(model.getPorts());
        comboCANModule.getSelectionModel().select(model.getPort());

        textflowIdFormatting.getChildren().addAll(idFormattingText);
        setIdFormattingColor(Styles.Text.VALID);

        // Any edit to either ID field revalidates both fields, so the Apply button follows their
        // validity at all times.
        tfmsgIDtoDevice.textProperty().addListener((observable, oldValue, newValue) -> {
            validateFields();
        });

        // The focus listener fires on both gaining and losing focus; setHexPrefix acts only when
        // focus is lost.
        tfmsgIDtoDevice.focusedProperty().addListener((observable, oldValue, newValue) -> {
            setHexPrefix(tfmsgIDtoDevice);
        });

        tfflowIDfromDevice.textProperty().addListener((observable, oldValue, newValue) -> {
            validateFields();
        });

        tfflowIDfromDevice.focusedProperty().addListener((observable, oldValue, newValue) -> {
            setHexPrefix(tfflowIDfromDevice);
        });

        // Runs once before the listeners are attached, so the initial enabled state matches the
        // checkbox values loaded from the model.
        updateCanFdOptions();
        checkboxDataRate.selectedProperty().addListener((observable, oldValue, newValue) -> {
            updateCanFdOptions();
        });

        checkboxCanFd.selectedProperty().addListener((observable, oldValue, newValue) -> {
            updateCanFdOptions();
        });

        // A TxDL change runs updateCanFdOptions, which refreshes labelDataLength through
        // txdlDisableFD.
        comboTxDL.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            updateCanFdOptions();
        });

        SimpleObjectProperty<ObservableList<MessageFormat>> messageFormatOptions = new SimpleObjectProperty(FXCollections.observableArrayList());
        messageFormatOptions.bind(comboboxMessageFormat.itemsProperty());
        List<MessageFormat> list = new ArrayList<>();
        list.add(MessageFormat.STANDARD);
        list.add(MessageFormat.EXTENDED);
        messageFormatOptions.get().setAll(list);
        comboboxMessageFormat.getSelectionModel().select(model.getMessageFormat());
        // A format change rewrites the range text and revalidates both IDs, because the same
        // string can be valid in one format and invalid in another.
        comboboxMessageFormat.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            formatDescription.setText("Range: " + newValue.getRangeString());
            validateFields();
        });

        // Shows 8 at start when CAN FD is unchecked, and otherwise the selected TxDL.
        labelDataLength.setText(getTxDL().toString());
    }

    /**
     * Runs only when the field loses focus: if the selected format accepts the text as a number
     * and it lacks "0x", the prefix is added, e.g. "123" becomes "0x123". Setting the text fires
     * the text listener, which runs validateFields again.
     */
    private void setHexPrefix(TextField textField) {
        MessageFormat numberChecker = comboboxMessageFormat.getSelectionModel().getSelectedItem();
        if (!textField.isFocused()) {
            if (!textField.textProperty().get().startsWith("0x") && numberChecker.isNumber(textField.textProperty().get())) {
                textField.textProperty().set("0x" + textField.textProperty().get());
            }
        }
    }

    private void setIdFormattingColor(Paint color) {
        idFormattingText.forEach(text -> text.setFill(color));
    }

    /**
     * Returns whether the selected format accepts the text, and colours the field white when valid
     * or light pink when not.
     */
    private boolean validateMessageId(TextField textField) {
        MessageFormat selectedFormat = comboboxMessageFormat.getSelectionModel().getSelectedItem();
        String id = textField.textProperty().get();
        boolean valid = selectedFormat.isValidString(id);

        if (valid) {
            textField.setStyle("-fx-control-inner-background: white");
        } else {
            textField.setStyle("-fx-control-inner-background: lightpink");
        }

        return valid;
    }

    private void validateFields() {
        boolean allowUpdate = true;

        // &= on booleans does not short-circuit, so both fields are always validated and
        // recoloured even when the first one fails.
        allowUpdate &= validateMessageId(tfflowIDfromDevice);
        allowUpdate &= validateMessageId(tfmsgIDtoDevice);
        settingUpdate.disableProperty().set(!allowUpdate);
    }

    /**
     * The classic length 8 comes first, followed by the CAN FD lengths 12 to 64.
     */
    private List<Integer> getTxDLOptions() {
        List<Integer> txdl = new ArrayList<>();
        txdl.add(CAN_CLASSIC_TXDL);
        txdl.add(12);
        txdl.add(16);
        txdl.add(20);
        txdl.add(24);
        txdl.add(32);
        txdl.add(48);
        txdl.add(64);

        return txdl;
    }

    private int indexOfBitRate(List<Bitrate> list, int bitrate) {
        // Returns -1 when no listed Bitrate equals one built from the given rate.
        return list.indexOf(new Bitrate(bitrate));
    }

    private List<Bitrate> getNominalBitRateOptions() {
        List<Bitrate> list = new ArrayList<>();
        list.add(new Bitrate(125000));
        list.add(new Bitrate(250000));
        list.add(new Bitrate(500000));
        list.add(new Bitrate(1000000));

        return list;
    }

    private List<Bitrate> getDataBitRateOptions() {
        List<Bitrate> list = new ArrayList<>();
        list.add(new Bitrate(1538000));
        list.add(new Bitrate(2000000));
        list.add(new Bitrate(3077000));
        list.add(new Bitrate(4000000));
        list.add(new Bitrate(5000000));
        list.add(new Bitrate(6666667));
        list.add(new Bitrate(8000000));

        return list;
    }

    private void dataRateDisable(boolean disable) {
        comboDataBitRate.setDisable(disable);
        labelDataRate.setDisable(disable);
    }

    private Integer getTxDL() {
        // Gives 8 when CAN FD is off; when FD is on it returns the combo value, which is null if
        // nothing is selected.
        return (checkboxCanFd.isSelected()) ? comboTxDL.getValue() : CAN_CLASSIC_TXDL;
    }

    private void txdlDisableFD(boolean disable) {
        labelTxDL.setDisable(disable);
        comboTxDL.setDisable(disable);
        labelDataLength.setText(getTxDL().toString());
    }

    /**
     * CAN FD off disables the data-rate checkbox, the data-rate combo and the TxDL controls, and
     * the label shows 8. CAN FD on enables the data-rate checkbox and TxDL, but the data-rate
     * combo is enabled only when that checkbox is also selected.
     */
    private void updateCanFdOptions() {
        checkboxDataRate.setDisable(!checkboxCanFd.isSelected());
        dataRateDisable((!checkboxCanFd.isSelected() || !checkboxDataRate.isSelected()));
        txdlDisableFD(!checkboxCanFd.isSelected());
    }
}
