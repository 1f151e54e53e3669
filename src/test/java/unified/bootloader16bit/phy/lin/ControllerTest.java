/*
 * Loads the LIN settings view on a fresh Model and checks the range rules for the publisher and
 * subscriber frame ids, the node address and the service id. It also checks the protected-id
 * labels derived from the two frame ids. Firing apply copies the id texts as typed, plus the
 * chosen checksum type, into the model.
 */
package unified.bootloader16bit.phy.lin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fx.FxThread;

import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class ControllerTest {

    @Test
    void frameNodeAndServiceIdsAreCheckedAndTheProtectedIdsShown() throws Exception {
        FxThread.call(() -> {
            Model model = new Model();
            FXMLLoader loader = new FXMLLoader(ConfigImpl.VIEW_URL);
            loader.setControllerFactory(type -> new Controller(new Stage(), model));
            loader.load();
            Controller controller = loader.getController();
            assertFalse(controller.settingUpdate.isDisable());

            // 0x40 is beyond the 6-bit frame id range 0x00-0x3F, so the button is disabled and no
            // protected id can be shown.
            controller.textDevicePublisherID.setText("0x40");
            assertTrue(controller.settingUpdate.isDisable());
            assertEquals("0x??", controller.labelProtectedCommand.getText());
            controller.textDevicePublisherID.setText("0x3D");
            // 0x3D is 111101 in binary. Parity P0 = id0^id1^id2^id4 = 1 sets bit 6, and P1 =
            // not(id1^id3^id4^id5) = 0, giving 0x7D.
            assertEquals("0x7D", controller.labelProtectedCommand.getText());
            controller.textDeviceSubscriberID.setText("0x01");
            // For 0x01, P0 = 1 and P1 = not 0 = 1, so both parity bits are set: 0x01 | 0x40 | 0x80
            // = 0xC1.
            assertEquals("0xC1", controller.labelProtectedResponse.getText());
            assertFalse(controller.settingUpdate.isDisable());

            // A node address of 0x00 is refused while 0xFF is accepted, and the button stays
            // disabled until the service id is fixed too.
            controller.textDeviceNodeAddress.setText("0x00");
            assertTrue(controller.settingUpdate.isDisable());
            controller.textDeviceNodeAddress.setText("0xFF");
            // 0x100 does not fit in one byte, so the service id is refused.
            controller.textDeviceServiceId.setText("0x100");
            assertTrue(controller.settingUpdate.isDisable());
            controller.textDeviceServiceId.setText("0x00");
            assertFalse(controller.settingUpdate.isDisable());

            // The combo box is selected by its display text, and the model receives the enum
            // ENHANCED.
            controller.comboChecksum.getSelectionModel().select("Enhanced");
            controller.settingUpdate.fire();
            assertEquals("0x3D", model.getPublisherId());
            assertEquals("0x01", model.getSubscriberId());
            assertEquals("0xFF", model.getNodeId());
            assertEquals("0x00", model.getServiceId());
            assertEquals(ChecksumType.ENHANCED, model.getChecksumType());
            return null;
        });
    }
}
