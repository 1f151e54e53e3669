/*
 * Runs ProtocolCan.open against a DLLWrapper that logs each setup call as text, then checks the
 * order of those calls for the default model settings. With CAN FD enabled and a transmit data
 * length of 10, open throws ProtocolException after the FD initialisation call.
 */
package unified.bootloader16bit.phy.can;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import console16bit.RecordingConsole;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import unified.bootloader16bit.ProtocolException;
import unified.bootloader16bit.phy.Config;

class ProtocolCanTest {

    private final RecordingConsole console = new RecordingConsole();

    /**
     * show does nothing and createController gives null, so open can run without building any
     * window.
     */
    private final Config<Model, Controller> config = new Config<Model, Controller>() {
        public void show(Model model) { }
        protected Controller createController(Stage stage, Model model) { return null; }
    };

    /** The calls that set up the adapter, in order. */
    private final List<String> calls = new ArrayList<>();

    /**
     * Only initialize, initializeFd, setMapping and addMapping leave a trace; the other methods do
     * nothing or return fixed values.
     */
    private final DLLWrapper adapter = new DLLWrapper() {
        public void initialize(int handle, int nominalBaudrate) { calls.add("init " + handle + " " + nominalBaudrate); }
        public void initializeFd(int handle, ByteBuffer parameterString) { calls.add("initFd " + handle); }
        public void setMapping(CanMapping m) {
            // Logs the CAN id, then the flow-control id, then the source and target network
            // addresses, all in hex.
            calls.add(String.format("map %X->%X %X->%X", m.getCanId(), m.getCanIdFlowCtrl(),
                    m.getCanNetAddrInfo().getSourceAddr(), m.getCanNetAddrInfo().getTargetAddr()));
        }
        public void addMapping() { calls.add("add"); }
        public void uninitialize() { }
        public void transceive(ByteBuffer in, ByteBuffer out, int timeoutMilliseconds) { }
        public int isHardwareAvailable(int handle) { return 0; }
        public String getDllBuildDate() { return ""; }
        public String getPeakDllVersion() { return ""; }
        public String getDllLogString() { return ""; }
        public int getDllLogSize() { return 0; }
    };

    /**
     * The model is given a single adapter name to list.
     */
    private final Model model = new Model(() -> List.of("PCAN_USBBUS1"));

    @Test
    void openSetsTheMappingsBothWays() throws Exception {
        new ProtocolCan(console, adapter, config, model).open();

        // With these defaults, open initialises handle 81 at 125000. It then sets and adds the
        // mapping A1->A2 (addresses F1->1) and its reverse, and finally sets A1->A2 once more
        // without adding it.
        assertEquals(List.of(
                "init 81 125000",
                "map A1->A2 F1->1", "add",
                "map A2->A1 1->F1", "add",
                "map A1->A2 F1->1"), calls);
    }

    @Test
    void anInvalidTxDataLengthIsRefused() {
        model.setCanFdEnabled(true);
        // 10 is not a CAN FD data length, since CAN FD steps from 8 to 12.
        model.setTxDL(10);

        assertEquals("Invalid TXDL provided (10)",
                assertThrows(ProtocolException.class, () -> new ProtocolCan(console, adapter, config, model).open())
                        .getDetails());
        // The length check comes after initializeFd, so that call is the only one logged.
        assertEquals(List.of("initFd 81"), calls);
    }
}
