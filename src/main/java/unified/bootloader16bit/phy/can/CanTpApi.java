package unified.bootloader16bit.phy.can;

import java.nio.ByteBuffer;

/**
 * The Java side representation of the JNI CAN ISO-TP adapter DLL.
 *
 * These are directly called to @native methods in the ubhapeakcanadapterdll DLL.
 */
class CanTpApi {

    // Load CAN DLLs
    static {
        System.loadLibrary("PCAN-ISO-TP");
        System.loadLibrary("ubhapeakcanadapterdll");   // Custom DLL with JNI support for the CAN hardware
    }

    public native void initialize(int handle, int nominalBaudrate);

    public native void initializeFd(int handle, ByteBuffer parameterString);

    public native void setMapping(CanMapping mapping);

    public native void addMapping();

    public native void uninitialize();

    public native void transceive(ByteBuffer in, ByteBuffer out, int timeoutMilliseconds);

    public native int isHardwareAvailable(int handle);

    public native String getDllBuildDate();

    public native String getPeakDllVersion();

    public native String getDllLogString();          // Used to get any error log strings from the DLLs

    public native int getDllLogSize();       // Used to get the size of the DLL error log
}
