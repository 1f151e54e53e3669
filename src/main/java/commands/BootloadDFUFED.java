/*
 * Runs a full UART bootload of a PIC16 or PIC18 target described by a UBootModel. execute builds a
 * memory model from the model's hex-string settings and loads the hex file into it. It then runs
 * read version, erase, flash write, optional EEPROM and configuration writes, checksum and reset
 * in that order. The version reply arrives through a listener on the shared BootloaderModel, which
 * formats it into the device's version string; execute then parses the erase and write sizes back
 * out of that string into both the memory model and the settings. Every command is bound to the
 * same memory model and BootloaderModel, so setupDevice must run before any command is created.
 */
package commands;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import i2cBootloaderController.CommandEraseDeviceUART;
import i2cBootloaderController.CommandWriteDeviceConfigUART;
import i2cBootloaderController.CommandWriteDeviceEEUART;
import i2cBootloaderController.CommandWriteDeviceFlashUART;
import i2cBootloaderController.avr.CommandReadVersionProtocolUART;
import i2cBootloaderController.mcu8.CommandChecksumUART;
import i2cBootloaderController.mcu8.CommandResetDeviceUART;

import i2cBootloaderModel.BootloaderModel;
import i2cBootloaderModel.DeviceArchitecture;

import java.io.File;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import observers.ABootloaderObserver;

import readFileController.HexFileIO;
import readFileController.IFileIO;

import readFileModel.MCU32MemoryModel;
import readFileModel.MemoryModel;

import unified.bootloader.model.UBootModel;

public class BootloadDFUFED extends ACommand<UBootModel> {

	/**
	 * Passed to every command through initializeCommands; the instance initializer also copies it
	 * into the inherited retryCount.
	 */
	private static final int retryAttempts = 1; //retry attmepts for each command
	private static final int genericTimeout = 1000; //timeout for each command in ms
	/**
	 * Only the erase command gets this 20 s timeout; every other command gets genericTimeout.
	 */
	private static final int eraseTimeout = 20000; //timeout for erase
	
	{
		// The instance initializer runs before the constructor body and seeds the inherited retry
		// and timeout fields with the class defaults.
		retryCount = retryAttempts;
		timeout = genericTimeout;
	}

	/**
	 * STRING fileName (path specified by user if needed)
	 */
	protected String fileName;

	/**
	 * IFileIO fileread type
	 */
	IFileIO fileReader = new HexFileIO();
	/**
	 * Initial PIC18 model; setupDevice replaces it with one matching the device settings before
	 * any command or the file reader is bound to it.
	 */
	protected MemoryModel deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC18);
	/**
	 * Shared by every command through initializeCommands; setupDevice registers the version and
	 * progress listeners on it, so command results reach the device through this object.
	 */
	protected BootloaderModel model = new BootloaderModel();

	/**
	 * STATIC Logger
	 */
	private final static Logger LOGGER = Logger.getLogger(BootloadDFUFED.class.getName());

	public BootloadDFUFED() {
	}

	/**
	 * method: createCommands
	 * 
	 * description: creates the initial read version command and binds the
	 * device IO streams to it. The remaining commands are created once the
	 * version has been read.
	 */
	public void createCommands() {
		// Initial Command, Create Version First
		readVersionCommand = new CommandReadVersionProtocolUART(device.getInputStream(), device.getOutputStream(),
				deviceMemoryModel);
		initializeCommands(readVersionCommand, retryAttempts, genericTimeout);
	}

	/**
	 * Following Version must retrieve data fields Thus following commands must
	 * receive update
	 */
	public void createAllExceptReadVersion() {
		// Each command is bound to the device streams and the memory model that setupDevice
		// configured and execute updated with the sizes read from the version reply.
		eraseDeviceCommand = new CommandEraseDeviceUART(device.getInputStream(), device.getOutputStream(),
				deviceMemoryModel);
		checksumCommand = new CommandChecksumUART(device.getInputStream(), device.getOutputStream(), deviceMemoryModel);
		resetCommand = new CommandResetDeviceUART(device.getInputStream(), device.getOutputStream(), deviceMemoryModel);
		writeCommand = new CommandWriteDeviceFlashUART(device.getInputStream(), device.getOutputStream(),
				deviceMemoryModel);
		writeCommandEE = new CommandWriteDeviceEEUART(device.getInputStream(), device.getOutputStream(),
				deviceMemoryModel);
		writeCommandConfig = new CommandWriteDeviceConfigUART(device.getInputStream(), device.getOutputStream(),
				deviceMemoryModel);

		// Erase gets the long eraseTimeout; the rest use the 1 s generic timeout.
		initializeCommands(eraseDeviceCommand, retryAttempts, eraseTimeout);
		initializeCommands(checksumCommand, retryAttempts, genericTimeout);
		initializeCommands(resetCommand, retryAttempts, genericTimeout);
		initializeCommands(writeCommand, retryAttempts, genericTimeout);
		initializeCommands(writeCommandConfig, retryAttempts, genericTimeout);
		initializeCommands(writeCommandEE, retryAttempts, genericTimeout);
	}

	/**
	 * 
	 * @param deviceMemoryModel
	 * @param byteAlignedProgramMemorySize
	 * @param byteAlignedbootloaderOffset
	 * @param byteAlignedEraseRowSize
	 * @param setbyteAlignedeepromSize
	 * @param byteAlignedConfigMemoryOffset
	 * @param setbyteAlignedConfigSize
	 * @param byteAlignedeepromMemoryOffset
	 * @param skipErasedFlashLocationsFlag
	 * @param setbyteAlignedWriteBlockSize
	 */
	public void setMemoryModelForDevice(MemoryModel deviceMemoryModel, int byteAlignedProgramMemorySize,
			int byteAlignedbootloaderOffset, int byteAlignedEraseRowSize, int setbyteAlignedeepromSize,
			int byteAlignedConfigMemoryOffset, int setbyteAlignedConfigSize, int byteAlignedeepromMemoryOffset,
			boolean skipErasedFlashLocationsFlag, int setbyteAlignedWriteBlockSize) {
		// Every size and offset is stored before the three map builders at the end run.
		deviceMemoryModel.setbyteAlignedprogramMemorySize(byteAlignedProgramMemorySize);
		deviceMemoryModel.setbyteAlignedbootloaderOffset(byteAlignedbootloaderOffset);
		deviceMemoryModel.setbyteAlignedEraseRowSize(byteAlignedEraseRowSize);

		deviceMemoryModel.setbyteAlignedeepromSize(setbyteAlignedeepromSize);
		deviceMemoryModel.setbyteAlignedeepromMemoryOffset(byteAlignedeepromMemoryOffset);

		deviceMemoryModel.setskipErasedFlashLocationsFlag(skipErasedFlashLocationsFlag);
		deviceMemoryModel.setbyteAlignedWriteBlockSize(setbyteAlignedWriteBlockSize);

		deviceMemoryModel.setbyteAlignedconfigurationWordsOffset(byteAlignedConfigMemoryOffset);
		deviceMemoryModel.setbyteAlignedconfigurationWordsSize(setbyteAlignedConfigSize);

		deviceMemoryModel.createProgramMemoryMap();
		deviceMemoryModel.createEEPROMMap();
		deviceMemoryModel.createConfigurationWordsMap();
	}

	/**
	 * 
	 * @param mcu32DeviceMemoryModel
	 */
	public void setMemoryModelForDevice(MCU32MemoryModel mcu32DeviceMemoryModel) {
		// Only the program memory map is built for the 32-bit model; no sizes are set here.
		mcu32DeviceMemoryModel.createProgramMemoryMap();
	}

	/**
	 * 
	 * @param command
	 * @param retryCount
	 * @param timeout
	 */
	public void initializeCommands(ACommandBase command, int retryCount, int timeout) {
		command.setTimeout(timeout);
		command.setRetryCount(retryCount);
		// Binding the shared model is what routes this command's reported changes to the listeners
		// added in setupDevice.
		command.setBootloaderModel(model);
	}

	/**
	 * The purpose of this method is call only once to initialize the device and
	 * create associated commands
	 */
	protected void setupDevice() {
		device.setConsoleText(timeStamp("Device: " + device.getDeviceName() + " Bootloading started"));
		LOGGER.log(Level.FINE, String.format("Device: " + device.getDeviceName() + " Bootloading started"));

		// Exact, case-sensitive match on "PIC16"; any other architecture string, including
		// "pic16", falls back to PIC18.
		if(((UBootModel) device).ubootPojo.getDeviceArchitecture().compareTo("PIC16")==0){
			deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC16);
		}else{
			deviceMemoryModel = new MemoryModel(DeviceArchitecture.PIC18);
		}
		
		// Each setting is a hex string: stripping "0x" and parsing base 16 turns "0x2000" into
		// 8192, and a value without the prefix is still read as hex, so "100" gives 256.
		// Integer.parseInt throws NumberFormatException on an empty or non-hex value, which leaves
		// execute before the hex file is read. Erased-flash skipping is always set to true.
		setMemoryModelForDevice(deviceMemoryModel,
	            	Integer.parseInt(((UBootModel) device).ubootPojo.getProgramMemorySize().replace("0x", ""), 16),
	                Integer.parseInt(((UBootModel) device).ubootPojo.getBootloaderOffset().replace("0x", ""), 16),
	                Integer.parseInt(((UBootModel) device).ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""), 16),
	                Integer.parseInt(((UBootModel) device).ubootPojo.getSetbyteAlignedeepromSize().replace("0x", ""), 16),
	                Integer.parseInt(((UBootModel) device).ubootPojo.getByteAlignedConfigMemoryOffset().replace("0x", ""), 16),
	        		Integer.parseInt(((UBootModel) device).ubootPojo.getSetbyteAlignedConfigSize().replace("0x", ""), 16),
	        		Integer.parseInt(((UBootModel) device).ubootPojo.getByteAlignedeepromMemoryOffset().replace("0x", ""), 16),
	        		true,
	        		Integer.parseInt(((UBootModel) device).ubootPojo.getWriteBlockSize().replace("0x", ""), 16));
		// Must follow the model assignment above so the read version command holds the configured
		// memory model rather than the initial one.
		createCommands();

		model.addPropertyChangeListener(new ABootloaderObserver() {

			/**
			 * Write new Version according to fields
			 */
			@Override
			public void handleEvent(BootloaderModel value, String whatChanged, String changed) {
				// Checked only when assertions are enabled; otherwise any change reported through
				// this listener is parsed as a version reply.
				assert (whatChanged.equals("Version"));

				// ISO-8859-1 maps each char to exactly one byte, so the raw reply bytes come back
				// unchanged; the reply must hold at least 26 bytes or indexing below throws.
				byte[] changedBytes = changed.getBytes(Charset.forName("ISO-8859-1"));
				// Little-endian: bytes 16=0x34 and 17=0x12 give 0x1234. The 0xFF mask keeps a low
				// byte of 0x80 as 128 instead of sign-extending it to a negative int.
				int deviceID = ((changedBytes[17] << 8) & 0xFFFF) | (changedBytes[16] & 0xFF);

				// Erase and write sizes both come from the page size field
				int pageSize = ((changedBytes[21] << 8) & 0xFFFF) | (changedBytes[20] & 0xFF);
				int eraseSize = pageSize;
				int writeSize = pageSize;

				// The padding is load-bearing: execute finds each size from its label plus 7
				// (skipping "FL_ER: ") up to the next label minus 11 (the eleven spaces after the
				// number), so changing any spacing here breaks that parsing.
				String fs = "%s" + ")        BLD_VER: %s          " + "Device ID: 0x%02X           " + "FL_ER: %d           "
						+ "FL_WR: %d           " + "User ID: 0x%04X";
				// BLD_VER prints byte 10 as a signed decimal byte, and the user ID is assembled
				// little-endian from bytes 22 to 25.
				String version = String.format(fs, device.getDeviceName(), changedBytes[10], deviceID, eraseSize,
						writeSize,
						(((changedBytes[25] << 24) & 0xFFFFFFFF) | ((changedBytes[24] << 16) & 0xFFFFFF)
								| ((changedBytes[23] << 8) & 0xFFFF) | (changedBytes[22] & 0xFF)));
				// execute reads this stored string back to extract the erase and write sizes.
				device.setVersion(version);
				LOGGER.log(Level.FINE, String.format("%s: %s%n", whatChanged, version));
			}

		});

		model.addConsolePropertyChangeListener(new ABootloaderObserver() {

			@Override
			public void handleEvent(BootloaderModel value, String whatChanged, String changed) {
				// Console progress text from the commands is forwarded to the device unchanged.
				device.setProgress(changed);
			}

		});
	}

	@Override
	public void execute() throws TransactionFailureException {
		// read version should be the FIRST command executed
		// bootloader firmware could change version changing how many bytes are
		// received
		// fields to be set in READ version (like Erase/WRITE rows)
		setupDevice();

		// Binds the reader to the memory model built by setupDevice, so the hex data lands where
		// the commands read it.
		fileReader.setMemoryModel(deviceMemoryModel);

		fileName = ((UBootModel) device).ubootPojo.getFileName();
		// Thrown before the try block, so this failure reaches the caller, unlike failures in the
		// command chain.
		if (fileName == null || fileName.isEmpty()) {
			LOGGER.log(Level.SEVERE, "Hex File is Invalid");
			throw new TransactionFailureException("Hex File is Invalid");
		}

		File fp = fileReader.fopen(fileName);
		fileReader.fread(fp);
		device.setConsoleText(timeStamp("Hex File (re)loaded..."));
		LOGGER.log(Level.FINE, timeStamp("Hex File (re)loaded ..."));

		try {
			device.setConsoleText(timeStamp("(20) Sec Timeout Check per CMD"));

			device.setConsoleText(timeStamp("Reading Version ..."));
			LOGGER.log(Level.FINE, timeStamp("Reading Version ..."));
			device.setConsoleText(timeStamp("Failure Hint: Check Communication with Device"));

			// The reply fires the Version listener, which must have set the device version before
			// the parsing below.
			readVersionCommand.executeChain();

			device.setConsoleText(timeStamp("Bootloader Version Read Successful"));
			LOGGER.log(Level.FINE, timeStamp("Bootloader Version Read Successful"));
			// PIC16 sizes are reported in words and converted to bytes
			if(deviceMemoryModel.deviceFamily.equals(DeviceArchitecture.PIC16)){
				// Example: "FL_WR: 32           User ID" yields the substring "32", stored as
				// "0x20" and parsed back to 32. For PIC16 both the erase and the write value are
				// taken from the FL_WR field.
				String parsedEraseSize = "0x" + Integer.toHexString( 
						Integer.parseInt( device.getVersion()
								.subSequence(device.getVersion().indexOf("FL_WR")+7, device.getVersion().indexOf("User ID")-11)
								.toString()));
				Integer convertedEraseValue = Integer.parseInt(parsedEraseSize.replace("0x", ""), 16);

				String parsedWriteSize = "0x" + Integer.toHexString( 
						Integer.parseInt( device.getVersion()
								.subSequence(device.getVersion().indexOf("FL_WR")+7, device.getVersion().indexOf("User ID")-11)
								.toString()));
				Integer convertedWriteValue = Integer.parseInt(parsedWriteSize.replace("0x", ""), 16);

				
				((UBootModel) device).ubootPojo.setWriteBlockSize(parsedWriteSize);
				// The settings keep the word count in hex while the memory model gets bytes, so 32
				// words store "0x20" and 64.
				convertedWriteValue = convertedWriteValue * 2;
				deviceMemoryModel.setbyteAlignedWriteBlockSize(convertedWriteValue);
				
				((UBootModel) device).ubootPojo.setByteAlignedEraseRowSize(parsedEraseSize);
				convertedEraseValue = convertedEraseValue * 2;
				deviceMemoryModel.setbyteAlignedEraseRowSize(convertedEraseValue);
			}else{
				
				((UBootModel) device).ubootPojo.setByteAlignedEraseRowSize("0x" + Integer.toHexString( 
						Integer.parseInt( device.getVersion()
								.subSequence(device.getVersion().indexOf("FL_ER")+7, device.getVersion().indexOf("FL_WR")-11)
								.toString())));
				// For PIC18 the reported numbers go into the memory model unchanged, e.g. FL_ER 64
				// stores "0x40" and 64 bytes.
				deviceMemoryModel.setbyteAlignedEraseRowSize(Integer.parseInt(((UBootModel) device).ubootPojo.getByteAlignedEraseRowSize().replace("0x", ""), 16));

				
				((UBootModel) device).ubootPojo.setWriteBlockSize("0x" + Integer.toHexString( 
						Integer.parseInt( device.getVersion()
								.subSequence(device.getVersion().indexOf("FL_WR")+7, device.getVersion().indexOf("User ID") -11)
								.toString())));
				deviceMemoryModel.setbyteAlignedWriteBlockSize(Integer.parseInt(((UBootModel) device).ubootPojo.getWriteBlockSize().replace("0x", ""), 16));
			}
			// Example: offset 8192 with a 64-byte block leaves no remainder and a quotient of 128,
			// which is even, so no warning; offset 8256 gives 129, which is odd, so it warns. A
			// zero block size throws ArithmeticException here, and the catch below does not handle
			// it.
			boolean remainderExist = (deviceMemoryModel.byteAlignedBootloaderOffset
					% deviceMemoryModel.byteAlignedWriteBlockSize) != 0;
			Integer checkNumber = deviceMemoryModel.byteAlignedBootloaderOffset
					/ deviceMemoryModel.byteAlignedWriteBlockSize;
			if(deviceMemoryModel.deviceFamily.equals(DeviceArchitecture.PIC16)){
				// PIC16 halves the quotient before the parity test, e.g. 6 becomes 3, which is odd
				// and warns.
				checkNumber = checkNumber / 2;
			}
			boolean dividesOdd = (checkNumber & 1) != 0;
			// The warning only reports to the console and log; the bootload continues either way.
			if (remainderExist || dividesOdd) {
				device.setConsoleText(timeStamp("WARNING: Application Offset exist between ROWS/PAGE boundaries."));
				device.setConsoleText(timeStamp("WARNING: Application Bootload may fail."));
				LOGGER.log(Level.SEVERE,
						timeStamp("WARNING: Application Offset exist between ROWS/PAGE boundaries."));
				LOGGER.log(Level.SEVERE, timeStamp("WARNING: Application Bootload may fail."));
			}

			// The remaining commands are built only after the sizes from the version reply are
			// stored in the memory model and settings.
			createAllExceptReadVersion();

			device.setConsoleText(timeStamp("Erasing Device ..."));
			LOGGER.log(Level.FINE, timeStamp("Erasing Device ..."));
			device.setConsoleText(timeStamp("Failure Hint: Confirm Erase Range"));
			eraseDeviceCommand.executeChain();
			device.setConsoleText(timeStamp("Erase Successful"));
			LOGGER.log(Level.FINE, timeStamp("Erase Successful"));

			device.setConsoleText(timeStamp("Programming Flash ..."));
			LOGGER.log(Level.FINE, timeStamp("Programming Flash ..."));
			device.setConsoleText(timeStamp("Failure Hint: Confirm Hex Offset"));
			writeCommand.executeChain();
			device.setConsoleText(timeStamp("Flashed Programmed"));
			LOGGER.log(Level.FINE, timeStamp("Flashed Programmed"));

			// Exact, case-sensitive match; any value other than "Enabled" skips the EEPROM write.
			if (((UBootModel) device).ubootPojo.getProgramEEData().compareTo("Enabled") == 0) {
				device.setConsoleText(timeStamp("Programming EEData ..."));
				LOGGER.log(Level.FINE, timeStamp("Programming EEData ..."));
				writeCommandEE.executeChain();
				device.setConsoleText(timeStamp("EEData Programmed"));
				LOGGER.log(Level.FINE, timeStamp("EEData Programmed"));
			}

			// Same exact "Enabled" match decides whether configuration words are written.
			if (((UBootModel) device).ubootPojo.getProgramConfigurationWords().compareTo("Enabled") == 0) {
				device.setConsoleText(timeStamp("Programming Configuration Words ..."));
				LOGGER.log(Level.FINE, timeStamp("Programming Configuration Words ..."));
				writeCommandConfig.executeChain();
				device.setConsoleText(timeStamp("Configuration Words Programmed"));
				LOGGER.log(Level.FINE, timeStamp("Configuration Words Programmed"));
			}

			device.setConsoleText(timeStamp("Retrieving Checksum ..."));
			LOGGER.log(Level.FINE, timeStamp("Retrieving Checksum ..."));
			device.setConsoleText(timeStamp("Failure Hint: Check Build Properties"));
			// The checksum must pass before the reset step runs; a mismatch surfaces as a chain
			// failure.
			checksumCommand.executeChain();
			device.setConsoleText(timeStamp("Checksum Matched"));
			LOGGER.log(Level.FINE, timeStamp("Checksum Matched"));

			device.setConsoleText(timeStamp("Resetting Device"));
			LOGGER.log(Level.FINE, timeStamp("Resetting Device"));
			resetCommand.executeChain();
			device.setConsoleText(timeStamp("Device Reset"));
			LOGGER.log(Level.FINE, timeStamp("Device Reset"));

			device.setConsoleText(timeStamp("FULL Bootloader SUCCESSFUL"));
			device.setConsoleText(timeStamp("Device: " + device.getDeviceName() + " Bootloading Successful"));
			LOGGER.log(Level.FINE, timeStamp("Device: " + device.getDeviceName() + " Bootloading Successful"));
		} catch (TransactionFailureException ex) {
			device.setConsoleText(timeStamp(ex.whatException));
			LOGGER.log(Level.SEVERE, "Chain Exception Thrown: " + ex.whatException, ex);
		}
	}

	@Override
	public void setDataModel(UBootModel model) {
		// device is the inherited field that every other method here reads.
		this.device = model;
	}

	@Override
	public UBootModel getDataModel() {
		return device;
	}

	/**
	 * ACommandBase pointer to read version, allows access to chainCommand
	 * (protected)
	 */
	protected ACommandBase readVersionCommand;

	/**
	 * ACommandBase pointer to erase device, allows access to chainCommand
	 * (protected)
	 */
	protected ACommandBase eraseDeviceCommand;

	/**
	 * ACommandBase pointer to checksum, allows access to chainCommand
	 * (protected)
	 */
	protected ACommandBase checksumCommand;

	/**
	 * ACommandBase pointer to reset command, allows access to chainCommand
	 * (protected)
	 */
	protected ACommandBase resetCommand;

	/**
	 * ACommandBase pointer to flash write command, allows access to chainCommand
	 * (protected)
	 */
	protected ACommandBase writeCommand;

	/**
	 * ACommandBase pointer to ee write command, allows access to chainCommand
	 * (protected)
	 */
	protected ACommandBase writeCommandEE;

	/**
	 * ACommandBase pointer to config write command, allows access to chainCommand
	 * (protected)
	 */
	protected ACommandBase writeCommandConfig;

}
