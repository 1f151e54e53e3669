/*
 * Signals a malformed hex record, keeping the offending line and the reason text separately and
 * also joining them into the detail message.
 */
package unified.bootloader16bit.hexfile;

import unified.bootloader16bit.DetailedException;

public class InvalidRecordException extends DetailedException
{
    private final String recordString;
    private final String source;

    public InvalidRecordException(String recordString, String source)
    {
        // For example, the detail becomes "The checksum for the record was invalid.
        // [:00000001FE]".
        super("Error reading hex file.", source + " [" + recordString + "]");

        this.recordString = recordString;
        this.source = source;
    }

    InvalidRecordException(InvalidRecordException ex)
    {
        this(ex.getRecordString(), ex.getSource());
    }

    public String getRecordString() {
        return recordString;
    }

    public String getSource() {
        return source;
    }
}
