package unified.bootloader16bit;

/**
 * Makes the segments of a {@link SegmentedImage}.
 */
public interface SegmentFactory {
    Segment makeSegment(Integer inclusiveStart, Integer exclusiveEnd);
}
