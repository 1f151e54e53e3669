/*
 * Tests ProtocolUart over a SerialPortWrapper whose input stream reads from a byte queue and whose
 * output stream collects what is written. Bytes waiting before open are discarded. A request is
 * written as given and its reply is read up to the expected length. When the time runs out first,
 * a TimeoutException carries the bytes read so far.
 */
package unified.bootloader16bit.phy.uart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import console16bit.Console16bit;
import console16bit.RecordingConsole;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.List;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import unified.bootloader16bit.TimeoutException;
import unified.bootloader16bit.phy.Config;

class ProtocolUartTest {

    private final RecordingConsole console = new RecordingConsole();

    private final Config<Model, Controller> config = new Config<Model, Controller>() {
        public void show(Model model) { }
        protected Controller createController(Stage stage, Model model) { return null; }
    };

    /** Bytes the port has received and not yet handed over. */
    private final ArrayDeque<Byte> rx = new ArrayDeque<>();
    /**
     * Collects every byte written to the port across the whole test.
     */
    private final ByteArrayOutputStream tx = new ByteArrayOutputStream();

    /**
     * Port settings and the DTR and RTS lines are ignored here. Each getInputStream call gives a
     * new stream, but all of them read the same rx queue.
     */
    private final SerialPortWrapper port = new SerialPortWrapper() {
        public SerialPortWrapper openSerialPortWrapper(String portName, Console16bit console) { return this; }
        public void close() { }
        public void setDTR(boolean value) { }
        public void setRTS(boolean value) { }
        public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) { }
        public InputStream getInputStream() {
            return new InputStream() {
                public int available() { return rx.size(); }
                // An empty queue returns -1 at once instead of blocking, and available gives the
                // queue size, so the code reading a reply sees no data rather than waiting.
                public int read() { return rx.isEmpty() ? -1 : rx.poll() & 0xFF; }
            };
        }
        public OutputStream getOutputStream() { return tx; }
        public List<String> getPorts() { return List.of("ttyTEST"); }
        public boolean isDTR() { return true; }
        public boolean isRTS() { return true; }
        public int getBaudRate() { return 9600; }
    };

    private void received(int... bytes) {
        for (int b : bytes) {
            rx.add((byte) b);
        }
    }

    private ByteBuffer request() {
        // The position is left at 3 after put, and the test expects exactly these three bytes on
        // tx.
        return ByteBuffer.allocate(64).put(new byte[] {0x0B, 0x08, 0x00});
    }

    @Test
    void replyFollowsTheRequestAndStaleInputIsFlushed() throws Exception {
        ProtocolUart uart = new ProtocolUart(console, port, config);
        received(0x55, 0x55);           // left over from before the port opened
        // open must drop the two 0x55 bytes, or they would come first in the reply.
        uart.open();
        received(0x0B, 0x08, 0x00, 0x01);

        // Four reply bytes are expected, and exactly four are queued.
        ByteBuffer reply = uart.transceive(request(), 4, 1000);

        assertArrayEquals(new byte[] {0x0B, 0x08, 0x00}, tx.toByteArray());
        byte[] bytes = new byte[reply.remaining()];
        reply.get(bytes);
        // The reply begins by repeating the request's three bytes.
        assertArrayEquals(new byte[] {0x0B, 0x08, 0x00, 0x01}, bytes);
    }

    @Test
    void timeoutKeepsThePartialReply() throws Exception {
        ProtocolUart uart = new ProtocolUart(console, port, config);
        uart.open();
        // Only two of the four expected bytes ever arrive.
        received(0x0B, 0x08);

        // A 50 ms limit keeps the test short.
        TimeoutException timeout = assertThrows(TimeoutException.class, () -> uart.transceive(request(), 4, 50));

        // The exception keeps exactly the two bytes that did arrive.
        assertArrayEquals(new byte[] {0x0B, 0x08}, timeout.getPartialResponse());
    }
}
