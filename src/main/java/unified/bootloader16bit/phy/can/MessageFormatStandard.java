package unified.bootloader16bit.phy.can;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class handles the MessageFormat for the can project.
 *
 * Handle validation and parsing of the MessageFormat's of the can protocol.
 */
public class MessageFormatStandard implements MessageFormat
{
	private Integer upperLimit;
	private Integer lowerLimit;
	
	/**
	 * Constructor for standard message format.
	 * Sets upper and lower limit for the message format
	 */
	MessageFormatStandard()
	{
		upperLimit = 0x7FF;
		lowerLimit = 0x0000;
	}

	@Override
	public String getDescription()
	{
		return "Standard ID (11-bit)";
	}

	@Override
	public String getRangeString()
	{
		return "0x" + Integer.toHexString(lowerLimit).toUpperCase() +
			   "-0x" + Integer.toHexString(upperLimit).toUpperCase();
	}

	@Override
	public String toString()
	{
		return this.getDescription();
	}

	@Override
	public Type getType()
	{
		return MessageFormat.Type.STANDARD;
	}

	@Override
	public Optional<Integer> getId(String id)
	{
		final String sidRegex = "(0x)?(?<value>[0-9a-fA-F]{1,8})";
		// Create pattern out of regular expression
		Pattern compile = Pattern.compile(sidRegex);
		Matcher matcher = compile.matcher(id.trim());

		// If no match found, format is not correct
		if (!matcher.matches())
		{
			return Optional.empty();
		}

		// Retrieve standardID
		Integer standardID;
		try
		{
			standardID =
				Integer.parseInt(matcher.group("value"), 16);
		}
		catch (NumberFormatException exception)
		{
			return Optional.empty();
		}

		// Check if standard id is within range
		if (standardID <= upperLimit)
		{
			return Optional.of(standardID);
		}

		return Optional.empty();
	}

	@Override
	public boolean isValidString(String id)
	{
		return getId(id).isPresent();
	}

	@Override
	public boolean isNumber(String id)
	{
		return id.trim().matches("(0x)?[0-9a-fA-F]+");
	}
}
