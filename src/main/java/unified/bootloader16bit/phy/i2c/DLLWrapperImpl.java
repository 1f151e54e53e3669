/*
 * Loads the native device libraries once, when the class is initialised, and then carries out
 * every DLLWrapper operation by forwarding its arguments unchanged to a single HidFeatures object.
 * The expected order of calls is: loadDll first, then open a device to get a long handle, then
 * pass that handle to each per-device call, and finish with close or closeAll. Int results are
 * status codes that I2cErrorCode.getError can turn into names. Array parameters receive the values
 * read. String-returning calls carry no status, so getLastError is read after them.
 */
package unified.bootloader16bit.phy.i2c;

import com.microchip.mcp2221.HidFeatures;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DLLWrapperImpl provides an implementation for the methods defined in
 * the {@link DLLWrapper} interface.
 */
public class DLLWrapperImpl implements DLLWrapper {

    /**
     * Only the static initialiser uses this logger, so a library that fails to load is recorded in
     * the log instead of stopping class loading.
     */
    private static final Logger LOGGER = Logger.getLogger(DLLWrapperImpl.class.getName());

    /**
     * Every method forwards to this one HidFeatures object. It is created per wrapper instance,
     * after the static block has run, so by then the native libraries are loaded or their failure
     * has been logged.
     */
    final HidFeatures dll = new HidFeatures();

    static {

        // Libraries are looked up in a lib folder under the working directory, so the 64-bit files
        // resolve to <user.dir>/lib/mcp2221_dll_um_x64.dll and
        // <user.dir>/lib/libmcp2221_jni_x64.dll. Launching the program from another folder changes
        // where they are searched for.
        String userDir = System.getProperty("user.dir");
        Path userDirPath = Paths.get(userDir);
        Path lib = userDirPath.resolve("lib");
        
        // sun.arch.data.model reports the JVM's bitness, not the operating system's, so a 32-bit
        // JVM on a 64-bit system still takes the x86 files. Any value other than "32" or "64"
        // loads nothing and logs nothing.
        if (System.getProperty("sun.arch.data.model").equals("32")) {

            try {
                // Both loads share one try block, so if the first file fails the JNI library is
                // not attempted. The error is logged and swallowed, and class initialisation still
                // completes.
                System.load(lib.resolve("mcp2221_dll_um_x86.dll").toString());
                System.load(lib.resolve("libmcp2221_jni_x86.dll").toString());
            } catch (UnsatisfiedLinkError ex) {
                LOGGER.log(Level.SEVERE, "The specified library does not exist");
            }

        } else if (System.getProperty("sun.arch.data.model").equals("64")) {

            try {
                System.load(lib.resolve("mcp2221_dll_um_x64.dll").toString());
                System.load(lib.resolve("libmcp2221_jni_x64.dll").toString());
            } catch (UnsatisfiedLinkError ex) {
                LOGGER.log(Level.SEVERE, "The specified library does not exist");
            }

        }
    }

    /**
     * The constructor is package-private, so only code in this package can create a wrapper. It
     * does no work because all loading happens in the static block.
     */
    DLLWrapperImpl() {}

    @Override
    public int loadDll() {
        // LibMain calls this before anything else and stops on any nonzero result. A nonzero code
        // can be named with I2cErrorCode.getError, which falls back to E_ERR_UNKNOWN_ERROR for
        // codes it does not list.
        return dll.Mcp2221_LoadDll();
    }

    @Override
    public String getLibraryVersion() {
        return dll.Mcp2221_GetLibraryVersion();
    }

    @Override
    public int getConnectedDevices(int vid, int pid) {
        // LibMain treats a result of zero or less as no usable device, a negative value being an
        // error code. A positive count bounds the zero-based index for openByIndex: with 2
        // devices, the valid indexes are 0 and 1.
        return dll.Mcp2221_GetConnectedDevices(vid, pid);
    }

    @Override
    public long openByIndex(int vid, int pid, int index) {
        // The result is the handle for later calls only when it is non-negative. A negative value
        // is an error code, for example -3, which getError maps to E_ERR_INVALID_HANDLE, so check
        // the sign before using it.
        return dll.Mcp2221_OpenByIndex(vid, pid, index);
    }

    @Override
    public long openBySN(int vid, int pid, String serialNumber) {
        // Picks a device by serial number instead of by position. LibMain notes that the factory
        // serial number, read with getFactorySerialNumber, identifies one specific device and can
        // be used for this.
        return dll.Mcp2221_OpenBySN(vid, pid, serialNumber);
    }

    @Override
    public int close(long handle) {
        // Releases one handle. closeAll below takes no handle at all.
        return dll.Mcp2221_Close(handle);
    }

    @Override
    public int closeAll() {
        return dll.Mcp2221_CloseAll();
    }

    @Override
    public int reset(long handle) {
        return dll.Mcp2221_Reset(handle);
    }

    @Override
    public int setSpeed(long handle, int speed) {
        // The speed is passed through with no range check here, so any validation happens in the
        // native call and shows up in the returned status. Model's default bitrate of 100000 is
        // the kind of value that arrives here.
        return dll.Mcp2221_SetSpeed(handle, speed);
    }

    @Override
    public int setAdvancedCommParams(long handle, short timeout,
            short maxRetries) {
        // Both limits are shorts, so a caller holding ints must narrow them. An int such as 40000
        // wraps to -25536 when cast to short.
        return dll.Mcp2221_SetAdvancedCommParams(handle, timeout, maxRetries);
    }

    @Override
    public int i2cCancelCurrentTransfer(long handle) {
        return dll.Mcp2221_I2cCancelCurrentTransfer(handle);
    }

    @Override
    public int i2cRead(long handle, int bytesToRead, byte slaveAddress,
            boolean use7bitAddress, byte[] i2cRxData) {
        // i2cRxData receives the bytes that are read, so size it to at least bytesToRead. An
        // address from I2CAddressFormat.getAddress is at most 119, which fits in a positive byte,
        // so passing it as slaveAddress loses nothing.
        return dll.Mcp2221_I2cRead(handle, bytesToRead, slaveAddress,
                use7bitAddress, i2cRxData);
    }

    @Override
    public int i2cWrite(long handle, int bytesToWrite, byte slaveAddress,
            boolean use7bitAddress, byte[] i2cTxData) {
        // use7bitAddress selects how slaveAddress is interpreted. Model only accepts address
        // lengths 7 and 8, so a Model length of 7 corresponds to passing true.
        return dll.Mcp2221_I2cWrite(handle, bytesToWrite, slaveAddress,
                use7bitAddress, i2cTxData);
    }

    @Override
    public int smbusWriteByte(long handle, byte slaveAddress,
            boolean use7bitAddress, boolean usePec, byte command,
            byte dataToWrite) {
        // When usePec is true, the SMBus packet error checking byte is included in the transfer.
        return dll.Mcp2221_SmbusWriteByte(handle, slaveAddress, use7bitAddress,
                usePec, command, dataToWrite);
    }

    @Override
    public int smbusReadByte(long handle, byte slaveAddrress,
            boolean use7bitAddress, boolean usePec, byte command,
            byte[] dataToRead) {
        // The byte that is read arrives in dataToRead, whereas smbusWriteByte takes its data byte
        // by value.
        return dll.Mcp2221_SmbusReadByte(handle, slaveAddrress, use7bitAddress,
                usePec, command, dataToRead);
    }

    @Override
    public int smbusWriteWord(long handle, byte slaveAdrress,
            boolean use7bitAddress, boolean usePec, byte command,
            byte[] dataToWrite) {
        // An SMBus word is two bytes, so the data travels as an array instead of as a single byte.
        return dll.Mcp2221_SmbusWriteWord(handle, slaveAdrress, use7bitAddress,
                usePec, command, dataToWrite);
    }

    @Override
    public int smbusReadWord(long handle, byte slaveAddress,
            boolean use7bitAddress, boolean usePec, byte command,
            byte[] dataToRead) {
        return dll.Mcp2221_SmbusReadWord(handle, slaveAddress, use7bitAddress,
                usePec, command, dataToRead);
    }

    @Override
    public int smbusBlockWrite(long handle, byte slaveAddress,
            boolean use7bitAddress, boolean usePec, byte command,
            short byteCount, byte[] dataToWrite) {
        // byteCount is passed separately from the array, and the two are not checked against each
        // other here.
        return dll.Mcp2221_SmbusBlockWrite(handle, slaveAddress, use7bitAddress,
                usePec, command, byteCount, dataToWrite);
    }

    @Override
    public int smbusBlockRead(long handle, byte slaveAddress,
            boolean use7bitAddress, boolean usePec, byte command,
            short byteCount, byte[] dataToRead) {
        return dll.Mcp2221_SmbusBlockRead(handle, slaveAddress, use7bitAddress,
                usePec, command, byteCount, dataToRead);
    }

    @Override
    public String getManufacturerDescriptor(long handle) {
        return dll.Mcp2221_GetManufacturerDescriptor(handle);
    }

    @Override
    public int setManufacturerDescriptor(long handle,
            String manufacturerString) {
        return dll.Mcp2221_SetManufacturerDescriptor(handle,
                manufacturerString);
    }

    @Override
    public String getProductDescriptor(long handle) {
        return dll.Mcp2221_GetProductDescriptor(handle);
    }

    @Override
    public int setProductDescriptor(long handle, String productString) {
        return dll.Mcp2221_SetProductDescriptor(handle, productString);
    }

    @Override
    public String getSerialNumberDescriptor(long handle) {
        return dll.Mcp2221_GetSerialNumberDescriptor(handle);
    }

    @Override
    public int setSerialNumberDescriptor(long handle, String serialNumber) {
        return dll.Mcp2221_SetSerialNumberDescriptor(handle, serialNumber);
    }

    @Override
    public String getFactorySerialNumber(long handle) {
        return dll.Mcp2221_GetFactorySerialNumber(handle);
    }

    @Override
    public int getVidPid(long handle, int[] vid, int[] pid) {
        // The VID and PID come back through the two arrays, and the return value is only the
        // status. setVidPid takes plain ints instead.
        return dll.Mcp2221_GetVidPid(handle, vid, pid);
    }

    @Override
    public int setVidPid(long handle, int vid, int pid) {
        return dll.Mcp2221_SetVidPid(handle, vid, pid);
    }

    @Override
    public int getInitialPinValues(long handle, byte[] ledUtxInitVal,
            byte[] ledUrxInitVal, byte[] ledI2cInitVal, byte[] sspndInitVal,
            byte[] usbCfgInitVal) {
        return dll.Mcp2221_GetInitialPinValues(handle, ledUtxInitVal,
                ledUrxInitVal, ledI2cInitVal, sspndInitVal, usbCfgInitVal);
    }

    @Override
    public int setInitialPinValues(long handle, byte ledUtxInitVal,
            byte ledUrxInitVal, byte ledI2cInitVal, byte sspndInitVal,
            byte usbCfgInitVal) {
        return dll.Mcp2221_SetInitialPinValues(handle, ledUtxInitVal,
                ledUrxInitVal, ledI2cInitVal, sspndInitVal, usbCfgInitVal);
    }

    @Override
    public int getUsbPowerAttributes(long handle, short[] powerAttributes,
            int[] currentReq) {
        return dll.Mcp2221_GetUsbPowerAttributes(handle, powerAttributes,
                currentReq);
    }

    @Override
    public int setUsbPowerAttributes(long handle, short powerAttributes,
            int currentReq) {
        return dll.Mcp2221_SetUsbPowerAttributes(handle, powerAttributes,
                currentReq);
    }

    @Override
    public int getSerialNumberEnumerationEnable(long handle,
            byte[] snEnumEnabled) {
        return dll.Mcp2221_GetSerialNumberEnumerationEnable(handle,
                snEnumEnabled);
    }

    @Override
    public int setSerialNumberEnumerationEnable(long handle,
            byte snEnumEnabled) {
        return dll.Mcp2221_SetSerialNumberEnumerationEnable(handle,
                snEnumEnabled);
    }

    @Override
    public int getSecuritySetting(long handle, byte[] securitySetting) {
        return dll.Mcp2221_GetSecuritySetting(handle, securitySetting);
    }

    @Override
    public int setSecuritySetting(long handle, byte securitySetting,
            String currentPassword, String newPassword) {
        return dll.Mcp2221_SetSecuritySetting(handle, securitySetting,
                currentPassword, newPassword);
    }

    @Override
    public int setPermanentLock(long handle) {
        return dll.Mcp2221_SetPermanentLock(handle);
    }

    @Override
    public int sendPassword(long handle, String password) {
        return dll.Mcp2221_SendPassword(handle, password);
    }

    @Override
    public int getInterruptEdgeSetting(long handle, byte whichToGet,
            byte[] interruptPinMode) {
        return dll.Mcp2221_GetInterruptEdgeSetting(handle, whichToGet,
                interruptPinMode);
    }

    @Override
    public int setInterruptEdgeSetting(long handle, byte whichToSet,
            byte interruptPinMode) {
        return dll.Mcp2221_SetInterruptEdgeSetting(handle, whichToSet,
                interruptPinMode);
    }

    @Override
    public int clearInterruptPinFlag(long handle) {
        return dll.Mcp2221_ClearInterruptPinFlag(handle);
    }

    @Override
    public int getInterruptPinFlag(long handle, byte[] flagValue) {
        return dll.Mcp2221_GetInterruptPinFlag(handle, flagValue);
    }

    @Override
    public String getHardwareRevision(long handle) {
        return dll.Mcp2221_GetHardwareRevision(handle);
    }

    @Override
    public String getFirmwareRevision(long handle) {
        return dll.Mcp2221_GetFirmwareRevision(handle);
    }

    @Override
    public int getClockSettings(long handle, byte whichToGet, byte[] dutyCycle,
            byte[] clockDivider) {
        // whichToGet selects which stored setting is read, and setClockSettings takes a matching
        // whichToSet selector. The same selector pattern applies to the interrupt, GPIO, DAC and
        // ADC pairs.
        return dll.Mcp2221_GetClockSettings(handle, whichToGet, dutyCycle,
                clockDivider);
    }

    @Override
    public int setClockSettings(long handle, byte whichToSet, byte dutyCycle,
            byte clockDivider) {
        return dll.Mcp2221_SetClockSettings(handle, whichToSet, dutyCycle,
                clockDivider);
    }

    @Override
    public int getGpioSettings(long handle, byte whichToGet,
            byte[] pinFunctions, byte[] pinDirections, byte[] outputValues) {
        return dll.Mcp2221_GetGpioSettings(handle, whichToGet, pinFunctions,
                pinDirections, outputValues);
    }

    @Override
    public int setGpioSettings(long handle, byte whichToSet,
            byte[] pinFunctions, byte[] pinDirections, byte[] outputValues) {
        // Unlike most setters here, this one takes its inputs as arrays, the same shapes that
        // getGpioSettings fills.
        return dll.Mcp2221_SetGpioSettings(handle, whichToSet, pinFunctions,
                pinDirections, outputValues);
    }

    @Override
    public int getGpioValues(long handle, byte[] gpioValues) {
        return dll.Mcp2221_GetGpioValues(handle, gpioValues);
    }

    @Override
    public int setGpioValues(long handle, byte[] gpioValues) {
        return dll.Mcp2221_SetGpioValues(handle, gpioValues);
    }

    @Override
    public int getGpioDirection(long handle, byte[] gpioDir) {
        return dll.Mcp2221_GetGpioDirection(handle, gpioDir);
    }

    @Override
    public int setGpioDirection(long handle, byte[] gpioDir) {
        return dll.Mcp2221_SetGpioDirection(handle, gpioDir);
    }

    @Override
    public int getDacVref(long handle, byte whichToGet, byte[] dacVref) {
        return dll.Mcp2221_GetDacVref(handle, whichToGet, dacVref);
    }

    @Override
    public int setDacVref(long handle, byte whichToSet, byte dacVref) {
        return dll.Mcp2221_SetDacVref(handle, whichToSet, dacVref);
    }

    @Override
    public int getDacValue(long handle, byte whichToGet, byte[] dacValue) {
        return dll.Mcp2221_GetDacValue(handle, whichToGet, dacValue);
    }

    @Override
    public int setDacValue(long handle, byte whichToSet, byte dacValue) {
        return dll.Mcp2221_SetDacValue(handle, whichToSet, dacValue);
    }

    @Override
    public int getAdcVref(long handle, byte whichToGet, byte[] adcVref) {
        return dll.Mcp2221_GetAdcVref(handle, whichToGet, adcVref);
    }

    @Override
    public int setAdcVref(long handle, byte whichToSet, byte adcVref) {
        return dll.Mcp2221_SetAdcVref(handle, whichToSet, adcVref);
    }

    @Override
    public int getAdcData(long handle, int[] adcData) {
        // The readings come back in an int array, not the byte arrays used by the other getters.
        return dll.Mcp2221_GetAdcData(handle, adcData);
    }

    @Override
    public int getLastError() {
        // Takes no handle because it reports the library's last error. Read it straight after the
        // call of interest, before a later call can set a new value.
        return dll.Mcp2221_GetLastError();
    }
}
