/*
 * Tests the I2C framing of ProtocolI2C through a DLLWrapper built as a dynamic proxy. The proxy
 * reports one device, collects every written byte and fills each read from a byte queue. A command
 * goes out as 0xA5, a 16-bit little-endian length, the data, the 16-bit little-endian sum of the
 * unsigned data bytes, then 0x5A. The reply is checked the same way and only its data is returned.
 * The tests also cover a 0x00 ahead of the start byte, wrong checksum and end bytes, and a sum
 * above 0x7FFF.
 */
package unified.bootloader16bit.phy.i2c;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import console16bit.RecordingConsole;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import unified.bootloader16bit.phy.Config;

class ProtocolI2CTest {

    private final RecordingConsole console = new RecordingConsole();

    private final Config<Model, Controller> config = new Config<Model, Controller>() {
        public void show(Model model) { }
        protected Controller createController(Stage stage, Model model) { return null; }
    };

    /** Bytes written to the bus, and bytes the target answers with, read in transfers of any size. */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    /**
     * The queue is shared by every ProtocolI2C a test opens, so a test that opens a second one
     * clears it first.
     */
    private final ArrayDeque<Byte> reply = new ArrayDeque<>();

    /** The adapter with one device: answers only the calls that open and transceive make. */
    private final DLLWrapper adapter = (DLLWrapper) Proxy.newProxyInstance(DLLWrapper.class.getClassLoader(),
            new Class<?>[] {DLLWrapper.class}, (proxy, method, args) -> {
                // The proxy dispatches on method name alone: one connected device and handle 7 let
                // open succeed, the version and serial strings are "1", and any other method gets
                // 0.
                switch (method.getName()) {
                    case "getConnectedDevices":
                        return 1;
                    case "openByIndex":
                        return 7L;
                    case "getLibraryVersion":
                    case "getSerialNumberDescriptor":
                        return "1";
                    case "i2cWrite":
                        // The fifth argument is taken as the data buffer.
                        written.write((byte[]) args[4]);
                        return 0;
                    case "i2cRead":
                        byte[] buffer = (byte[]) args[4];
                        for (int i = 0; i < buffer.length; i++) {
                            // poll gives null once the queue is empty, and unboxing null throws
                            // NullPointerException, so each test must queue at least as many bytes
                            // as the code reads.
                            buffer[i] = reply.poll();
                        }
                        return 0;
                    default:
                        return 0;
                }
            });

    private ProtocolI2C openWithReply(int... bytes) throws Exception {
        for (int b : bytes) {
            reply.add((byte) b);
        }
        // Each call builds the protocol on a fresh Model, so the address and speed are the model's
        // defaults.
        ProtocolI2C i2c = new ProtocolI2C(console, adapter, config, new Model());
        i2c.open();
        return i2c;
    }

    private static ByteBuffer command(int... bytes) {
        // The buffer is handed over with its position just past the command bytes, not flipped.
        ByteBuffer command = ByteBuffer.allocate(64);
        for (int b : bytes) {
            command.put((byte) b);
        }
        return command;
    }

    @Test
    void commandGoesOutFramedAndTheReplyFrameIsUnwrapped() throws Exception {
        // The reply frame carries data FF 02, whose sum 0x0101 is sent as 01 01.
        ProtocolI2C i2c = openWithReply(0x00, 0xA5, 0x02, 0x00, 0xFF, 0x02, 0x01, 0x01, 0x5A);

        ByteBuffer response = i2c.transceive(command(0x01, 0x02, 0xF0), 2, 1000);

        // start, length LE, data, 16-bit checksum of the unsigned data bytes LE, end
        assertArrayEquals(new byte[] {(byte) 0xA5, 0x03, 0x00, 0x01, 0x02, (byte) 0xF0, (byte) 0xF3, 0x00, 0x5A},
                written.toByteArray());
        // The response holds the two data bytes with the framing removed.
        assertEquals(ByteBuffer.wrap(new byte[] {(byte) 0xFF, 0x02}), response);
    }

    @Test
    void aBadChecksumOrEndMarkerIsRefused() throws Exception {
        // The data byte is 05, so the checksum should be 05 00; 06 00 must be refused.
        ProtocolI2C badChecksum = openWithReply(0xA5, 0x01, 0x00, 0x05, 0x06, 0x00, 0x5A);
        assertTrue(assertThrows(IOException.class, () -> badChecksum.transceive(command(0x00), 1, 1000))
                .getMessage().startsWith("Invalid checksum"));

        reply.clear();
        // Here the checksum is right, but the end byte is 00 instead of 5A.
        ProtocolI2C badEnd = openWithReply(0xA5, 0x01, 0x00, 0x05, 0x05, 0x00, 0x00);
        assertEquals("Invalid I2C frame detected.  Invalid end of data frame.",
                assertThrows(IOException.class, () -> badEnd.transceive(command(0x00), 1, 1000)).getMessage());
    }

    @Test
    void aReplyWhoseChecksumHasTheTopBitSetIsAccepted() throws Exception {
        // 129 data bytes of 0xFF sum to 0x807F
        int[] frame = new int[3 + 129 + 3];
        Arrays.fill(frame, 0xFF);
        frame[0] = 0xA5;
        frame[1] = 129;
        frame[2] = 0x00;
        // The checksum is sent low byte 7F, then high byte 80. Read as a signed byte, 0x80 would
        // be negative, and the test expects the sum to match all the same.
        frame[132] = 0x7F;
        frame[133] = 0x80;
        frame[134] = 0x5A;
        ProtocolI2C i2c = openWithReply(frame);

        // All 129 data bytes come back.
        assertEquals(129, i2c.transceive(command(0x00), 129, 1000).remaining());
    }
}
