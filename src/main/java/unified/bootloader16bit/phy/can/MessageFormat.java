/*
 * Defines the 11-bit and 29-bit CAN identifier formats as two fixed instances that parse hex text
 * into an ID and check it against the format's upper limit. getId is the single parser, and
 * isValidString only asks whether it produced a value. isNumber checks the hex shape alone, with
 * no length or range limit.
 */
package unified.bootloader16bit.phy.can;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageFormat
{
    private final String description;
    private final String regex;
    private final Integer upperLimit;
    private final Type type;

    enum Type
    {
        STANDARD,
        EXTENDED
    }

    /**
     * Accepts an optional 0x prefix and one to eight hex digits; unlike STANDARD, it also accepts
     * one trailing x.
     */
    static final MessageFormat EXTENDED = new MessageFormat(
        "Extended ID (29-bit)", "(0x)?(?<value>[0-9a-fA-F]{1,8})[x]?", 0x1FFFFFFF, Type.EXTENDED);
    static final MessageFormat STANDARD = new MessageFormat(
        "Standard ID (11-bit)", "(0x)?(?<value>[0-9a-fA-F]{1,8})", 0x7FF, Type.STANDARD);

    private MessageFormat(String description, String regex, Integer upperLimit, Type type)
    {
        this.description = description;
        this.regex = regex;
        this.upperLimit = upperLimit;
        this.type = type;
    }

    public String getDescription()
    {
        return this.description;
    }

    public String getRangeString()
    {
        return "0x0-0x" + Integer.toHexString(upperLimit).toUpperCase();
    }

    public Optional<Integer> getId(String id)
    {
        Pattern pattern = Pattern.compile(regex);
        // The pattern is compiled on each call. matches must cover the whole trimmed string, so
        // surrounding spaces are ignored but any other extra text fails.
        Matcher matcher = pattern.matcher(id.trim());
        if(matcher.matches())
        {
            Integer value;
            try
            {
                // Eight hex digits can exceed int range: FFFFFFFF makes parseInt throw, and the
                // method returns empty instead of propagating the exception.
                value = Integer.parseInt(matcher.group("value"), 16);
            }
            catch(NumberFormatException e)
            {
                return Optional.empty();
            }
            // Values over the limit fall through to empty; for example, 0x800 is 2048, which is
            // above 0x7FF for the standard format.
            if(value <= upperLimit)
            {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }

    public boolean isValidString(String id)
    {
        return getId(id).isPresent();
    }

    public boolean isNumber(String id)
    {
        return id.trim().matches("(0x)?[0-9a-fA-F]+[x]?");
    }

    @Override
    public String toString()
    {
        return getDescription();
    }

    Type getType()
    {
        return type;
    }
}
