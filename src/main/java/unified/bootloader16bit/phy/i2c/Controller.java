/*
 * Backs the I2C settings dialog. initialize fills the adapter list, bitrate list and address field
 * from the Model, then keeps the Apply button enabled only while the address text parses. Each
 * edit of the address reruns validation. A valid address is shown bit by bit in seven labels; an
 * invalid one restores their A0–A6 captions and tints the field pink. Apply copies the chosen
 * adapter, bitrate and, if it parses, the address back into the Model and closes the stage; no
 * other method writes to the Model.
 */
package unified.bootloader16bit.phy.i2c;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;

import unified.bootloader16bit.Styles;

public class Controller implements Initializable {
    @FXML
    public TextField i2cAddress;
    @FXML
    public ComboBox<I2CBitrate> i2cBitrate;
    @FXML
    public Button settingUpdate;
    @FXML
    public Button buttonRefresh;
    @FXML
    public ComboBox<String> i2cAdapter;
    @FXML
    public TextFlow addressDescription;
    @FXML
    public Label a0;
    @FXML
    public Label a1;
    @FXML
    public Label a2;
    @FXML
    public Label a3;
    @FXML
    public Label a4;
    @FXML
    public Label a5;
    @FXML
    public Label a6;

    private final Stage dialogStage;
    private final Model model;
    private SimpleObjectProperty<ObservableList<String>> i2cAdapterProperty;
    private SimpleObjectProperty<ObservableList<I2CBitrate>> i2cBitrateProperty;

    Controller(Stage dialogStage, Model model) {
        this.dialogStage = dialogStage;
        this.model = model;
    }

    @FXML
    public void actionApplySettings(ActionEvent actionEvent) {
        model.setPort(i2cAdapter.getSelectionModel().getSelectedItem());
        // The combo holds I2CBitrate entries; only their numeric rate reaches the Model.
        model.setBitrate(i2cBitrate.getSelectionModel().getSelectedItem().getValue());

        // Apply is disabled while the text fails to parse, so this normally succeeds; an
        // unparsable text leaves the Model's address as it was.
        final Optional<Integer> address = I2CAddressFormat.getAddress(i2cAddress.getText());
        if (address.isPresent()) {
            model.setAddress(address.get());
        }

        dialogStage.close();
    }

    @FXML
    public void actionRefreshComList(ActionEvent actionEvent) {
        // The bound property returns the combo's own items list, so setAll refills the combo in
        // place before the stored port is reselected.
        i2cAdapterProperty.get().setAll(model.getPorts());

        i2cAdapter.getSelectionModel().select(model.getPort());
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        renderRefreshButton();

        i2cAdapterProperty = new SimpleObjectProperty<>(FXCollections.observableArrayList());
        // After binding, the property tracks the combo's items list, so get() returns that list
        // rather than the one created above.
        i2cAdapterProperty.bind(i2cAdapter.itemsProperty());
        i2cAdapterProperty.get().setAll(model.getPorts());
        i2cAdapter.getSelectionModel().select(model.getPort());

        // For example, a stored address of 60 is shown as "0x3C".
        i2cAddress.setText(toHexString(model.getAddress()));

        // bitrate choices and current selection
        i2cBitrateProperty = new SimpleObjectProperty<>(FXCollections.observableArrayList());
        i2cBitrateProperty.bind(i2cBitrate.itemsProperty());
        i2cBitrateProperty.get().setAll(getBitrateList());
        // getBitrate picks the list entry with the stored rate, or falls back to the first entry.
        i2cBitrate.getSelectionModel().select(getBitrate(model.getBitrate()));

        // Every text change re-parses the address, so the bit labels, field colour and Apply
        // button follow each keystroke.
        i2cAddress.textProperty().addListener(
            (observable, oldValue, newValue) -> validateInputs()
        );

        //get HEX prefix on focus lost
        i2cAddress.focusedProperty().addListener(
                (observable, oldValue, newValue) -> setHexPrefix(i2cAddress)
        );

        Text addressDescriptionText = new Text("Valid 7-bit address range is: 0x77-0x08.");
        addressDescriptionText.setFill(Styles.Text.VALID);

        addressDescription.getChildren().add(addressDescriptionText);

        // This runs once so the button, colour and labels match the initial text before any edit.
        validateInputs();
    }

    /**
     * This fires on every focus change but only acts once focus has gone, the text lacks "0x" and
     * I2CAddressFormat.isNumber accepts it; for example "3C" becomes "0x3C". Setting the text
     * fires the text listener, so validation reruns on the new value.
     */
    private void setHexPrefix(TextField textField) {
        if (!textField.isFocused() && !textField.textProperty().get().startsWith("0x")
            && I2CAddressFormat.isNumber(textField.textProperty().get())) {
            textField.textProperty().set("0x" + textField.textProperty().get());
        }
    }

    /**
     * Parses the field with I2CAddressFormat.getAddress and returns whether that succeeded. It
     * also updates the bit labels and the field background as side effects.
     */
    private boolean validateAddressFields() {
        final Optional<Integer> address = I2CAddressFormat.getAddress(i2cAddress.getText());
        if(address.isPresent()) {
            set7bitAddress(address.get());
            i2cAddress.setStyle("-fx-control-inner-background: white");
        } else {
            setInvalidAddress();
            i2cAddress.setStyle("-fx-control-inner-background: lightpink");
        }
        
        return address.isPresent();
    }

    private void validateInputs() {
        settingUpdate.disableProperty().set(!validateAddressFields());
    }

    /**
     * A stored rate matching no entry, such as 250000, selects the first entry, 100 kbits/s.
     */
    private static I2CBitrate getBitrate(int bitrate) {
        final List<I2CBitrate> list = getBitrateList();
        return list.stream().filter(entry -> entry.getValue() == bitrate).findFirst().orElse(list.get(0));
    }

    /**
     * Builds a new list on each call, with values in bits per second paired with display labels.
     */
    private static List<I2CBitrate> getBitrateList() {
        List<I2CBitrate> list = new ArrayList<>();
        list.add(new I2CBitrate(100000, "100 kbits/s"));
        list.add(new I2CBitrate(400000, "400 kbits/s"));
        return list;
    }

    private void renderRefreshButton() {
        // Loads the icon from the classpath root and scales it to 20 px wide, keeping its aspect
        // ratio.
        Image imageRefresh = new Image(getClass().getResource("/portSettings/refreshIcon.png").toExternalForm());
        ImageView imageButtonRefresh = new ImageView();
        imageButtonRefresh.setImage(imageRefresh);
        imageButtonRefresh.setFitWidth(20);
        imageButtonRefresh.setPreserveRatio(true);
        imageButtonRefresh.setSmooth(true);
        imageButtonRefresh.setCache(true);
        buttonRefresh.setGraphic(imageButtonRefresh);
    }

    private String toHexString(Integer value) {
        return "0x" + Integer.toHexString(value).toUpperCase();
    }

    /**
     * Label aN shows bit N. For example, 0x3C (binary 0111100) sets a2 to a5 to "1" and a0, a1 and
     * a6 to "0"; bits above 6 are not shown.
     */
    private void set7bitAddress(int address) {
        setBitLabel(address,0,a0);
        setBitLabel(address,1,a1);
        setBitLabel(address,2,a2);
        setBitLabel(address,3,a3);
        setBitLabel(address,4,a4);
        setBitLabel(address,5,a5);
        setBitLabel(address,6,a6);
    }

    private void setBitLabel(int value,int bitPosition,Label label) {
        if( isBitSet(value, bitPosition) ) {
            label.setText("1");
        } else {
            label.setText("0");
        }
    }

    /**
     * Tests one bit with a mask: value 0x3C at position 2 gives 0x3C & 0x04 = 0x04, which is
     * non-zero, so the result is true.
     */
    private boolean isBitSet(int value, int bitPosition){
        return (value & (1 << bitPosition) ) != 0;
    }

    /**
     * Puts back the placeholder captions so bits from an earlier valid address are not left
     * showing.
     */
    private void setInvalidAddress() {
        a0.setText("A0");
        a1.setText("A1");
        a2.setText("A2");
        a3.setText("A3");
        a4.setText("A4");
        a5.setText("A5");
        a6.setText("A6");
    }
}
