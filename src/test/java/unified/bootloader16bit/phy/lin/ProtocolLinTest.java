/*
 * Runs ProtocolLin over a FrameTransceiver that logs each written frame as its id and hex bytes,
 * and answers reads on id 0x06 from a queue. A request longer than one frame is checked to go out
 * split into a first frame and numbered consecutive frames. Replies, whether split or in a single
 * frame, are checked to come back joined with the node address, control bytes, service id and 0xFF
 * padding removed.
 */
package unified.bootloader16bit.phy.lin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import console16bit.RecordingConsole;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import unified.bootloader16bit.phy.Config;

class ProtocolLinTest {

    private final RecordingConsole console = new RecordingConsole();

    private final Config<Model, Controller> config = new Config<Model, Controller>() {
        public void show(Model model) { }
        protected Controller createController(Stage stage, Model model) { return null; }
    };

    /** Frames written, as "id: bytes", and the frames the node answers on the response id. */
    private final List<String> written = new ArrayList<>();
    /**
     * Each entry is one whole 8-byte reply frame, handed out in order.
     */
    private final ArrayDeque<byte[]> responseFrames = new ArrayDeque<>();

    private final FrameTransceiver lin = new FrameTransceiver() {
        public List<String> getIds() { return List.of("LIN1"); }
        public boolean open(String name, int baud) { return true; }
        public void close() { }
        public boolean write(int id, byte[] message, ChecksumType checksumType) {
            written.add(id + ": " + hex(message));
            return true;
        }
        public Optional<byte[]> read(int id, ChecksumType checksumType) {
            // Reads on any other id are empty. Once the queue runs dry, poll gives null, which
            // Optional.ofNullable turns into empty.
            return id == 0x06 ? Optional.ofNullable(responseFrames.poll()) : Optional.empty();
        }
    };

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    void longMessageGoesOutSegmentedAndTheSegmentedReplyIsReassembled() throws Exception {
        // node 0x03, service 0xC9; 11 data bytes + the service id make a 12-byte message
        responseFrames.add(bytes(0x03, 0x10, 0x0C, 0xC9, 0xA0, 0xA1, 0xA2, 0xA3));
        // 0x21 and 0x22 are consecutive frames 1 and 2. Each carries up to six bytes, and the
        // unused bytes are 0xFF.
        responseFrames.add(bytes(0x03, 0x21, 0xA4, 0xA5, 0xA6, 0xA7, 0xA8, 0xA9));
        responseFrames.add(bytes(0x03, 0x22, 0xAA, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF));
        ProtocolLin protocol = new ProtocolLin(console, lin, config, new Model());
        protocol.open();

        // The service id plus these 11 bytes make 12, too many for one frame. The first frame
        // takes the service id and 4 bytes, 0x21 takes 6 and 0x22 takes the last one.
        ByteBuffer command = ByteBuffer.allocate(64).put(bytes(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
        ByteBuffer response = protocol.transceive(command, 11, 1000);

        // Requests go out on id 5 and replies are read on id 6, matching the fresh Model's ids.
        assertEquals(List.of(
                "5: 03100CC900010203",
                "5: 0321040506070809",
                "5: 03220AFFFFFFFFFF"), written);
        // array() gives the whole backing array, so this also proves the response holds exactly 11
        // bytes.
        assertArrayEquals(bytes(0xA0, 0xA1, 0xA2, 0xA3, 0xA4, 0xA5, 0xA6, 0xA7, 0xA8, 0xA9, 0xAA),
                response.array());
    }

    @Test
    void aSingleFrameReplyOfTheServiceIdAloneIsAnEmptyResponse() throws Exception {
        // Control byte 0x01 marks a single frame of one byte, the service id C9 alone.
        responseFrames.add(bytes(0x03, 0x01, 0xC9, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF));
        ProtocolLin protocol = new ProtocolLin(console, lin, config, new Model());
        protocol.open();

        // The expected length is 0 and the buffer has no bytes remaining.
        assertEquals(0, protocol.transceive(ByteBuffer.allocate(64).put(bytes(0)), 0, 1000).remaining());
    }
}
