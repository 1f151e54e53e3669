/*
 * Loads the I2C settings view on a fresh Model. For reserved addresses, values wider than 7 bits
 * or text that is not hex, the apply button stays disabled and the bit labels keep their default
 * text. For a valid address, the labels show its bits and firing apply writes the address to the
 * model as a number.
 */
package unified.bootloader16bit.phy.i2c;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fx.FxThread;

import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class ControllerTest {

    @Test
    void onlySevenBitAddressesOutsideTheReservedOnesAreAppliedToTheModel() throws Exception {
        FxThread.call(() -> {
            Model model = new Model();
            FXMLLoader loader = new FXMLLoader(ConfigImpl.VIEW_URL);
            loader.setControllerFactory(type -> new Controller(new Stage(), model));
            loader.load();
            Controller controller = loader.getController();

            // 0x07 and 0x78 lie in the reserved ranges of 7-bit addressing, 0x100 needs more than
            // seven bits, and zz is not hex. Each must leave label A6 at its default text.
            for (String reserved : new String[] {"0x07", "0x78", "0x100", "zz"}) {
                controller.i2cAddress.setText(reserved);
                assertTrue(controller.settingUpdate.isDisable(), reserved);
                assertEquals("A6", controller.a6.getText());
            }
            // 55 is read as hex without a prefix, and 0x55 is 1010101 in binary, shown from a6
            // down to a0.
            controller.i2cAddress.setText("55");
            assertFalse(controller.settingUpdate.isDisable());
            assertEquals("1 0 1 0 1 0 1", String.join(" ", controller.a6.getText(), controller.a5.getText(),
                    controller.a4.getText(), controller.a3.getText(), controller.a2.getText(),
                    controller.a1.getText(), controller.a0.getText()));

            controller.settingUpdate.fire();
            // Unlike the text field, the model holds the parsed integer 0x55.
            assertEquals(0x55, model.getAddress());
            return null;
        });
    }
}
