package console;

import console16bit.Console16bit;

import java.util.ArrayList;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

/**
 * Console window of an architecture: shows the messages written by the bootloader and its
 * protocols. Messages may come from any thread; they are appended on the JavaFX thread.
 */
public class Console implements Console16bit {

    private static final String TITLE = "Console";

    private final TextArea textArea = new TextArea();
    private Stage stage = null;

    public Console() {
        textArea.setEditable(false);
        textArea.setWrapText(true);
    }

    @Override
    public void addConsoleText(Level logLevel, String consoleText) {
        append("[" + logLevel.getName() + "] " + consoleText + "\n");
    }

    @Override
    public void addConsoleText(Level logLevel, ArrayList<String> consoleText) {
        consoleText.forEach(text -> addConsoleText(logLevel, text));
    }

    @Override
    public void addConsoleText(String consoleText) {
        addConsoleText(Level.INFO, consoleText);
    }

    @Override
    public void addConsoleText(ArrayList<String> consoleText) {
        addConsoleText(Level.INFO, consoleText);
    }

    /**
     * Shows the console window, creating it on first use. Call on the JavaFX thread.
     */
    @Override
    public void displayConsole() {
        if (stage == null) {
            stage = new Stage();
            stage.setTitle(TITLE);
            stage.setScene(new Scene(textArea, 640, 400));
        }
        stage.show();
        stage.toFront();
    }

    private void append(String text) {
        if (Platform.isFxApplicationThread()) {
            textArea.appendText(text);
        } else {
            Platform.runLater(() -> textArea.appendText(text));
        }
    }
}
