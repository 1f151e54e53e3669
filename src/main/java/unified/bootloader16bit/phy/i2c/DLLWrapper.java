package unified.bootloader16bit.phy.i2c;

/**
 * Bindings to the native USB-to-I2C adapter library.
 **/
interface DLLWrapper {

    public int loadDll();


    public String getLibraryVersion();


    public int getConnectedDevices(int vid, int pid);


    public long openByIndex(int vid, int pid, int index);


    public long openBySN(int vid, int pid, String serialNumber);


    public int close(long handle);


    public int closeAll();


    public int reset(long handle);


    public int setSpeed(long handle, int bit_rate_khz);


    public int setAdvancedCommParams(long handle, short writeTimeout_ms, short readTimeout_ms);


    public int i2cCancelCurrentTransfer(long handle);


    public int i2cRead(long handle, int slaveAddress, byte options, boolean finallyStop, byte[] buffer);


    public int i2cWrite(long handle, int slaveAddress, byte options, boolean finallyStop, byte[] buffer);


    public int smbusWriteByte(long handle, byte slaveAddress, boolean ridMSB, boolean finallyStop, byte command, byte writeData);


    public int smbusReadByte(long handle, byte slaveAddress, boolean ridMSB, boolean finallyStop, byte command, byte[] readData);


    public int smbusWriteWord(long handle, byte slaveAddress, boolean ridMSB, boolean finallyStop, byte command, byte[] writeData);


    public int smbusReadWord(long handle, byte slaveAddress, boolean ridMSB, boolean finallyStop, byte command, byte[] readData);


    public int smbusBlockWrite(long handle, byte slaveAddress, boolean ridMSB, boolean finallyStop, byte command, short transferAmountBytes, byte[] writeData);


    public int smbusBlockRead(long handle, byte slaveAddress, boolean ridMSB, boolean finallyStop, byte command, short transferAmountBytes, byte[] readData);


    public String getManufacturerDescriptor(long handle);


    public int setManufacturerDescriptor(long handle, String setString);


    public String getProductDescriptor(long handle);


    public int setProductDescriptor(long handle, String setString);


    public String getSerialNumberDescriptor(long handle);


    public int setSerialNumberDescriptor(long handle, String setString);


    public String getFactorySerialNumber(long handle);


    public int getVidPid(long handle, int[] vid, int[] pid);


    public int setVidPid(long handle, int vid, int pid);


    public int getInitialPinValues(long handle, byte[] iodir, byte[] iolat, byte[] outl, byte[] gppu, byte[] ioconfig);


    public int setInitialPinValues(long handle, byte iodir, byte iolat, byte outl, byte gppu, byte ioconfig);


    public int getUsbPowerAttributes(long handle, short[] maxCurrent, int[] info);


    public int setUsbPowerAttributes(long handle, short maxCurrent, int info);


    public int getSerialNumberEnumerationEnable(long handle, byte[] enable);


    public int setSerialNumberEnumerationEnable(long handle, byte enable);


    public int getSecuritySetting(long handle, byte[] security);


    public int setSecuritySetting(long handle, byte security, String password, String personalProductKey);


    public int setPermanentLock(long handle);


    public int sendPassword(long handle, String password);


    public int getInterruptEdgeSetting(long handle, byte bit_num, byte[] rising_falling);


    public int setInterruptEdgeSetting(long handle, byte bit_num, byte rising_falling);


    public int clearInterruptPinFlag(long handle);


    public int getInterruptPinFlag(long handle, byte[] read_flag);


    public String getHardwareRevision(long handle);


    public String getFirmwareRevision(long handle);


    public int getClockSettings(long handle, byte clkSel, byte[] clkDiv, byte[] clkDuty);


    public int setClockSettings(long handle, byte clkSel, byte clkDiv, byte clkDuty);


    public int getGpioSettings(long handle, byte gpioSelect, byte[] config, byte[] val, byte[] output);


    public int setGpioSettings(long handle, byte gpioSelect, byte[] config, byte[] val, byte[] output);


    public int getGpioValues(long handle, byte[] val);


    public int setGpioValues(long handle, byte[] val);


    public int getGpioDirection(long handle, byte[] output);


    public int setGpioDirection(long handle, byte[] output);


    public int getDacVref(long handle, byte chn, byte[] vref);


    public int setDacVref(long handle, byte chn, byte vref);


    public int getDacValue(long handle, byte chn, byte[] value);


    public int setDacValue(long handle, byte chn, byte value);


    public int getAdcVref(long handle, byte chn, byte[] vref);


    public int setAdcVref(long handle, byte chn, byte vref);


    public int getAdcData(long handle, int[] data);


    public int getLastError();


}
