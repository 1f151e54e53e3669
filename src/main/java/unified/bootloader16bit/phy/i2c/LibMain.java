package unified.bootloader16bit.phy.i2c;

import com.microchip.mcp2221.HidFeatures;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A basic class to test the DLL connection to the MCP2221
 */
public class LibMain {
    private final int MCP2221_VID = 0x4D8;
    private final int MCP2221_PID = 0xDD;

    /*
    Load the I2C library.
    */
    static {

        /*Load the corresponding library file. The following files are
        expected in the "lib" directory below the working directory:

                       "mcp2221_dll_um_x86.dll"
                       "libmcp2221_jni_x86.dll"
                       "mcp2221_dll_um_x64.dll"
                       "libmcp2221_jni_x64.dll"
        */
        String userDir = System.getProperty("user.dir");
        Path userDirPath = Paths.get(userDir);
        Path lib = userDirPath.resolve("lib");

        if (System.getProperty("sun.arch.data.model").equals("32")) {

            try {
                System.load(lib.resolve("mcp2221_dll_um_x86.dll").toString());
                System.load(lib.resolve("libmcp2221_jni_x86.dll").toString());
            } catch (UnsatisfiedLinkError ex) {
                System.out.println("The specified library does not exist");
            }

        } else if (System.getProperty("sun.arch.data.model").equals("64")) {

            try {
                System.load(lib.resolve("mcp2221_dll_um_x64.dll").toString());
                System.load(lib.resolve("libmcp2221_jni_x64.dll").toString());
            } catch (UnsatisfiedLinkError ex) {
                System.out.println("The specified library does not exist");
            }
        }
    }

    /**
     * The application's entry point.
     *
     * @param args the command line arguments
     *
     */
    public static void main(String[] args) {
        LibMain libMain = new LibMain();
        libMain.run();
    }

    /**
     * Sample of how communication with an MCP2221 device is opened, as well
     * as how to make MCP2221 calls.
     */
    private void run() {

        /*
         * Create an object of the Java to native MCP2221 wrapper class.
         */
        HidFeatures mcp2221 = new HidFeatures();

        /*
         * A handle is a unique value that is used whenever specific devices are
         * referenced in calls.
         */
        long handle;

        int connectedDevices;
        int lastError;
        int resultInt;
        String resultString;


        /*
         * MUST call this before doing anything else.
         */
        resultInt = mcp2221.Mcp2221_LoadDll();
        if (resultInt != 0) {
            System.out.println("Unable to load native DLL: " + resultInt);
            return;
        }

        /*
         * GetLibraryVersion will return the DLL version.
         */
        resultString = mcp2221.Mcp2221_GetLibraryVersion();
        System.out.println("Library Version: " + resultString);

        /*
         * Get the number of connected devices that have the same VID and PID
         * specified in the call.
         */
        connectedDevices = mcp2221.Mcp2221_GetConnectedDevices(MCP2221_VID,
                MCP2221_PID);
        if (connectedDevices <= 0) {
            System.out.println("No connected devices matching VID="
                    + toHexString(MCP2221_VID)
                    + " and PID="
                    + toHexString(MCP2221_PID)
                    + ". Error Code: "
                    + connectedDevices);
            return;
        }
        /*
         * Show the number of connected devices with that same VID-PID.
         */
        System.out.println("Connected devices: " + connectedDevices);

        /*
         * Connect to the specified device. This function uses a zero-based
         * index value of the device to connect to if they have the same VID PID
         * values.
         */
        handle = mcp2221.Mcp2221_OpenByIndex(MCP2221_VID,
                MCP2221_PID,
                0);
        // A negative handle is an error code, such as -3 (E_ERR_INVALID_HANDLE)
        if (handle < 0) {
            System.out.println("Error opening device index 0.");
            return;
        }


        /*
         * Now read the factory serial number. This is unique for each MCP2221
         * device and can be used to individually connect to that specific
         * device.
         */
        resultString = mcp2221.Mcp2221_GetFactorySerialNumber(handle);
        System.out.println("Factory Serial Number: " + resultString);

        /*
         * Read the MCP2221 Manufacturer Descriptor String.
         */
        resultString = mcp2221.Mcp2221_GetManufacturerDescriptor(handle);
        System.out.println("Manufacturer Descriptor: " + resultString);

        /*
         * Read the MCP2221 Product Descriptor String.
         */
        resultString = mcp2221.Mcp2221_GetProductDescriptor(handle);
        System.out.println("Product Descriptor: " + resultString);

        /*
         * Read the MCP2221 USB Serial Number Descriptor string.
         */
        resultString = mcp2221.Mcp2221_GetSerialNumberDescriptor(handle);
        System.out.println("Serial Number Descriptor: " + resultString);

        /*
         * Read the MCP2221 Hardware Revision.
         */
        resultString = mcp2221.Mcp2221_GetHardwareRevision(handle);
        System.out.println("Hardware Revision: " + resultString);


        /*
         * Now read the last error code set.
         */
        lastError = mcp2221.Mcp2221_GetLastError();
        System.out.println("Last Error: " + lastError);

        /*
         * Release the device handle.
         */
        mcp2221.Mcp2221_Close(handle);
    }

    /**
     * Utility method that adds a "0x" to the beginning of the hexadecimal value
     * passed in.
     */
    static String toHexString(int val) {
        return "0x" + Long.toHexString(val).toUpperCase();
    }

}
