/*
 * Decodes a LIN message error bit field into the list of error constants whose bits are set. Each
 * constant owns a single bit, from 0x01 up to 0x200. get tests every constant against the code and
 * collects the matches in declaration order, so one message can carry several errors at once.
 */
package unified.bootloader16bit.phy.lin.plin;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum TLINMsgErrors {

    /** Inconsistent Sync received (Bit 0 = 0x01) */
    INCONSISTENT_SYNC(0x01),

    /** Parity Bit 0 of the Id field is set incorrectly (Bit 1 = 0x02) */
    ID_PARITY_BIT0(0x02),

    /** Parity Bit 1 of the Id field is set incorrectly (Bit 2 = 0x04) */
    ID_PARITY_BIT1(0x04),

    /** The expected slave is not responding */
    SLAVE_NOT_RESPONDING(0x08),

    /** Time out while waiting for data byte */
    TIMEOUT(0x10),

    /** Checksum mismatch */
    CHECKSUM(0x20),

    /** LIN bus line short to ground during communication */
    GROUND_SHORT(0x40),

    /** LIN bus line short to Vbat during communication */
    VBAT_SHORT(0x80),

    /** Wrong slot delay during the communication */
    SLOT_DELAY(0x100),

    /** Other response error */
    OTHER_RESPONSE(0x200);

    private final int bitMask;

    /**
     * Constructs a TLINMsgErrors with the given bitMask
     * 
     * @param bitMask Bit Mask of the Error
     */
    private TLINMsgErrors(int bitMask) {
        this.bitMask = bitMask;
    }

    /**
     * Checks if the bit of this error is set in the given flags.
     *
     * @param code The code with multiple error flags
     *
     * @return A boolean indicating whether this error's bit is set.
     */
    private boolean isBitSetFromMask(int code) {
        // Requires every bit of the mask to be present; for these single-bit masks that means just
        // the one bit.
        return ((code & this.bitMask) == this.bitMask);
    }

    /**
     * Gets list of TLINMsgErrors.
     *
     * @param code the error flags
     *
     * @return a list of TLINMsgErrors enums given the mask error value.
     */
    public static List<TLINMsgErrors> get(int code) {

        // Example: code 0x28 yields [SLAVE_NOT_RESPONDING, CHECKSUM]. Code 0 yields an empty list.
        // Bits above 0x200 match no constant, so they are ignored rather than reported.
        return Arrays.asList(TLINMsgErrors.values()).stream()
                .filter(err -> err.isBitSetFromMask(code)).collect(Collectors.toList());
    }
}
