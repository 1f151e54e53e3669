package unified.bootloader16bit.phy.can;

import java.nio.ByteBuffer;

/**
 * The calls that ProtocolCan makes to the CAN adapter DLLs.
 */
interface DLLWrapper {

    void initialize(int handle, int nominalBaudrate);

    void initializeFd(int handle, ByteBuffer parameterString);

    void setMapping(CanMapping mapping);

    void addMapping();

    void uninitialize();

    void transceive(ByteBuffer in, ByteBuffer out, int timeoutMilliseconds);

    /** @return 0 when the adapter channel is present */
    int isHardwareAvailable(int handle);

    String getDllBuildDate();

    String getPeakDllVersion();

    String getDllLogString();

    int getDllLogSize();
}
