/*
 * Runs a manual end-to-end check of the LIN stack against real PEAK hardware. It opens the first
 * listed PLIN channel at 9600 baud, sends one request through TransportProtocol on frame IDs 0x05
 * and 0x06, waits for a reply and logs its fields. Transceiver console output is routed to this
 * class's logger through an inner Console16bit. The channel is closed in a finally block, so the
 * client is released even when sending or parsing throws.
 */
package unified.bootloader16bit.phy.lin.plin;

import console16bit.Console16bit;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import unified.bootloader16bit.phy.lin.Message;
import unified.bootloader16bit.phy.lin.TransportProtocol;

/**
 * Entry point into the bootloader LIB portion of the UBHA.
 * 
 */
public class LibMain {

  final private static Logger LOGGER = Logger.getLogger(LibMain.class.getName());

  public static void main(String[] args) throws InterruptedException {
    LibMain libMain = new LibMain();
    libMain.run();
  }

  private void run() throws InterruptedException {
    transportProtocolIntegerationTest();
  }

  private void transportProtocolIntegerationTest() throws InterruptedException {
    final Console16bit console = new MyConsole16();
    final PLinFrameTransceiver lin = new PLinFrameTransceiver(console);
    
    final byte[] getVersionCommand = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
    final byte nodeAddress = 0x03;
    final byte serviceId = (byte) 0xC9;
    final byte requestFrameId = 0x05;       //Random frame IDs for the test
    final byte responseFrameId = 0x06;
    
    // Takes the first channel from getIds, whose order follows the handles reported by the driver.
    // With no hardware, get(0) throws before the try block is entered, so close is not reached.
    lin.open(lin.getIds().get(0), 9600);
    try {
      TransportProtocol transport = new TransportProtocol(lin, requestFrameId, responseFrameId);

      Message message = new Message(nodeAddress, serviceId, getVersionCommand);
      final boolean status = transport.sendRequest(message);
      LOGGER.log(Level.INFO, "Request status: {0}", status);
      // The pause comes before polling starts. getResponse then polls until one second passes
      // without a new frame, restarting that window each time a frame arrives.
      Thread.sleep(200);
      final Optional<Message> response = transport.getResponse();
      if (response.isPresent()) {
        LOGGER.log(Level.INFO, "Response received: {0}", Arrays.toString(response.get().getData()));
          printReadVersionInfo(response.get().getData());
      } else {
        LOGGER.log(Level.INFO, "No response.");
      }
    } finally {
      lin.close();
    }
  }
  
    //Just a method to test the correctness of the response.
  private void printReadVersionInfo(byte[] responseArray) {
        // Reads fixed little-endian fields in order: a 1-byte command, a 2-byte length, two 4-byte
        // words, then 2-byte fields with the reserved pairs skipped, 25 bytes in all. A shorter
        // response makes a get call throw BufferUnderflowException.
        final ByteBuffer response = ByteBuffer.wrap(responseArray);
        response.order(ByteOrder.LITTLE_ENDIAN);

        final int command = Byte.toUnsignedInt(response.get());
        // The unsigned conversion keeps 16-bit fields positive: bytes 0x00 0x80 read little-endian
        // give 0x8000 = 32768 rather than -32768. The 4-byte fields stay signed ints.
        final int length = Short.toUnsignedInt(response.getShort());
        final int unlock = response.getInt();
        final int address = response.getInt();
        final int bootVersion = Short.toUnsignedInt(response.getShort());
        final int maxPacketSize = Short.toUnsignedInt(response.getShort());
        response.getShort();  // Skip the 2 reserved bytes
        final int deviceId = Short.toUnsignedInt(response.getShort());
        response.getShort();  // Skip the 2 reserved bytes
        final int erasePage = Short.toUnsignedInt(response.getShort());
        final int minWriteSize = Short.toUnsignedInt(response.getShort());

        LOGGER.log(Level.INFO, "Command: {0}", toHexString(command));
        LOGGER.log(Level.INFO, "Length: {0}", toHexString(length));
        LOGGER.log(Level.INFO, "Unlock: {0}", toHexString(unlock));
        LOGGER.log(Level.INFO, "Address: {0}", toHexString(address));
        LOGGER.log(Level.INFO, "Boot version: {0}", toHexString(bootVersion));
        LOGGER.log(Level.INFO, "Max Packet Size: {0}", toHexString(maxPacketSize));
        LOGGER.log(Level.INFO, "Device id: {0}", toHexString(deviceId));
        LOGGER.log(Level.INFO, "Erase page size: {0}", toHexString(erasePage));
        LOGGER.log(Level.INFO, "Minimum write size: {0}", toHexString(minWriteSize));
    }
  
  
  class MyConsole16 implements Console16bit {

    /**
     * Always logs at INFO, whatever level the caller passes, and prints that level as text before
     * the message.
     */
    @Override
    public void addConsoleText(Level logLevel, String consoleText) {
      LOGGER.log(Level.INFO, "{0}: {1}", new Object[]{logLevel, consoleText});
    }

    @Override
    public void addConsoleText(Level logLevel, ArrayList<String> consoleText) {
      consoleText.forEach((text) -> {
        addConsoleText(logLevel, text);
      });
    }

    @Override
    public void addConsoleText(String consoleText) {
      addConsoleText(Level.INFO, consoleText);
    }

    @Override
    public void addConsoleText(ArrayList<String> consoleText) {
      consoleText.forEach((text) -> {
        addConsoleText(text);
      });
    }

    @Override
    public void displayConsole() {
      LOGGER.log(Level.INFO, "Console Displayed");
    }

  }
  
  // Formats a value as an upper-case hex string with a 0x prefix
  static String toHexString(int value) {
      // Integer.toHexString prints the two's-complement form, so a negative int such as -1 shows
      // as 0xFFFFFFFF.
      return "0x" + Integer.toHexString(value).toUpperCase();
  }
}
