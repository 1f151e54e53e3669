/*
 * Checks how SegmentedImageImpl groups the addresses of a memory image into segments. Addresses
 * two apart join one segment, and any wider gap starts a new one. Segments come out sorted by
 * start address even when the image's addresses are given out of order.
 */
package unified.bootloader16bit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SegmentedImageImplTest {

    /**
     * Only the keys matter here: every address maps to 0, and SegmentImpl::new is the factory the
     * image uses to build each segment.
     */
    private static List<Segment> segments(Integer... addresses) {
        Map<Integer, Integer> image = new HashMap<>();
        for (Integer address : addresses) {
            image.put(address, 0);
        }
        return new SegmentedImageImpl(image, SegmentImpl::new).makeSegments();
    }

    @Test
    void continuousWordsMakeOneSegment() {
        // The addresses go in unsorted, yet the one segment lists 0, 2, 4. It ends at 6, the last
        // address plus 2, and its length is (6 - 0) * 2 = 12.
        List<Segment> segments = segments(4, 0, 2);

        assertEquals(1, segments.size());
        assertEquals(List.of(0, 2, 4), segments.get(0).getAddresses());
        assertEquals(6, segments.get(0).getExclusiveEnd());
        assertEquals(12, segments.get(0).getLength());
    }

    @Test
    void gapsStartNewSegments() {
        List<Segment> segments = segments(0x100, 0x10, 0x12, 0x16);

        // 0x14 is absent, so 0x16 starts a new segment, and 0x100 is far past 0x18. Each length is
        // twice the span, so (0x14 - 0x10) * 2 = 8.
        assertEquals(List.of("10-14", "16-18", "100-102"), segments.stream()
                .map(s -> Integer.toHexString(s.getInclusiveStart()) + "-" + Integer.toHexString(s.getExclusiveEnd()))
                .collect(Collectors.toList()));
        assertEquals(List.of(8, 4, 4), segments.stream().map(Segment::getLength).collect(Collectors.toList()));
    }
}
