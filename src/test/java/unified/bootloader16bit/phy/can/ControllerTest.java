/*
 * Loads the CAN settings view with a Controller bound to a fresh Model, then checks that the apply
 * button is disabled while any id field is out of range for the chosen message format. Firing the
 * button copies both id texts as typed, plus the format, into the model.
 */
package unified.bootloader16bit.phy.can;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fx.FxThread;

import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class ControllerTest {

    @Test
    void messageIdsAreCheckedAgainstTheChosenFormatAndAppliedToTheModel() throws Exception {
        FxThread.call(() -> {
            Model model = new Model();
            FXMLLoader loader = new FXMLLoader(ConfigImpl.VIEW_URL);
            // FXMLLoader would otherwise build the controller with a no-argument constructor, so
            // the factory supplies one that holds the stage and model.
            loader.setControllerFactory(type -> new Controller(new Stage(), model));
            loader.load();
            Controller controller = loader.getController();
            // The defaults of a fresh Model pass validation, so the button starts enabled.
            assertFalse(controller.settingUpdate.isDisable());

            // 0x800 is above the 11-bit range of standard ids and inside the 29-bit one; 0x20000000 is above both
            controller.tfmsgIDtoDevice.setText("0x800");
            assertTrue(controller.settingUpdate.isDisable());
            // Switching to the extended format rechecks the ids already typed, so 0x800 becomes
            // valid without being edited again.
            controller.comboboxMessageFormat.getSelectionModel().select(MessageFormat.EXTENDED);
            assertFalse(controller.settingUpdate.isDisable());
            controller.tfflowIDfromDevice.setText("0x20000000");
            assertTrue(controller.settingUpdate.isDisable());
            // 1FFFFFFF is the largest 29-bit id and is accepted without the 0x prefix.
            controller.tfflowIDfromDevice.setText("1FFFFFFF");
            assertFalse(controller.settingUpdate.isDisable());

            controller.settingUpdate.fire();
            // The model keeps the ids as the typed text, not as parsed numbers.
            assertEquals("0x800", model.getHostToDeviceId());
            assertEquals("1FFFFFFF", model.getDeviceToHostId());
            assertEquals(MessageFormat.EXTENDED, model.getMessageFormat());
            return null;
        });
    }
}
