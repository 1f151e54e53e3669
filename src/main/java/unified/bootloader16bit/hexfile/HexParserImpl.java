/*
 * Reads an Intel-hex-style file line by line and checks each line as a HexRecord. Data records go
 * into a map from program-counter address to 32-bit word. Extended linear address records set the
 * upper 16 bits of the byte address for the data records that follow. After an end-of-file record,
 * every later line is skipped without being checked. The map, the address and the end flag are
 * instance state that parse clears first. The same map object is returned each time, so a map
 * returned earlier is emptied by the next parse, and one instance must not run two parses at once.
 */
package unified.bootloader16bit.hexfile;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

public class HexParserImpl implements HexParser
{
    private final Map<Integer, Integer> memory = new HashMap<>();
    private int extendedLinearAddress;
    private boolean endOfFile = false;

    private static final int BYTES_PER_PC_UNIT = 2;
    private static final int BLANK_INSTRUCTION_UPPER_WORD = 0x00FF;

    public Map<Integer,Integer> getMemory()
    {
        return memory;
    }

    public HexParserImpl()
    {
        reset();
    }

    private void reset()
    {
        memory.clear();
        extendedLinearAddress = 0;
        endOfFile = false;
    }

    /**
     * Records after end-of-file are ignored without validation, and segment and start-address
     * records are parsed but have no effect.
     */
    protected void parseRecord(String recordString) throws InvalidRecordException
    {
        if (endOfFile) {
            return;
        }

        HexRecord hexRecord = HexRecord.create(recordString);

        switch (hexRecord.getType())
        {
            case DATA:
                processDataRecord(hexRecord);
                break;
            case EXTENDED_LINEAR_ADDRESS:
                processExtendedLinearAddressRecord(hexRecord);
                break;
            case END_OF_FILE:
                endOfFile = true;
                break;
            default:
                break;
        }
    }

    /**
     * For example, with extended linear address 0x0001 and record address 0x0010, the byte address
     * 0x10010 becomes PC address 0x8008.
     */
    private void processDataRecord(HexRecord hexRecord)
    {
        ByteBuffer data = ByteBuffer.wrap(hexRecord.getData());
        data.order(ByteOrder.LITTLE_ENDIAN);

        // Byte address (upper 16 bits from the extended linear address) converted to a PC address
        int pcAddress = (hexRecord.getAddress() + extendedLinearAddress * 65536) / BYTES_PER_PC_UNIT;
        while (data.hasRemaining()) {
            int dataChunk;
            if (data.remaining() >= 4) { // Instruction Word
                // Four bytes read little-endian form one word, so bytes 01 02 03 04 give
                // 0x04030201.
                dataChunk = data.getInt();
            } else { // Config Words
                // A trailing 16-bit word such as bytes FE FF becomes 0xFFFE, then 0x00FFFFFE once
                // the blank upper word is added.
                dataChunk = (BLANK_INSTRUCTION_UPPER_WORD << 16) + removeSignExtension(data.getShort());
            }

            memory.put(pcAddress, dataChunk);
            // Each stored word spans four bytes, which is two PC units, so consecutive keys step
            // by two.
            pcAddress += BYTES_PER_PC_UNIT;
        }
    }

    private void processExtendedLinearAddressRecord(HexRecord hexRecord)
    {
        ByteBuffer data = ByteBuffer.wrap(hexRecord.getData());
        // The upper address is read big-endian from the first two data bytes, unlike the
        // little-endian data words.
        extendedLinearAddress = data.getShort();
    }

    @Override
    public Map<Integer,Integer> parse(Path file) throws IOException, InvalidRecordException
    {
        reset();

        // try-with-resources closes the file whether parsing finishes or a record throws.
        try (Stream<String> fileLines = Files.lines(file)) {
            Iterator<String> iterator = fileLines.iterator();
            while (iterator.hasNext()) {
                parseRecord(iterator.next());
            }
            return getMemory();
        }
    }

    // Converts 0xFFFE to 0x0000FFFE
    private int removeSignExtension(short data)
    {
        return data & 0xFFFF;
    }
}
