/*
 * Stand-in for the Java binding of the MCP2221 USB-to-I2C adapter, which is not available to this
 * build; there is no adapter here. It holds only the members that phy.i2c.DLLWrapperImpl and
 * phy.i2c.LibMain call, declared native with no library behind them, so each call fails with an
 * UnsatisfiedLinkError as the binding does when the adapter's native driver is missing.
 */
package com.microchip.mcp2221;

public class HidFeatures {

    public native int Mcp2221_LoadDll();

    public native String Mcp2221_GetLibraryVersion();

    public native int Mcp2221_GetConnectedDevices(int vid, int pid);

    public native long Mcp2221_OpenByIndex(int vid, int pid, int index);

    public native long Mcp2221_OpenBySN(int vid, int pid, String serialNumber);

    public native int Mcp2221_Close(long handle);

    public native int Mcp2221_CloseAll();

    public native int Mcp2221_Reset(long handle);

    public native int Mcp2221_SetSpeed(long handle, int speed);

    public native int Mcp2221_SetAdvancedCommParams(long handle, short timeout, short maxRetries);

    public native int Mcp2221_I2cCancelCurrentTransfer(long handle);

    public native int Mcp2221_I2cRead(long handle, int bytesToRead, byte slaveAddress, boolean use7bitAddress, byte[] i2cRxData);

    public native int Mcp2221_I2cWrite(long handle, int bytesToWrite, byte slaveAddress, boolean use7bitAddress, byte[] i2cTxData);

    public native int Mcp2221_SmbusWriteByte(long handle, byte slaveAddress, boolean use7bitAddress, boolean usePec, byte command, byte dataToWrite);

    public native int Mcp2221_SmbusReadByte(long handle, byte slaveAddrress, boolean use7bitAddress, boolean usePec, byte command, byte[] dataToRead);

    public native int Mcp2221_SmbusWriteWord(long handle, byte slaveAdrress, boolean use7bitAddress, boolean usePec, byte command, byte[] dataToWrite);

    public native int Mcp2221_SmbusReadWord(long handle, byte slaveAddress, boolean use7bitAddress, boolean usePec, byte command, byte[] dataToRead);

    public native int Mcp2221_SmbusBlockWrite(long handle, byte slaveAddress, boolean use7bitAddress, boolean usePec, byte command, short byteCount, byte[] dataToWrite);

    public native int Mcp2221_SmbusBlockRead(long handle, byte slaveAddress, boolean use7bitAddress, boolean usePec, byte command, short byteCount, byte[] dataToRead);

    public native String Mcp2221_GetManufacturerDescriptor(long handle);

    public native int Mcp2221_SetManufacturerDescriptor(long handle, String manufacturerString);

    public native String Mcp2221_GetProductDescriptor(long handle);

    public native int Mcp2221_SetProductDescriptor(long handle, String productString);

    public native String Mcp2221_GetSerialNumberDescriptor(long handle);

    public native int Mcp2221_SetSerialNumberDescriptor(long handle, String serialNumber);

    public native String Mcp2221_GetFactorySerialNumber(long handle);

    public native int Mcp2221_GetVidPid(long handle, int[] vid, int[] pid);

    public native int Mcp2221_SetVidPid(long handle, int vid, int pid);

    public native int Mcp2221_GetInitialPinValues(long handle, byte[] ledUtxInitVal, byte[] ledUrxInitVal, byte[] ledI2cInitVal, byte[] sspndInitVal, byte[] usbCfgInitVal);

    public native int Mcp2221_SetInitialPinValues(long handle, byte ledUtxInitVal, byte ledUrxInitVal, byte ledI2cInitVal, byte sspndInitVal, byte usbCfgInitVal);

    public native int Mcp2221_GetUsbPowerAttributes(long handle, short[] powerAttributes, int[] currentReq);

    public native int Mcp2221_SetUsbPowerAttributes(long handle, short powerAttributes, int currentReq);

    public native int Mcp2221_GetSerialNumberEnumerationEnable(long handle, byte[] snEnumEnabled);

    public native int Mcp2221_SetSerialNumberEnumerationEnable(long handle, byte snEnumEnabled);

    public native int Mcp2221_GetSecuritySetting(long handle, byte[] securitySetting);

    public native int Mcp2221_SetSecuritySetting(long handle, byte securitySetting, String currentPassword, String newPassword);

    public native int Mcp2221_SetPermanentLock(long handle);

    public native int Mcp2221_SendPassword(long handle, String password);

    public native int Mcp2221_GetInterruptEdgeSetting(long handle, byte whichToGet, byte[] interruptPinMode);

    public native int Mcp2221_SetInterruptEdgeSetting(long handle, byte whichToSet, byte interruptPinMode);

    public native int Mcp2221_ClearInterruptPinFlag(long handle);

    public native int Mcp2221_GetInterruptPinFlag(long handle, byte[] flagValue);

    public native String Mcp2221_GetHardwareRevision(long handle);

    public native String Mcp2221_GetFirmwareRevision(long handle);

    public native int Mcp2221_GetClockSettings(long handle, byte whichToGet, byte[] dutyCycle, byte[] clockDivider);

    public native int Mcp2221_SetClockSettings(long handle, byte whichToSet, byte dutyCycle, byte clockDivider);

    public native int Mcp2221_GetGpioSettings(long handle, byte whichToGet, byte[] pinFunctions, byte[] pinDirections, byte[] outputValues);

    public native int Mcp2221_SetGpioSettings(long handle, byte whichToSet, byte[] pinFunctions, byte[] pinDirections, byte[] outputValues);

    public native int Mcp2221_GetGpioValues(long handle, byte[] gpioValues);

    public native int Mcp2221_SetGpioValues(long handle, byte[] gpioValues);

    public native int Mcp2221_GetGpioDirection(long handle, byte[] gpioDir);

    public native int Mcp2221_SetGpioDirection(long handle, byte[] gpioDir);

    public native int Mcp2221_GetDacVref(long handle, byte whichToGet, byte[] dacVref);

    public native int Mcp2221_SetDacVref(long handle, byte whichToSet, byte dacVref);

    public native int Mcp2221_GetDacValue(long handle, byte whichToGet, byte[] dacValue);

    public native int Mcp2221_SetDacValue(long handle, byte whichToSet, byte dacValue);

    public native int Mcp2221_GetAdcVref(long handle, byte whichToGet, byte[] adcVref);

    public native int Mcp2221_SetAdcVref(long handle, byte whichToSet, byte adcVref);

    public native int Mcp2221_GetAdcData(long handle, int[] adcData);

    public native int Mcp2221_GetLastError();
}
