/*
 * Parses a typed I2C address: one or two hex digits with an optional 0x prefix, accepted only
 * within 0x08–0x77 (8–119).
 */
package unified.bootloader16bit.phy.i2c;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Verification of I2C address format.
 * 
 */
class I2CAddressFormat {
    
    private I2CAddressFormat() {}
    
    public static Optional<Integer> getAddress(String address) {
        String addressString = "(0x)?(?<value>[0-9a-fA-F]{1,2})";
        Pattern pattern = Pattern.compile(addressString);
        Matcher matcher = pattern.matcher(address.trim());
        // matches() requires the whole trimmed text to fit the pattern, so "0x1FF" gives empty. "
        // 0x50 " gives 80, while "7F" parses to 127 and is rejected as out of range.
        if (matcher.matches()) {
            String value = matcher.group("value");
            Integer i2cAddress = Integer.parseInt(value, 16);
            return (isValidAddress(i2cAddress)) ? Optional.of(i2cAddress) : Optional.empty();
        } else {
            return Optional.empty();
        }
    }
    
    static boolean isValidAddress(Integer address) {
        return address >= 0x08
                && address <= 0x77;
    }
    
    static boolean isNumber(String address) {
        // Unlike getAddress, this accepts any number of hex digits and applies no range check.
        return address.trim().matches("(0x)?[0-9a-fA-F]+");
    }
}
