/*
 * Exception for a bootloader rejecting the stored application image during self verification; the
 * constant summary is reused as the message's opening.
 */
package unified.bootloader16bit;

class SelfVerificationFailedException extends DetailedException {

    public static final String VERIFY_FAILED = "Self verification failed due to boot loader rejecting the application image.";

    public SelfVerificationFailedException() {
        super(VERIFY_FAILED, "Self verification failed due to boot loader rejecting the application image."
                + " The bootloader has reported that the application image stored in the device is not valid to execute.");
    }

}
