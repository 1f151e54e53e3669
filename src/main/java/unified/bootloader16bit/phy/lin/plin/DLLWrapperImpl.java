/*
 * Forwards every DLLWrapper call unchanged to a single PLinApi instance and returns its result,
 * adding no checks, caching or conversions. The transceiver's one-argument constructor builds this
 * implementation.
 */
package unified.bootloader16bit.phy.lin.plin;

/**
 * Used to implement convenience methods on top of the base PLinApi interface.
 * 
 */
public class DLLWrapperImpl implements DLLWrapper {

  private final PLinApi plinApi;

  public DLLWrapperImpl() {
    // Creating the PLinApi runs its static initializer on first use. That initializer loads the
    // PLinApi and ubhapeaklin DLLs from the lib folder under the working directory, so
    // constructing this wrapper throws if they cannot be loaded.
    plinApi = new PLinApi();
  }

  @Override
  public String getJniDllVersion() {
    return plinApi.getJniDllVersion();
  }

  @Override
  public String getDllLogString() {
    return plinApi.getDllLogString();
  }

  @Override
  public int getDllLogSize() {
    return plinApi.getDllLogSize();
  }

  @Override
  public TLINError getLastError() {
    return plinApi.getLastError();
  }

  @Override
  public TLINError deregisterFrameId(byte hClient, int hHardware, byte FromId) {
    return plinApi.deregisterFrameId(hClient, hHardware, FromId);
  }

  @Override
  public TLINError deregisterAllFrameIds(byte hClient, int hHardware) {
    return plinApi.deregisterAllFrameIds(hClient, hHardware);
  }

  @Override
  public void printCurrentFilter(byte hClient, int hHardware) {
    plinApi.printCurrentFilter(hClient, hHardware);
  }

  @Override
  public TLINHardwareStatus getStatus(int hHardware) {
    return plinApi.getStatus(hHardware);
  }

  @Override
  public TLINVersion getVersion() {
    return plinApi.getVersion();
  }

  @Override
  public int[] getHardwareHandles() {
    return plinApi.getHardwareHandles();
  }

  /**
   * Passes through a possibly null Byte, which PLinFrameTransceiver.open turns into a connection
   * failure.
   */
  @Override
  public Byte registerClient(String sAppName) {
    return plinApi.registerClient(sAppName);
  }

  @Override
  public TLINError removeClient(byte hClient) {
    return plinApi.removeClient(hClient);
  }

  @Override
  public TLINError connectClient(byte hClient, int hHardware) {
    return plinApi.connectClient(hClient, hHardware);
  }

  @Override
  public TLINError initializeHardware(byte hClient, int hHardware, TLINHardwareMode Mode, int wBaudrate) {
    return plinApi.initializeHardware(hClient, hHardware, Mode, wBaudrate);
  }

  @Override
  public TLINError disconnectClient(byte hClient, int hHardware) {
    return plinApi.disconnectClient(hClient, hHardware);
  }

  @Override
  public TLINError write(byte hClient, int hHardware, TLINMsg msg) {
    return plinApi.write(hClient, hHardware, msg);
  }

  /**
   * Returns whatever the native read gives; the transceiver checks it for null and for a non-empty
   * error list before using its data.
   */
  @Override
  public TLINRcvMsg read(byte hClient) {
    return plinApi.read(hClient);
  }

  @Override
  public TLINError registerFrameId(byte hClient, int hHardware, byte FromId, byte ToId) {
    return plinApi.registerFrameId(hClient, hHardware, FromId, ToId);
  }

}
