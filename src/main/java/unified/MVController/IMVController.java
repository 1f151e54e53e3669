package unified.MVController;

import console.Console;

import java.io.File;

import toplevel.TopLevelArchictecure;

/**
 * An MVC instance of the host application: a device architecture with its view, protocol type,
 * console and hex file.
 */
public interface IMVController extends TopLevelArchictecure {

    /**
     * Gets the console that this architecture writes its messages to.
     *
     * @return console of this architecture
     */
    Console getConsole();

    /**
     * Gets the hex file opened by the user.
     *
     * @return hex file, or null when none is opened
     */
    File getHexFile();
}
