package unified.bootloader16bit;

/**
 * Converts hexadecimal text, as a hex file holds it, into numbers.
 */
public class FromAscii {
    private FromAscii() {
    }

    /** @return the byte that two hex digits give, such as "FF" giving -1 */
    public static byte toByte(String hex) {
        return (byte) Integer.parseInt(hex, 16);
    }

    /** @return the unsigned value of four hex digits, such as "FFFE" giving 0xFFFE */
    public static long toInt16(String hex) {
        return Integer.parseInt(hex, 16) & 0xFFFF;
    }
}
