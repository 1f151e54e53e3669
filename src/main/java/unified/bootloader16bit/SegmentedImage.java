package unified.bootloader16bit;

import java.util.List;

/**
 * An image cut into segments of continuous addresses.
 */
public interface SegmentedImage {
    List<Segment> makeSegments();
}
