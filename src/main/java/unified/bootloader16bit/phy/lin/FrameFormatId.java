/*
 * Parses an id typed as hex, with or without a 0x prefix, and accepts it only within an inclusive
 * range; getId returns the value or empty, isValidString is its yes or no form, and isNumber
 * checks only the hex shape with no range. Controller uses it to check and prefix its id fields.
 */
package unified.bootloader16bit.phy.lin;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formatter/Checker for Frame IDs (PIDs, Node IDs, Service IDs)
 */
public class FrameFormatId {

    private final Integer upperLimit;
    private final Integer lowerLimit;

    FrameFormatId(int lowerLimit, int upperLimit) {
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
    }

    FrameFormatId(int upperLimit) {
        this(0, upperLimit);
    }

    public String getRangeString() {
        return "0x" + Integer.toHexString(lowerLimit).toUpperCase() + "-0x" + Integer.toHexString(upperLimit).toUpperCase();
    }

    public Optional<Integer> getId(String id) {
        Matcher matcher = ID_HEX_PATTERN.matcher(id.trim());
        if (matcher.matches()) {
            Integer value;
            try {
                // Up to eight digits pass the pattern, so values above 0x7FFFFFFF overflow
                // parseInt and come back as empty instead of throwing.
                value = Integer.parseInt(matcher.group("value"), 16);
            } catch (NumberFormatException e) {
                return Optional.empty();
            }
            if (value > upperLimit || value < lowerLimit) {
                return Optional.empty();
            }
            return Optional.of(value);
        } else {
            return Optional.empty();
        }
    }

    public boolean isValidString(String id) {
        return getId(id).isPresent();
    }

    public boolean isNumber(String id) {
        Matcher matcher = ID_HEX_NUMBER_PATTERN.matcher(id.trim());
        return matcher.matches();
    }

    private final static Pattern ID_HEX_PATTERN = Pattern.compile("(0x)?(?<value>[0-9a-fA-F]{1,8})");
    private final static Pattern ID_HEX_NUMBER_PATTERN = Pattern.compile("(0x)?[0-9a-fA-F]+");

}
