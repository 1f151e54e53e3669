package unified.bootloader16bit.phy.lin.plin;

import console16bit.Console16bit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.stream.Collectors;

import unified.bootloader16bit.SleepProvider;
import unified.bootloader16bit.SleepProviderImpl;
import unified.bootloader16bit.phy.lin.ChecksumType;
import unified.bootloader16bit.phy.lin.FrameTransceiver;
import unified.bootloader16bit.phy.lin.Pid;

/**
 * Implements the LIN frame transceiver class using the PLinAPI.
 *
 */
public class PLinFrameTransceiver implements FrameTransceiver {

  private final Console16bit console;
  private DLLWrapper dll;                 // The DLL wrapper abstracts the native interface methods
  private Byte hClient;                   // Handler for the client in control of the LIN communication
  private Integer hHardware;              // Handler for the LIN hardware device connected

  private boolean isOpen;                 // Ensure the hardware is open before sending write requests and reads
  private final SleepProvider sleepProvider;

  private final List<Integer> registeredIds = new ArrayList<>();

  // Interface configs and strings
  private static final long FRAME_DELAY_TIME_MS = 20;              // Delay time inserted to insure LIN frames are sent out correctly
  private static final String HARDWARE_CONNECTION_ISSUE = "There was an error trying to connect to the requested device.";
  private static final String CLIENT_NAME = "UBHA";

  // Checksum interface translation (from this library => to the PEAK LIN library interface)
  private static final Map<ChecksumType, TLINChecksumType> checksumConverter = new EnumMap<>(ChecksumType.class);

  static {
    checksumConverter.put(ChecksumType.CLASSIC, TLINChecksumType.CLASSIC);
    checksumConverter.put(ChecksumType.ENHANCED, TLINChecksumType.ENHANCED);
  }

  /**
   * Class used by the private functions to give information on issues with the hardware.
   */
  private class HardwareConnectionIssue extends Exception {

    public HardwareConnectionIssue(String errorMessage) {
      super(errorMessage);
    }
  }

  public PLinFrameTransceiver(Console16bit console) {
    this(console, new DLLWrapperImpl(), new SleepProviderImpl());
  }

  /**
   * Primary constructor intended for testing to inject a predefined DLLWrapper.
   *
   * @param console - Logging interface that allows printing to the console in the main GUI.
   * @param dll
   * @param sleepProvider
   */
  public PLinFrameTransceiver(Console16bit console, DLLWrapper dll, SleepProvider sleepProvider) {
    this.dll = Objects.requireNonNull(dll);
    this.console = Objects.requireNonNull(console);
    this.sleepProvider = sleepProvider;
    this.isOpen = false;
  }

  /**
   * Registers the UBHA as a client of any LIN hardware devices connected.
   *
   * @return the handler assigned to the UBHA for LIN communications
   */
  private Byte registerClient() throws HardwareConnectionIssue {
    return Optional.ofNullable(dll.registerClient(CLIENT_NAME))
            .orElseThrow(() -> new HardwareConnectionIssue("Unable to register client: UBHA"));
  }

  /**
   * Maps the Peak LIN loop number handler to the requested LIN channel id.
   *
   * Example mapping:
   * 1 => PLIN1
   *
   * @return
   */
  private Integer getHardwareHandle(String id) throws HardwareConnectionIssue {
    return Optional.ofNullable(getHandleMapping().get(id))
            .orElseThrow(() -> new HardwareConnectionIssue("Unable to find specified hardware: " + id));
  }

  /**
   * Connects the registered client to the selected hardware device.
   */
  private void connectClient() throws HardwareConnectionIssue {
    TLINError error = dll.connectClient(hClient, hHardware);
    if (!error.equals(TLINError.ERR_OK)) {
      throw new HardwareConnectionIssue("Unable to connect client to hardware: " + error.name());
    }
  }

  /**
   * Sets the initial configuration of the hardware and informs the device that it should be used as the LIN master.
   *
   * @param baud
   */
  private void initializeHardware(int baud) throws HardwareConnectionIssue {
    TLINError error = dll.initializeHardware(hClient, hHardware, TLINHardwareMode.MASTER, baud);
    if (!error.equals(TLINError.ERR_OK)) {
      throw new HardwareConnectionIssue("Unable to initialize hardware: " + error.name());
    }
  }

  @Override
  public boolean open(String id, int baud) {
    if (isOpen) {
      console.addConsoleText(Level.SEVERE, "Device is already open.  Must close existing connection before opening a new connection.");
      return false;
    }

    try {
      hHardware = getHardwareHandle(id);
      hClient = registerClient();
      connectClient();
      initializeHardware(baud);
      isOpen = true;
    } catch (HardwareConnectionIssue exception) {
      console.addConsoleText(Level.SEVERE, HARDWARE_CONNECTION_ISSUE);
      console.addConsoleText(Level.SEVERE, exception.getMessage());
      isOpen = false;
      if (hClient != null) {
        dll.disconnectClient(hClient, hHardware);
        dll.removeClient(hClient);
        hClient = null;
      }
    }

    return isOpen;
  }

  @Override
  public void close() {
    if (isOpen) {
      dll.deregisterAllFrameIds(hClient, hHardware);
      dll.disconnectClient(hClient, hHardware);
      dll.removeClient(hClient);
      hClient = null;
      registeredIds.clear();
      isOpen = false;
    }
  }

  @Override
  public boolean write(int id, byte[] data, ChecksumType checksumType) {
    if (!isOpen) {
      return false;
    }

    return sendRequest(id, data, checksumType, TLINDirection.PUBLISHER);
  }

  /**
   * Used by the write and read methods to send out LIN frame requests and receive responses if a subscriber.
   *
   * @param id
   * @param data
   * @param checksumType
   * @param direction - publisher for write
   */
  private boolean sendRequest(int id, byte[] data, ChecksumType checksumType, TLINDirection direction) {
    TLINMsg message = new TLINMsg(Pid.get((byte) id), (byte) data.length, direction, checksumConverter.get(checksumType), data, (byte) 0);
    TLINError error = dll.write(hClient, hHardware, message);

    if (!error.equals(TLINError.ERR_OK)) {
      console.addConsoleText(Level.SEVERE, "Device write failed: " + error.name());
      return false;
    }

    // Insert a small delay to allow the request to be sent
    sleepProvider.sleep(FRAME_DELAY_TIME_MS);
    return true;
  }

  /**
   * Register the LIN frame id with UBHA so that any bytes received on the LIN bus with the frame ID will trigger a 
   * new data slot to be added to the UBHA's receive buffer that the program can read.
   * 
   * @param id
   * @return
   */
  private boolean registerFrameId(int id) {
    if (registeredIds.contains(id)) {       // Don't register a frame id a second time
      return true;
    } else {
        if (dll.registerFrameId(hClient, hHardware, (byte) id, (byte) id).equals(TLINError.ERR_OK)) {
          registeredIds.add(id);
        }
    }

    return registeredIds.contains(id);
  }

  @Override
  public Optional<byte[]> read(int id, ChecksumType checksumType) {
    if (!isOpen) {
      return Optional.empty();
    } else if (!registerFrameId(id)) {      // Ensure we can receive all responses for the requested id
      return Optional.empty();
    } else if (!sendRequest(id, new byte[8], checksumType, TLINDirection.SUBSCRIBER)) {   // Request the matching id
      return Optional.empty();
    }

    TLINRcvMsg rxMessage = dll.read(hClient);
    if (rxMessage == null) {
      return Optional.empty();
    } else if(!rxMessage.errors.isEmpty()) {
      return Optional.empty();
    } else {
      return Optional.ofNullable(rxMessage.data);
    }
  }

  @Override
  public List<String> getIds() {
    final Map<String, Integer> handleMapping = getHandleMapping();
    final ArrayList<String> ids = new ArrayList<>();
    ids.addAll(handleMapping.keySet());  // ensures order is preserved (unlike toArray)

    return ids;
  }

  /**
   * Maps the Peak LIN loop number handler to the requested LIN channel id.
   *
   * Example mapping:
   *
   * PLIN1 => 1
   *
   * @return
   */
  private Map<String, Integer> getHandleMapping() {
    final List<Integer> handles = Arrays.stream(dll.getHardwareHandles())
            .boxed()
            .collect(Collectors.toList());

    final Map<String, Integer> handleMapping = new LinkedHashMap<>();  // ensures order is preserved (unlike HashMap)
    handles.forEach((handle) -> {
      handleMapping.put("PLIN" + handle, handle);
    });

    return handleMapping;
  }
}
