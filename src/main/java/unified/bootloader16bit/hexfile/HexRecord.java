/*
 * Checks one text record made of a colon and then character pairs: length, a four-character
 * address, type, data bytes and checksum. It exposes the record's type, address and decoded data
 * bytes. create runs the structural checks first, then the checksum, then decodes the type,
 * address and data. It throws InvalidRecordException with a fixed reason at the first failure.
 * getData returns the stored array itself.
 */
package unified.bootloader16bit.hexfile;

import java.util.Arrays;

import unified.bootloader16bit.FromAscii;

class HexRecord
{
    // Constants for record data layout
    private static final int DATA_FIRST_NIBBLE_OFFSET = 9;
    /**
     * Offsets count characters from the colon and are inclusive, hence the +1 when the lower
     * offset is passed as substring's exclusive end.
     */
    private static final int DATA_LENGTH_UPPER_NIBBLE_OFFSET = 1;
    private static final int DATA_LENGTH_LOWER_NIBBLE_OFFSET = 2;

    private static final int TYPE_UPPER_NIBBLE_OFFSET = 7;
    private static final int TYPE_LOWER_NIBBLE_OFFSET = 8;

    private static final int ADDRESS_UPPER_NIBBLE_OFFSET = 3;
    private static final int ADDRESS_LOWER_NIBBLE_OFFSET = 6;

    /**
     * A colon plus the length, address, type and checksum fields: 1+2+4+2+2 characters with no
     * data.
     */
    private static final int MINIMUM_RECORD_LENGTH = 11;

    enum Type {
        DATA(0x00),
        END_OF_FILE(0x01),
        EXTENDED_SEGMENT_ADDRESS(0x02),
        START_SEGMENT_ADDRESS(0x03),
        EXTENDED_LINEAR_ADDRESS(0x04),
        START_LINEAR_ADDRESS(0x05),
        INVALID_CODE(-1);

        private final int code;

        Type(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * A linear search over all constants; a code that matches none yields INVALID_CODE, which
         * parseType turns into an exception.
         */
        static Type getType(int code) {
            return Arrays.asList(values())
                    .stream()
                    .filter(type -> type.getCode() == code)
                    .findFirst()
                    .orElse(INVALID_CODE);
        }
    }

    private final Type type;
    private final int address;
    private final byte[] data;

    private HexRecord(Type type, int address, byte[] data) {
        this.type = type;
        this.address = address;
        this.data = data;
    }

    // Exception messages
    private static final String MISSING_START_OF_RECORD = "Record was missing the start of record marker.";
    private static final String RECORD_TOO_SHORT = "Record was too short to contain all required fields.";
    private static final String INVALID_RECORD_TYPE = "The record type specified was invalid.";
    private static final String INVALID_CHECKSUM = "The checksum for the record was invalid.";
    private static final String INVALID_RECORD_LENGTH = "The record length was invalid.";

    public static HexRecord create(String recordString) throws InvalidRecordException
    {
        // A null line is reported with an empty record string.
        if (recordString == null) {
            throw new InvalidRecordException("", MISSING_START_OF_RECORD);
        }
        if (recordString.length() < MINIMUM_RECORD_LENGTH) {
            throw new InvalidRecordException(recordString, RECORD_TOO_SHORT);
        }
        if (recordString.charAt(0) != ':') {
            throw new InvalidRecordException(recordString, MISSING_START_OF_RECORD);
        }
        // Every field is a character pair after the single colon, so a well-formed record always
        // has odd length.
        if (isEven(recordString.length())) {
            throw new InvalidRecordException(recordString, INVALID_RECORD_LENGTH);
        }
        // The checksum is checked before the type and length are decoded, so a corrupted type or
        // length field is reported as a checksum error.
        if (!isChecksumValid(recordString)) {
            throw new InvalidRecordException(recordString, INVALID_CHECKSUM);
        }
        return new HexRecord(parseType(recordString), parseAddress(recordString), parseData(recordString));
    }

    private static int parseAddress(String recordString)
    {
        return (int) FromAscii.toInt16(recordString.substring(ADDRESS_UPPER_NIBBLE_OFFSET, ADDRESS_LOWER_NIBBLE_OFFSET + 1));
    }

    private static HexRecord.Type parseType(String recordString) throws InvalidRecordException
    {
        HexRecord.Type type = HexRecord.Type.getType(FromAscii.toByte(recordString.substring(TYPE_UPPER_NIBBLE_OFFSET, TYPE_LOWER_NIBBLE_OFFSET + 1)));

        if (type.equals(HexRecord.Type.INVALID_CODE)) {
            throw new InvalidRecordException(recordString, INVALID_RECORD_TYPE);
        }

        return type;
    }

    private static byte[] parseData(String recordString) throws InvalidRecordException
    {
        final int nibblesPerByte = 2;
        int dataLength = Byte.toUnsignedInt(FromAscii.toByte(recordString.substring(DATA_LENGTH_UPPER_NIBBLE_OFFSET, DATA_LENGTH_LOWER_NIBBLE_OFFSET + 1)));

        // The declared length must match exactly; for example, 16 data bytes require 16*2+11 = 43
        // characters.
        if ((dataLength * nibblesPerByte + MINIMUM_RECORD_LENGTH) != recordString.length()) {
            throw new InvalidRecordException(recordString, INVALID_RECORD_LENGTH);
        }

        byte[] data = new byte[dataLength];

        int offset = DATA_FIRST_NIBBLE_OFFSET;
        // offset walks the data pairs from character 9, two characters per byte.
        for (int i = 0; i < dataLength; i++, offset += nibblesPerByte) {
            data[i] = FromAscii.toByte(recordString.substring(offset, offset + nibblesPerByte));
        }

        return data;
    }

    private static boolean isChecksumValid(String recordString)
    {
        // A byte accumulator, so the sum wraps modulo 256.
        byte checksum = 0;

        // Sums every pair after the colon, including the checksum itself. For example,
        // ":00000001FF" sums 00+00+00+01+FF = 0x100, which wraps to 0 and passes.
        for (int i = 1; i < recordString.length(); i += 2) {
            checksum += FromAscii.toByte(recordString.substring(i, i+2));
        }

        return checksum == 0;
    }

    byte[] getData()
    {
        return data;
    }

    int getAddress()
    {
        return address;
    }

    Type getType()
    {
        return type;
    }

    private static boolean isEven(int number)
    {
        return number % 2 == 0;
    }
}
