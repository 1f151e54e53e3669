/*
 * Shows a modal dialog defined in FXML for a model and leaves subclasses to build the controller.
 * showDialog blocks until the dialog closes. The controller receives the dialog's own stage and
 * the model.
 */
package unified.bootloader16bit.phy;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

public abstract class Config<M, C>
{
    public abstract void show(M model) throws IOException;
    protected abstract C createController(Stage modalStage, M model);

    public void showDialog(URL fxmlUrl, String title, M model) throws IOException
    {
        Stage modalStage = new Stage();
        FXMLLoader loader = new FXMLLoader(fxmlUrl);
        // This must be set before load, because load asks the factory for the controller. The
        // requested class is ignored, so whatever controller the FXML names gets
        // createController's result.
        loader.setControllerFactory(controllerClass -> createController(modalStage, model));
        // Blocks input to all other windows of the application while the dialog is open.
        modalStage.initModality(Modality.APPLICATION_MODAL);
        modalStage.setScene(new Scene(loader.<Parent>load()));
        modalStage.setTitle(title);
        modalStage.showAndWait();
    }
}
