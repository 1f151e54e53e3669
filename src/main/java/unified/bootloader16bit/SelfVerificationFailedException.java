package unified.bootloader16bit;

class SelfVerificationFailedException extends DetailedException {

    public static final String NOT_SUPPORTED = "Self verification failed due to boot loader rejecting the application image.";

    public SelfVerificationFailedException() {
        super(NOT_SUPPORTED, "Self verification failed due to boot loader rejecting the application image."
                + " The bootloader has reported that the application image stored in the device is not valid to execute.");
    }

}
