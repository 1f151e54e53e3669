/*
 * Splits an image's addresses into runs of consecutive words and builds one segment per run
 * through the factory. The constructor copies and sorts the map's keys once. makeSegments then
 * walks them, starting a segment wherever the previous address closed one and closing it wherever
 * the next address is not exactly one word step away.
 */
package unified.bootloader16bit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * SegmentedImageImpl implements SegmentedImage interface.
 */
public class SegmentedImageImpl implements SegmentedImage{

    private final ArrayList<Integer> addresses;
    private final SegmentFactory factory;
    
    /**
     * Constructs a SegmentedImageImpl from the image and segmentFactory.
     * @param image
     * @param segmentFactory 
     */
    public SegmentedImageImpl(Map<Integer, Integer> image, SegmentFactory segmentFactory) {
        addresses = new ArrayList<>(image.keySet());
        // Sorting is what lets the segment logic compare only neighbouring addresses; unsorted
        // keys would break runs apart.
        addresses.sort(Comparator.naturalOrder());
        this.factory = segmentFactory;
    }

    @Override
    public List<Segment> makeSegments() {
        Integer start = 0;
        Integer end = 0;
        List<Segment> segments = new ArrayList<>();
        // An empty image skips the loop and yields an empty list.
        for (int index = 0; index < addresses.size(); index++) {
            if (isStartOfSegment(index)) {
                start = addresses.get(index);
            }
            if (isEndOfSegment(index)) {
                // End is exclusive, one word step past the last address: with step w, addresses 0,
                // w, 2w, 10w give segments [0,3w) and [10w,11w).
                end = addresses.get(index) + BootProtocol.PC_UNITS_PER_WORD;
                segments.add(factory.makeSegment(start, end));
            }
        }
        return segments;
    }

    private boolean isStartOfSegment(Integer index) {
        if (index == 0) {
            return true;
        }
        return isEndOfSegment(index - 1);
    }

    private boolean isEndOfSegment(Integer index) {
        if (!isThereANext(index)) {
            return true;
        }
        // a next address isn't sequential so end a segment
        Integer current = addresses.get(index);
        Integer next = addresses.get(index + 1);
        return next - current != BootProtocol.PC_UNITS_PER_WORD;
    }

    private boolean isThereANext(Integer index) {
        return index + 1 < addresses.size();
    }

}
