package toplevel;

import console.Console;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;

import unified.bootloader16bit.Bootloader16TargetDevice;
import unified.bootloader32bit.UBoot32;
import unified.bootloader8bit.UBoot;
import unified.bootloaderAVR.UBootAVR;

/**
 * Top-Level view within the MVC architecture of the Host Application. The
 * TopLevel form is the main window of the host application.
 */
public class TopLevelFXMLController implements Initializable {

    private final TopLevel application;

    // Architecture selector
    @FXML
    private ComboBox<String> deviceArchitectureOptions;

    @FXML
    private Pane attachingPane;
    @FXML
    private Label labelSelectedHex;

    // Menu
    @FXML
    private Menu menuFile;
    @FXML
    private MenuItem menuOpen;
    @FXML
    private MenuItem menuClose;

    @FXML
    //protocols
    private Menu menuSettings;
    @FXML
    private MenuItem menuSerial;
    @FXML
    private MenuItem menuUDP;
    @FXML
    private MenuItem menuUSB;
    @FXML
    private MenuItem menuI2C;
    @FXML
    private MenuItem menuCAN;
    @FXML
    private MenuItem menuLIN;

    @FXML
    //Tools
    private Menu menuTools;
    @FXML
    private MenuItem menuConsole;

    @FXML
    private Menu menuHelp;
    @FXML
    private MenuItem menuAbout;

    // File Chooser for selecting the hex file
    FileChooser fileOpenDialog = new FileChooser();
    // Console of the top-level window
    Console consoleTopLevel = null;
    // Architecture map with it's name
    HashMap<String, TopLevelArchictecure> architectures = new HashMap<>();

    /**
     * Constructor for the Controller of the host application Form
     * (TopLevelFXML)
     *
     * @param application host application owning this form
     */
    public TopLevelFXMLController(TopLevel application) {
        this.application = application;
    }

    /**
     * Initializes a new Form of the host application. MVC architecture
     * introduces capability to have multiple architecture options in
     * TopLevelFXML.
     *
     * @param url location of the form
     * @param rb resources of the form
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Clear the selection of the drop-down list of architectures
        deviceArchitectureOptions.getSelectionModel().clearSelection();

        architectures = new HashMap<>();

        // Add Architectures to the list of architecture options  
        addNewArchitecture("PIC10\\PIC12\\PIC16\\PIC18 MCUs", new UBoot());
        addNewArchitecture("ATtiny\\ATmega\\AVR128D MCUs", new UBootAVR());
        addNewArchitecture("PIC24 MCUs \\ dsPIC33 DSCs", new Bootloader16TargetDevice());
        addNewArchitecture("PIC32MK\\PIC32MX\\PIC32MZ\\SAM MCUs", new UBoot32());

        // Initialize the protocol setting menu items to disabled
        enableProtocolSettingsOption("");

        // Listener for changes to the drop-down list of architectures
        deviceArchitectureOptions.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            /**
             * Based on menu selection in TopLevelFXML's, the architecture and
             * it's dependencies are set (modules of the host application)
             *
             * @param observable selected item property
             * @param oldValue previously selected architecture
             * @param newValue newly selected architecture
             */
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                if (!attachingPane.getChildren().isEmpty()) {
                    // Remove the view of the previously MVC instance
                    attachingPane.getChildren().remove(0);
                }

                // disable console until target architecture is selected (selection listed with code)
                menuConsole.setDisable(getTargetArchitecture() == null);

                // enable only the settings item of the selected protocol
                enableProtocolSettingsOption(getTargetArchitecture().getProtocolType().get());

                // Set the view of the newly selected MVC instance
                attachingPane.getChildren().add(getTargetArchitecture().getViewer());

                // resize
                getApplication().resizeStageToScene();
            }
        });

        // add listener for settings menu (disables settings options for non selected protocol types)
        architectures.forEach((name, architecture) -> {
            architecture.getProtocolType().addListener((observable, oldValue, newValue) -> {
                enableProtocolSettingsOption(newValue);
            });
        });

    }

    @FXML
    void actionClose(ActionEvent event) {
        // Exit the host application
        System.exit(0);
    }

    @FXML
    void actionAbout(ActionEvent event) {
        // 1 - Create alert with the build information
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("About");
        alert.setHeaderText("Bootloader Build Information");
        alert.setContentText(TopLevel.getTitle() + " " + TopLevel.getVersion() + "\n For more information visit: http://bootloader.example" + "\n");

        // 2 - Wait for the user to close the alert
        alert.showAndWait();
    }

    @FXML
    void actionOpenHex() {
        // Obtain the file path that was saved last in this user's node (class)
        File initialDirectory = new File(Preferences.userNodeForPackage(this.getClass()).get("FilePath", System.getProperty("user.home")));

        if (false == initialDirectory.isDirectory()) {
            initialDirectory = new File(System.getProperty("user.home"));
        }

        // Set the last selected file path
        fileOpenDialog.setInitialDirectory(initialDirectory);

        // Set the extension filter so that only .hex files can be selected
        fileOpenDialog.getExtensionFilters().setAll(new FileChooser.ExtensionFilter(".hex", "*.hex"));

        // Opens the file explorer in order to select a .hex as the last programmed file
        File fileChosen = fileOpenDialog.showOpenDialog(application.getRoot().getScene().getWindow());

        if (null != fileChosen) {

            // Set the hex file selected and inform the user of the currently selected file
            labelSelectedHex.setText(fileChosen.getName() + " loaded");

            application.setFileName(fileChosen.getAbsolutePath());
            sendFileToAllArchitectures(fileChosen);

            // Save the file path in the user's node (class) for easier access next time
            Preferences.userNodeForPackage(this.getClass()).put("FilePath", fileChosen.getAbsolutePath().substring(0, fileChosen.getAbsolutePath().lastIndexOf(fileChosen.getName())));
        }

    }

    private TopLevel getApplication() {
        return application;
    }

    private void enableProtocolSettingsOption(String code) {
        menuSerial.setDisable(!ProtocolCodes.UART.equals(code));
        menuUDP.setDisable(!ProtocolCodes.UDP.equals(code));
        menuUSB.setDisable(!ProtocolCodes.USB.equals(code));
        menuI2C.setDisable(!ProtocolCodes.I2C.equals(code));
        menuCAN.setDisable(!ProtocolCodes.CAN.equals(code));
        menuLIN.setDisable(!ProtocolCodes.LIN.equals(code));
    }

    @FXML
    void actionSettings() {
        getTargetArchitecture().showProtocolSettings();
    }

    @FXML
    void actionConsole() {
        getTargetArchitecture().showConsole();
    }

    private void sendFileToAllArchitectures(File file) {
        // Set the hex file in every architecture
        architectures.forEach((name, architecture) -> {
            architecture.setHexFile(file);
        });
    }

    private TopLevelArchictecure getTargetArchitecture() {
        return architectures.get(deviceArchitectureOptions.getValue());
    }

    private void addNewArchitecture(String description, TopLevelArchictecure architecture) {
        deviceArchitectureOptions.getItems().add(description);
        architectures.put(description, architecture);
    }

}
