package unified.bootloader16bit.phy.lin.plin;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The Java side representation of the JNI PLinApi.
 * 
 * These are directly called to @native methods in the PLinApi JNI DLL.
 * 
 */
class PLinApi {

    // Load LIN DLLs
    static {
      // The dll's are loaded at runtime from the lib folder under the working directory
      final String userDir = System.getProperty("user.dir");
      final Path userDirPath = Paths.get(userDir);
      final Path lib = userDirPath.resolve("lib");
      
      System.load(lib.resolve("PLinApi.dll").toString());
      System.load(lib.resolve("ubhapeaklin.dll").toString());        // Custom DLL with JNI support for the LIN hardware
    }

    public native String getJniDllVersion();         // Used to test that JNI methods are working from the UBHAPeakLIN DLL

    public native String getDllLogString();          // Used to get any error log strings from the DLLs if the Peak LIN C API errors out

    public native int getDllLogSize();       // Used to get the size of the DLL error log

    //
    // The methods below are here to expose the basics API methods from the Peak LIN API dll
    // They directly mirror the Peak LIN C API methods
    //
    public native TLINError getLastError();

    public native TLINError deregisterFrameId(byte hClient, int hHardware, byte fromId);

    public native TLINError deregisterAllFrameIds(byte hClient, int hHardware);

    public native void printCurrentFilter(byte hClient, int hHardware);

    public native TLINHardwareStatus getStatus(int hHardware);

    public native TLINVersion getVersion();

    public native int[] getHardwareHandles();

    public native Byte registerClient(String appName);

    public native TLINError removeClient(byte hClient);

    public native TLINError connectClient(byte hClient, int hHardware);

    public native TLINError initializeHardware(byte hClient, int hHardware, TLINHardwareMode mode, int baudrate);

    public native TLINError disconnectClient(byte hClient, int hHardware);
    
    public native TLINError write(byte hClient, int hHardware, TLINMsg msg);

    public native TLINRcvMsg read(byte hClient);

    public native TLINError registerFrameId(byte hClient, int hHardware, byte fromId, byte toId);

}
