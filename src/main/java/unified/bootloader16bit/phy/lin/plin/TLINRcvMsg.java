/*
 * Immutable record of a received LIN message, built from the raw values read from the hardware.
 * The constructor turns the type, direction and checksum-type codes into enums. It also expands
 * the error bit field into a list of error constants and converts the timestamp bytes into a
 * BigInteger. All other fields are stored as given.
 */
package unified.bootloader16bit.phy.lin.plin;

import java.math.BigInteger;
import java.util.List;

/****
 * A received low-level LIN message.
 *
 */
public class TLINRcvMsg {

    /** Type of the LIN message. */
    public final TLINMsgType msgType;

    /** ID of the LIN message. */
    public final byte pid;

    /** Length of the LIN message data. */
    public final byte length;

    /** Direction of the LIN frame flow. */
    public final TLINDirection direction;

    /** Checksum type of the LIN message. */
    public final TLINChecksumType checksumType;

    /** Data array of the LIN message. */
    public final byte[] data;

    /** Checksum of the LIN message. */
    public final byte checksum;

    /**
     * Handle of the LIN hardware from which the message was received/sent.
     */
    public final int hHardware;

    /** Error code prepared as a diagnostic information. */
    public final List<TLINMsgErrors> errors;

    /** Time stamp of the message. */
    public final BigInteger timestamp;

    /****
     * Public constructor of a received low-level LIN message.
     *
     * @param msgTypeCode int code of the message type
     * @param pid ID of the LIN message
     * @param length length of the LIN message
     * @param directionCode message direction code
     * @param checksumTypeCode checksum type code
     * @param data data of the message
     * @param checksum checksum
     * @param errorFlags bit field of error flags
     * @param timestamp message time stamp
     * @param hHardware hardware handle
     */
    public TLINRcvMsg(int msgTypeCode, byte pid, byte length, int directionCode, int checksumTypeCode,
            byte[] data, byte checksum, int errorFlags, byte[] timestamp, int hHardware) {

        this.msgType = TLINMsgType.get(msgTypeCode);
        this.pid = pid;
        this.length = length;
        this.direction = TLINDirection.get(directionCode);
        this.checksumType = TLINChecksumType.get(checksumTypeCode);
        // Stored by reference; the caller's array is not copied.
        this.data = data;
        this.checksum = checksum;
        this.hHardware = hHardware;
        // An errorFlags value of 0 produces an empty list, so an error-free message has no
        // entries.
        this.errors = TLINMsgErrors.get(errorFlags);
        // The bytes are read as a big-endian two's-complement number, so a first byte of 0x80 or
        // above gives a negative value. An empty array throws NumberFormatException.
        this.timestamp = new BigInteger(timestamp);
    }
}
