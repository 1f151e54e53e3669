/*
 * Immutable holder for one LIN frame: protocol ID, data length, direction, checksum type, payload
 * and checksum, all fixed by the constructor.
 */
package unified.bootloader16bit.phy.lin.plin;

public class TLINMsg {

    /** ID of the LIN message. */
    public final byte pid;

    /** Length of the LIN message data. */
    public final byte length;

    /** direction of the LIN frame flow. */
    public final TLINDirection direction;

    /** Checksum type of the LIN message. */
    public final TLINChecksumType checksumType;

    /** Data array of the LIN message. */
    public final byte[] data;

    /** Checksum of the LIN message. */
    public final byte checksum;

    public TLINMsg(byte pid, byte length, TLINDirection direction,
            TLINChecksumType checksumType, byte[] data, byte checksum) {

        this.pid = pid;
        this.length = length;
        this.direction = direction;
        this.checksumType = checksumType;
        // The array is stored by reference, not copied, so later changes by the caller show
        // through data.
        this.data = data;
        this.checksum = checksum;
    }
}
