package console16bit;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Output console of the 16-bit bootloader: the protocols and workers write their messages to it.
 */
public interface Console16bit {

    void addConsoleText(Level logLevel, String consoleText);

    void addConsoleText(Level logLevel, ArrayList<String> consoleText);

    void addConsoleText(String consoleText);

    void addConsoleText(ArrayList<String> consoleText);

    void displayConsole();
}
