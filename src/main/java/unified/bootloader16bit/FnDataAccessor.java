package unified.bootloader16bit;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

/**
 * Gives the writer of the data words of a command: it puts each word as u32, in the order the
 * words were added.
 */
public class FnDataAccessor extends FnDefaultCommandVisitor<Consumer<ByteBuffer>> {
    @Override
    public Consumer<ByteBuffer> forData(final Command others, final int data) {
        final Consumer<ByteBuffer> earlierWords = others.accept(this);
        return bb -> {
            earlierWords.accept(bb);
            bb.putInt(data);
        };
    }

    @Override
    public Consumer<ByteBuffer> forBase() {
        return bb -> {
        };
    }
}
