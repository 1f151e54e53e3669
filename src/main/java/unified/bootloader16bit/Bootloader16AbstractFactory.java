package unified.bootloader16bit;

import java.util.Map;

import unified.bootloader16bit.hexfile.HexParser;
import unified.bootloader16bit.hexfile.HexParserImpl;

/**
 * Makes what a {@link BootProtocol} works with: the parser of the hex file and the segmented
 * image of the words to program.
 */
public class Bootloader16AbstractFactory {

    HexParser makeHexParser() {
        return new HexParserImpl();
    }

    /**
     * @param image program-counter address to word
     * @return the image cut into segments of continuous addresses
     */
    SegmentedImage makeSegmentedImage(final Map<Integer, Integer> image) {
        return new SegmentedImageImpl(image, SegmentImpl::new);
    }
}
