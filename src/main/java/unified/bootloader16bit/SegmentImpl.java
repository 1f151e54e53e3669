package unified.bootloader16bit;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * SegmentImpl defines a segment of the image that is continuous (such that the
 * microprocessor can optimize access to the region).
 */
public class SegmentImpl implements Segment {

    private final Integer inclusiveStart;
    private final Integer exclusiveEnd;
    private static final int WORD_SIZE = 4;

    /**
     * Construct a segment inclusive of the start address and exclusive of the
     * end address. In other words, the end address is the address that would
     * follow the last word of the segment.
     *
     * @param startWordAddress inclusive start address for the segment
     * @param endWordAddress exclusive end address for the segment
     */
    SegmentImpl(Integer startWordAddress, Integer endWordAddress) {
        this.inclusiveStart = startWordAddress;
        this.exclusiveEnd = endWordAddress;
    }

    @Override
    public List<Integer> getAddresses() {
        return IntStream.range(inclusiveStart, exclusiveEnd)
                .boxed()
                .filter(SegmentImpl::isEven)
                .collect(Collectors.toList());
    }

    private static boolean isEven(Integer integer) {
        return integer % 2 == 0;
    }

    @Override
    public int getExclusiveEnd() {
        return exclusiveEnd;
    }

    @Override
    public int getInclusiveStart() {
        return inclusiveStart;
    }

    @Override
    public int getLength() {
        int units = exclusiveEnd - inclusiveStart;
        return (units / BootProtocol.PC_UNITS_PER_WORD) * WORD_SIZE;
    }

}
