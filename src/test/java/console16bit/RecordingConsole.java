package console16bit;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * A console for tests: keeps every line written to it, one line each.
 */
public class RecordingConsole implements Console16bit {
    private final StringBuilder text = new StringBuilder();

    @Override
    public void addConsoleText(Level logLevel, String consoleText) {
        text.append(consoleText).append('\n');
    }

    @Override
    public void addConsoleText(Level logLevel, ArrayList<String> consoleText) {
        consoleText.forEach(line -> addConsoleText(logLevel, line));
    }

    @Override
    public void addConsoleText(String consoleText) {
        addConsoleText(Level.INFO, consoleText);
    }

    @Override
    public void addConsoleText(ArrayList<String> consoleText) {
        addConsoleText(Level.INFO, consoleText);
    }

    @Override
    public void displayConsole() {
    }

    /** @return the lines written so far */
    public String text() {
        return text.toString();
    }
}
