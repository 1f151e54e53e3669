package unified.bootloader16bit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

/**
 * A byte channel over a pair of streams whose read never blocks: it takes only the bytes that are
 * already waiting, and returns 0 when there are none.
 */
public class ByteChannelFastImpl implements ByteChannel {
    private final InputStream in;
    private final OutputStream out;
    private boolean open = true;

    public ByteChannelFastImpl(final InputStream in, final OutputStream out) {
        this.in = in;
        this.out = out;
    }

    @Override
    public int read(final ByteBuffer dst) throws IOException {
        final int count = Math.min(in.available(), dst.remaining());
        if (count <= 0) {
            return 0;
        }
        final byte[] bytes = new byte[count];
        final int read = in.read(bytes);
        if (read > 0) {
            dst.put(bytes, 0, read);
        }
        return Math.max(read, 0);
    }

    @Override
    public int write(final ByteBuffer src) throws IOException {
        final byte[] bytes = new byte[src.remaining()];
        src.get(bytes);
        out.write(bytes);
        out.flush();
        return bytes.length;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void close() {
        open = false;
    }
}
