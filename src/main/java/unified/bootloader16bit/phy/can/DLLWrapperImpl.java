/*
 * Implements DLLWrapper by passing each call unchanged to a CanTpApi instance created in the
 * constructor. Native linking failures surface at construction: an UnsatisfiedLinkError becomes a
 * checked ProtocolException with install instructions, so callers deal with an exception instead
 * of an Error. After construction, every method is a one-line delegation, and return values such
 * as hardware status come back as is.
 */
package unified.bootloader16bit.phy.can;

import java.nio.ByteBuffer;

import unified.bootloader16bit.ProtocolException;

class DLLWrapperImpl implements DLLWrapper{
    private final CanTpApi tp;

    public DLLWrapperImpl() throws ProtocolException {
        try{
            // Only an UnsatisfiedLinkError raised while creating CanTpApi is converted; any other
            // throwable propagates as is.
            tp = new CanTpApi();
        } catch (UnsatisfiedLinkError e){
            // The underlying error message is appended so the missing library or symbol still
            // shows in the text.
            throw new ProtocolException("Unable to link required DLLs.  " +
                    "Please verify that you have downloaded the PEAK-ISO-TP.dll from https://www.peak-system.com/PCAN-ISO-TP-API.369.0.html?&L=1 " +
                    "and installed it into the 'lib' folder.  " + e.getMessage());
        }
    }

    @Override
    public void initialize(int handle, int nominalBaudrate) {
        tp.initialize(handle,nominalBaudrate);
    }

    @Override
    public void initializeFd(int handle, ByteBuffer parameterString) {
        tp.initializeFd(handle,parameterString);
    }

    @Override
    public void setMapping(CanMapping mapping) {
        tp.setMapping(mapping);
    }

    @Override
    public void addMapping() {
        tp.addMapping();
    }

    @Override
    public void uninitialize() {
        tp.uninitialize();
    }

    @Override
    public void transceive(ByteBuffer in, ByteBuffer out, int timeoutMilliseconds) {
        tp.transceive(in, out, timeoutMilliseconds);
    }

    @Override
    public int isHardwareAvailable(int handle) {
        // The status integer from the native layer is returned without interpretation.
        return tp.isHardwareAvailable(handle);
    }

    @Override
    public String getDllBuildDate() {
        return tp.getDllBuildDate();
    }

    @Override
    public String getPeakDllVersion() {
        return tp.getPeakDllVersion();
    }

    @Override
    public String getDllLogString() {
        return tp.getDllLogString();
    }

    @Override
    public int getDllLogSize() {
        return tp.getDllLogSize();
    }
}
