/*
 * Checked exception for self verification failures, with three preset messages; the no-argument
 * constructor uses the generic failure text.
 */
package unified.bootloader16bit;

class SelfVerificationException extends Exception
{
	public static final String NOT_SUPPORTED = "Self verification is not supported.";
	public static final String VERIFY_FAILED = "Self verification failed due to boot loader rejecting the application image.";
	public static final String UNKNOWN = "Self verification failed.";

	public SelfVerificationException()
	{
		this(UNKNOWN);
	}

	/**
	 * Takes one of the preset constants or any other text as the message.
	 */
	public SelfVerificationException(String message)
	{
		super(message);
	}
}
