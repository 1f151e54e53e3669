/*
 * An immutable bitrate in bits per second. Instances compare equal by rate and print in bits,
 * kilobits or megabits per second, with two truncated decimals above 1000.
 */
package unified.bootloader16bit.phy;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Bitrate
{
    private final int bitrate;
    private static final String BITS_PER_SECOND = "bits/s";
    private static final String K_BITS_PER_SECOND = "kbits/s";
    private static final String M_BITS_PER_SECOND = "Mbits/s";

    public Bitrate(int bitrate)
    {
        this.bitrate = bitrate;
    }

    static String bitrateToString(int bitrate)
    {
        BigDecimal decimalBitrate = new BigDecimal(bitrate);

        // Negative and small values print as plain integers; for example, 500 gives "500 bits/s".
        if (bitrate < 1000)
        {
            return decimalBitrate.toString() + " " + Bitrate.BITS_PER_SECOND;
        }
        else if (bitrate < 1000000)
        {
            // Dividing by a power of ten always terminates, so the exact divide cannot throw; for
            // example, 115200 becomes 115.2 and prints "115.20 kbits/s".
            decimalBitrate = decimalBitrate.divide(new BigDecimal(1000));
            // FLOOR truncates rather than rounds, so 999999 prints "999.99 kbits/s" and not
            // 1000.00.
            return decimalBitrate.setScale(2, RoundingMode.FLOOR) + " " + Bitrate.K_BITS_PER_SECOND;
        }
        else
        {
            decimalBitrate = decimalBitrate.divide(new BigDecimal(1000000));
            // For example, 1500000 prints "1.50 Mbits/s".
            return decimalBitrate.setScale(2, RoundingMode.FLOOR) + " " + Bitrate.M_BITS_PER_SECOND;
        }

    }

    public int getRate()
    {
        return bitrate;
    }

    @Override
    public String toString()
    {
        return bitrateToString(bitrate);
    }

    @Override
    public boolean equals(Object object)
    {
        if (object == null)
        {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a Bitrate.
        if (object.getClass() != this.getClass())
        {
            return false;
        }
        return ((Bitrate) object).getRate() == bitrate;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Equal rates give equal hashes; for example, rate 9600 hashes to 203+9600 = 9803.
        hash = 29 * hash + this.bitrate;
        return hash;
    }
}
