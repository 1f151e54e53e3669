/*
 * Builds a Bootloader16TargetDevice on the JavaFX thread and drives its viewer through controls
 * looked up by id. Each control access runs inside FxThread.call, and the result is read from the
 * status label. The tests cover a full program job on the mock target, the checks that stop a job
 * from starting, and the fallback to no protocol when an adapter driver cannot be loaded.
 */
package unified.bootloader16bit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fx.FxThread;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import toplevel.ProtocolCodes;

class Bootloader16TargetDeviceTest {

    @TempDir
    Path dir;

    private Bootloader16TargetDevice device;

    /**
     * Looks up "#id" in the device's viewer and casts to whatever type the caller names. Every
     * caller runs it inside FxThread.call.
     */
    private <T> T control(String id) {
        @SuppressWarnings("unchecked")
        T control = (T) device.getViewer().lookup("#" + id);
        return control;
    }

    private String status() throws Exception {
        return FxThread.call(() -> this.<Label>control("labelStatus").getText());
    }

    private void chooseProtocol(String code) throws Exception {
        FxThread.call(() -> {
            this.<ComboBox<String>>control("protocolOptions").getSelectionModel().select(code);
            return null;
        });
    }

    private void fire(String button) throws Exception {
        FxThread.call(() -> {
            this.<Button>control(button).fire();
            return null;
        });
    }

    /**
     * The hex text ends with an empty string, so the joined text ends with a newline after the
     * end-of-file record.
     */
    private File hexFile() throws Exception {
        // two words at program address 0x1000 (byte address 0x2000)
        return Files.write(dir.resolve("image.hex"), String.join("\n",
                ":020000040000FA",
                ":08200000112233000000000072",
                ":00000001FF", "").getBytes()).toFile();
    }

    @Test
    void programActionProgramsTheMockTarget() throws Exception {
        device = FxThread.call(Bootloader16TargetDevice::new);
        device.setHexFile(hexFile());
        chooseProtocol(ProtocolCodes.MOCK);
        FxThread.call(() -> {
            // All three options are enabled, so the job runs read-back verification,
            // self-verification and reset.
            for (String option : new String[] {"checkReadBackVerify", "checkSelfVerify", "checkReset"}) {
                this.<CheckBox>control(option).setSelected(true);
            }
            return null;
        });
        fire("buttonProgram");
        // the button is disabled until the job ends
        for (int i = 0; i < 200 && FxThread.call(() -> this.<Button>control("buttonProgram").isDisable()); i++) {
            // Up to 200 polls of 50 ms, about 10 seconds, before the status is checked anyway.
            Thread.sleep(50);
        }
        // read-back verify passed: the mock's flash holds the image
        assertEquals("Finished successfully.", status());
    }

    /**
     * The hex file is checked before the protocol: with no file the status names the missing file,
     * and with a file the default protocol is not ready. Both buttons give that same refusal. The
     * program button stays enabled because no job started.
     */
    @Test
    void noJobStartsWithoutAHexFileOrAReadyProtocol() throws Exception {
        device = FxThread.call(Bootloader16TargetDevice::new);
        fire("buttonProgram");
        assertEquals("No hex file is opened.", status());

        device.setHexFile(hexFile());
        fire("buttonProgram");
        assertTrue(status().startsWith("The protocol is not ready"));
        fire("buttonReadDeviceData");
        assertTrue(status().startsWith("The protocol is not ready"));
        assertFalse(FxThread.call(() -> this.<Button>control("buttonProgram").isDisable()));
    }

    @Test
    void aMissingAdapterDriverIsReportedAndNoProtocolIsUsed() throws Exception {
        device = FxThread.call(Bootloader16TargetDevice::new);
        // MOCK is chosen before each code, so every failing choice replaces a working protocol.
        // I2C appears twice to show that a repeat fails the same way. Each failure falls back to
        // NONE.
        for (String code : new String[] {ProtocolCodes.I2C, ProtocolCodes.LIN, ProtocolCodes.I2C}) {
            chooseProtocol(ProtocolCodes.MOCK);
            assertEquals(ProtocolCodes.MOCK, device.getProtocolType().get());
            chooseProtocol(code);
            assertEquals("The adapter driver could not be loaded.", status(), code);
            assertEquals(ProtocolCodes.NONE, device.getProtocolType().get());
        }
    }
}
