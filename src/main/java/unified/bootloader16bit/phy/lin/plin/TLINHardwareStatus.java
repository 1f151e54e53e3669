/*
 * Immutable snapshot of the LIN hardware status, built from raw integers. The mode and state codes
 * are turned into enums once, at construction, and the three counters are stored unchanged.
 */
package unified.bootloader16bit.phy.lin.plin;

public class TLINHardwareStatus {

    /** Last read mode of the LIN hardware. */
    public final TLINHardwareMode mode;

    /** Last read status of the LIN hardware. */
    public final TLINHardwareState state;

    /** Free places in the send queue. */
    public final int freeOnSendQueue;

    /** Free places in the schedule table. */
    public final int freeOnSchedulePool;

    /** Counter of receive queue overruns. */
    public final int receiveBufferOverrun;

    public TLINHardwareStatus(int mode, int state, int freeOnSendQueue, int freeOnSchedulePool,
            int receiveBufferOverrun) {

        this.mode = TLINHardwareMode.get(mode);
        // An unrecognised state code becomes INVALID_CODE with a SEVERE log entry, so construction
        // never fails on a bad state value.
        this.state = TLINHardwareState.get(state);
        this.freeOnSendQueue = freeOnSendQueue;
        this.freeOnSchedulePool = freeOnSchedulePool;
        this.receiveBufferOverrun = receiveBufferOverrun;
    }

}
