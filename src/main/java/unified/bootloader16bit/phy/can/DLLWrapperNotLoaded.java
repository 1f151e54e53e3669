/*
 * Implements DLLWrapper without any native library. Every void operation does nothing,
 * isHardwareAvailable reports -1 for every handle, the three text queries return one fixed error
 * message, and the log size is 0. Code that holds a DLLWrapper can therefore keep calling it when
 * the drivers could not be loaded.
 */
package unified.bootloader16bit.phy.can;

import java.nio.ByteBuffer;

public class DLLWrapperNotLoaded implements DLLWrapper{
    private final static String ERROR_MESSAGE = "Unable to load the drivers.";

    @Override
    public void initialize(int handle, int nominalBaudrate) {

    }

    @Override
    public void initializeFd(int handle, ByteBuffer parameterString) {

    }

    @Override
    public void setMapping(CanMapping mapping) {

    }

    @Override
    public void addMapping() {

    }

    @Override
    public void uninitialize() {

    }

    @Override
    public void transceive(ByteBuffer in, ByteBuffer out, int timeoutMilliseconds) {

    }

    @Override
    public int isHardwareAvailable(int handle) {
        // -1 for every handle, whatever value is passed.
        return -1;
    }

    @Override
    public String getDllBuildDate() {
        return ERROR_MESSAGE;
    }

    @Override
    public String getPeakDllVersion() {
        return ERROR_MESSAGE;
    }

    @Override
    public String getDllLogString() {
        return ERROR_MESSAGE;
    }

    @Override
    public int getDllLogSize() {
        // The size is 0 even though getDllLogString returns a non-empty message, so callers that
        // rely on the size see an empty log.
        return 0;
    }
}
