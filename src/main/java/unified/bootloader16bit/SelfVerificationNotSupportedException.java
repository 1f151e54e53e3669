/*
 * Exception raised when self verification is unavailable; its details ask the user to disable that
 * option and retry.
 */
package unified.bootloader16bit;

class SelfVerificationNotSupportedException extends DetailedException {
    
    public static final String NOT_SUPPORTED = "Self verification is not supported.";
    
    public SelfVerificationNotSupportedException(){
        super(NOT_SUPPORTED, "Self verification is not supported. Please disable this option and try again.");
    }
    
}
