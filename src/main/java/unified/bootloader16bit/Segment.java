package unified.bootloader16bit;

import java.util.List;

/**
 * A continuous range of program-counter addresses of the image.
 */
public interface Segment {
    /** @return the word addresses of the segment, two PC units apart */
    List<Integer> getAddresses();

    int getExclusiveEnd();

    int getInclusiveStart();

    /** @return the length of the segment in bytes */
    int getLength();
}
