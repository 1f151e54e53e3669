/*
 * Declares the PEAK LIN operations that PLinFrameTransceiver calls. Each method has the same
 * parameters as one native PLinApi method. A different implementation, such as a test double, can
 * be injected through the transceiver's three-argument constructor.
 */
package unified.bootloader16bit.phy.lin.plin;

/**
 * Used to implement convenience methods on top of the base PLinApi interface.
 * 
 */
public interface DLLWrapper {

  public String getJniDllVersion();

  public String getDllLogString();

  public int getDllLogSize();

  public TLINError getLastError();

  public TLINError deregisterFrameId(byte hClient, int hHardware, byte fromId);

  public TLINError deregisterAllFrameIds(byte hClient, int hHardware);

  public void printCurrentFilter(byte hClient, int hHardware);

  public TLINHardwareStatus getStatus(int hHardware);

  public TLINVersion getVersion();

  public int[] getHardwareHandles();

  /**
   * Returns a boxed Byte because the transceiver treats null as a failed registration and raises a
   * connection error.
   */
  public Byte registerClient(String sAppName);

  public TLINError removeClient(byte hClient);

  public TLINError connectClient(byte hClient, int hHardware);

  public TLINError initializeHardware(byte hClient, int hHardware, TLINHardwareMode Mode, int wBaudrate);

  public TLINError disconnectClient(byte hClient, int hHardware);

  public TLINError write(byte hClient, int hHardware, TLINMsg msg);

  public TLINRcvMsg read(byte hClient);

  public TLINError registerFrameId(byte hClient, int hHardware, byte FromId, byte ToId);

}
