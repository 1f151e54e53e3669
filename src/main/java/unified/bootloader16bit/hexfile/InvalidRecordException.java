/*
 * Signals a malformed hex record, keeping the offending line and the reason text separately and
 * also joining them into the detail message.
 */
package unified.bootloader16bit.hexfile;

import unified.bootloader16bit.DetailedException;

public class InvalidRecordException extends DetailedException
{
    private final String recordString;
    private final String reason;

    public InvalidRecordException(String recordString, String reason)
    {
        // For example, the detail becomes "The checksum for the record was invalid.
        // [:00000001FE]".
        super("Error reading hex file.", reason + " [" + recordString + "]");

        this.recordString = recordString;
        this.reason = reason;
    }

    InvalidRecordException(InvalidRecordException ex)
    {
        this(ex.getRecordString(), ex.getReason());
    }

    public String getRecordString() {
        return recordString;
    }

    public String getReason() {
        return reason;
    }
}
