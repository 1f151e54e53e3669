package toplevel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import unified.MVController.IMVController;
import unified.MVController.MVController;

public class TopLevel extends Application {

    private final static Logger LOGGER = Logger.getLogger(TopLevel.class.getName());

    protected IMVController mvcController = new MVController();
    private final static String TITLE = "Unified Bootloader Host Application";

    private static Parent root = null;
    private String fileName = null;
    private Stage stage;

    /**
     * Loads the main form and shows it in the primary stage.
     */
    @Override
    public void start(Stage stage) throws Exception {
        // Form
        root = loadFxmlMainForm("TopLevelFXML.fxml");
        Scene scene = new Scene(root);

        // Title
        stage.getIcons().add(new Image(this.getClass().getResource("memory.png").toExternalForm()));
        stage.setScene(scene);

        stage.setTitle(this.getTitle() + " " + this.getVersion());
        this.stage = stage;
        resizeStageToScene();

        stage.setOnCloseRequest(event -> {
            exit();
        });

        stage.show();
    }

    /**
     * Get the version that's written into the version.properties resource.
     *
     * @return version prefixed with "v", or an empty string if it can't be read
     */
    public static String getVersion() {
        String result = "";

        try {
            Properties prop = new Properties();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try (InputStream stream = loader.getResourceAsStream("version.properties")) {
                // load the properties
                prop.load(stream);
            }

            result = "v" + prop.getProperty("project.version", "");

        } catch (Exception ex) {
            LOGGER.log(Level.INFO,
                    "Version properties file not found" + ex.toString(),
                    ex);
        }

        return result;
    }

    private Parent loadFxmlMainForm(String file) throws IOException {
        TopLevelFXMLController form = new TopLevelFXMLController(this);
        URL location = this.getClass().getResource(file);
        FXMLLoader loader = new FXMLLoader(location);
        loader.setController(form);
        return loader.load();
    }

    public static void main(String[] args) {
        // Launch the JavaFX GUI
        launch(args);
    }

    private void exit() {
        System.exit(0);
    }

    public synchronized void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public synchronized String getFileName() {
        return fileName;
    }

    /**
     * Resize the "primaryStage" to match its contents
     */
    public void resizeStageToScene() {
        stage.sizeToScene();
    }

    /**
     * Gets the title of the host application
     *
     * @return host application title
     */
    public static String getTitle() {
        return TITLE;
    }

    /**
     * Gets the root element of this application. The root element is the form
     * in the main window.
     *
     * @return root element (forms)
     */
    public Parent getRoot() {
        return root;
    }
}
