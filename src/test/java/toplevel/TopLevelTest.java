/*
 * Starts the TopLevel application on the JavaFX thread through FxThread.call and checks its main
 * form by looking up controls by id. Choosing the PIC24 architecture puts a view with a protocol
 * combo box into the attaching pane. Menu items are enabled or disabled as the architecture and
 * the protocol change. Going back to another architecture removes those protocol settings.
 */
package toplevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fx.FxThread;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class TopLevelTest {

    @Test
    @SuppressWarnings("unchecked")
    void mainFormListsTheArchitecturesAndThe16BitOneEnablesItsProtocolSettings() throws Exception {
        FxThread.call(() -> {
            TopLevel application = new TopLevel();
            Stage stage = new Stage();
            application.start(stage);
            Parent root = application.getRoot();
            // The title must end in " v" and a major.minor number, so "Name v1.2" matches and a
            // title with no version fails; the failure message prints the title.
            assertTrue(stage.getTitle().matches(".+ v\\d+\\.\\d+.*"), stage.getTitle());

            ComboBox<String> architectures = (ComboBox<String>) root.lookup("#deviceArchitectureOptions");
            Pane attachingPane = (Pane) root.lookup("#attachingPane");
            // Items from every menu go into one map keyed by id, so a lookup by id works whichever
            // menu holds the item.
            Map<String, MenuItem> items = new HashMap<>();
            ((MenuBar) root.lookup(".menu-bar")).getMenus()
                    .forEach(menu -> menu.getItems().forEach(item -> items.put(item.getId(), item)));
            // Four architectures are offered, and the console menu stays disabled until one is
            // chosen.
            assertEquals(4, architectures.getItems().size());
            assertTrue(items.get("menuConsole").isDisable());

            // Found by its prefix, not its index, so the order of the list does not matter.
            String pic24 = architectures.getItems().stream().filter(name -> name.startsWith("PIC24")).findFirst().get();
            architectures.getSelectionModel().select(pic24);
            // The chosen architecture's view replaces whatever the pane held, leaving one child.
            assertEquals(1, attachingPane.getChildren().size());
            ComboBox<String> protocols = (ComboBox<String>) attachingPane.lookup("#protocolOptions");
            assertFalse(items.get("menuConsole").isDisable());
            // The serial settings stay disabled until a protocol that uses them is chosen.
            assertTrue(items.get("menuSerial").isDisable());

            // UART enables only the serial menu; CAN stays disabled.
            protocols.getSelectionModel().select(ProtocolCodes.UART);
            assertFalse(items.get("menuSerial").isDisable());
            assertTrue(items.get("menuCAN").isDisable());

            // another architecture replaces the view and has no protocol settings
            architectures.getSelectionModel().select(architectures.getItems().get(0));
            assertEquals(1, attachingPane.getChildren().size());
            assertNull(attachingPane.lookup("#protocolOptions"));
            assertTrue(items.get("menuSerial").isDisable());
            // Hiding the stage closes the window, while FxThread's setImplicitExit(false) keeps
            // the toolkit running for later tests.
            stage.hide();
            return null;
        });
    }
}
