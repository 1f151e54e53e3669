/*
 * Declares the calls into the native adapter library. They cover loading it, counting and opening
 * devices by vendor and product ID together with an index or serial number, and I2C and SMBus
 * transfers. They also read and write the adapter's USB descriptors, VID/PID, power, security,
 * interrupt, clock, GPIO, DAC and ADC settings. Opening yields a long handle that every per-device
 * method takes, so an open call comes before those methods and close or closeAll after them. Most
 * methods return an int, and many getters take arrays for the call to write into instead of
 * returning the values.
 */
package unified.bootloader16bit.phy.i2c;

/**
 * Bindings to the native USB-to-I2C adapter library.
 **/
interface DLLWrapper {

    public int loadDll();


    public String getLibraryVersion();


    /**
     * Takes only IDs and no handle, so it can be called before any device is opened.
     */
    public int getConnectedDevices(int vid, int pid);


    /**
     * The returned long is the handle that later per-device calls take; index selects among the
     * devices with that vendor and product ID.
     */
    public long openByIndex(int vid, int pid, int index);


    /**
     * Does the same as openByIndex but selects the device by its serial number string.
     */
    public long openBySN(int vid, int pid, String serialNumber);


    /**
     * Releases a single handle, whereas closeAll takes no argument.
     */
    public int close(long handle);


    public int closeAll();


    public int reset(long handle);


    public int setSpeed(long handle, int speed);


    public int setAdvancedCommParams(long handle, short timeout, short maxRetries);


    public int i2cCancelCurrentTransfer(long handle);


    /**
     * bytesToRead sets how many bytes are requested, and i2cRxData is the caller's buffer for
     * them; use7bitAddress tells the library how to read slaveAddress.
     */
    public int i2cRead(long handle, int bytesToRead, byte slaveAddress, boolean use7bitAddress, byte[] i2cRxData);


    /**
     * Does the same as i2cRead in the other direction: bytesToWrite bytes are taken from
     * i2cTxData.
     */
    public int i2cWrite(long handle, int bytesToWrite, byte slaveAddress, boolean use7bitAddress, byte[] i2cTxData);


    /**
     * The SMBus calls add a command byte and a usePec flag to the I2C address arguments; the read
     * variants return data through an array argument.
     */
    public int smbusWriteByte(long handle, byte slaveAddress, boolean use7bitAddress, boolean usePec, byte command, byte dataToWrite);


    public int smbusReadByte(long handle, byte slaveAddress, boolean use7bitAddress, boolean usePec, byte command, byte[] dataToRead);


    public int smbusWriteWord(long handle, byte slaveAddress, boolean use7bitAddress, boolean usePec, byte command, byte[] dataToWrite);


    public int smbusReadWord(long handle, byte slaveAddress, boolean use7bitAddress, boolean usePec, byte command, byte[] dataToRead);


    /**
     * byteCount sets the length of the block, which is carried in the array argument.
     */
    public int smbusBlockWrite(long handle, byte slaveAddress, boolean use7bitAddress, boolean usePec, byte command, short byteCount, byte[] dataToWrite);


    public int smbusBlockRead(long handle, byte slaveAddress, boolean use7bitAddress, boolean usePec, byte command, short byteCount, byte[] dataToRead);


    public String getManufacturerDescriptor(long handle);


    public int setManufacturerDescriptor(long handle, String manufacturerString);


    public String getProductDescriptor(long handle);


    public int setProductDescriptor(long handle, String productString);


    public String getSerialNumberDescriptor(long handle);


    public int setSerialNumberDescriptor(long handle, String serialNumber);


    public String getFactorySerialNumber(long handle);


    /**
     * vid and pid are arrays the call writes into, while setVidPid takes plain ints.
     */
    public int getVidPid(long handle, int[] vid, int[] pid);


    public int setVidPid(long handle, int vid, int pid);


    public int getInitialPinValues(long handle, byte[] ledUtxInitVal, byte[] ledUrxInitVal, byte[] ledI2cInitVal, byte[] sspndInitVal, byte[] usbCfgInitVal);


    public int setInitialPinValues(long handle, byte ledUtxInitVal, byte ledUrxInitVal, byte ledI2cInitVal, byte sspndInitVal, byte usbCfgInitVal);


    public int getUsbPowerAttributes(long handle, short[] powerAttributes, int[] currentReq);


    public int setUsbPowerAttributes(long handle, short powerAttributes, int currentReq);


    public int getSerialNumberEnumerationEnable(long handle, byte[] snEnumEnabled);


    public int setSerialNumberEnumerationEnable(long handle, byte snEnumEnabled);


    public int getSecuritySetting(long handle, byte[] securitySetting);


    /**
     * Takes both the current and the new password together with the setting byte.
     */
    public int setSecuritySetting(long handle, byte securitySetting, String currentPassword, String newPassword);


    public int setPermanentLock(long handle);


    public int sendPassword(long handle, String password);


    /**
     * whichToGet and whichToSet select which item a getter or setter applies to; the same pattern
     * recurs in the clock, GPIO, DAC and ADC calls.
     */
    public int getInterruptEdgeSetting(long handle, byte whichToGet, byte[] interruptPinMode);


    public int setInterruptEdgeSetting(long handle, byte whichToSet, byte interruptPinMode);


    public int clearInterruptPinFlag(long handle);


    public int getInterruptPinFlag(long handle, byte[] flagValue);


    public String getHardwareRevision(long handle);


    public String getFirmwareRevision(long handle);


    public int getClockSettings(long handle, byte whichToGet, byte[] dutyCycle, byte[] clockDivider);


    public int setClockSettings(long handle, byte whichToSet, byte dutyCycle, byte clockDivider);


    public int getGpioSettings(long handle, byte whichToGet, byte[] pinFunctions, byte[] pinDirections, byte[] outputValues);


    /**
     * Unlike most setters, this one takes arrays, one entry per pin for function, direction and
     * output value.
     */
    public int setGpioSettings(long handle, byte whichToSet, byte[] pinFunctions, byte[] pinDirections, byte[] outputValues);


    public int getGpioValues(long handle, byte[] gpioValues);


    public int setGpioValues(long handle, byte[] gpioValues);


    public int getGpioDirection(long handle, byte[] gpioDir);


    public int setGpioDirection(long handle, byte[] gpioDir);


    public int getDacVref(long handle, byte whichToGet, byte[] dacVref);


    public int setDacVref(long handle, byte whichToSet, byte dacVref);


    public int getDacValue(long handle, byte whichToGet, byte[] dacValue);


    public int setDacValue(long handle, byte whichToSet, byte dacValue);


    public int getAdcVref(long handle, byte whichToGet, byte[] adcVref);


    public int setAdcVref(long handle, byte whichToSet, byte adcVref);


    /**
     * adcData is an int array the call fills with the ADC readings.
     */
    public int getAdcData(long handle, int[] adcData);


    /**
     * Takes no handle and no arguments.
     */
    public int getLastError();


}
