/*
 * Loads its FXML view with itself as controller, fills the protocol choice, and replaces the
 * protocol whenever the user picks another one. Each button builds a ModelProxy from the current
 * hex file and check boxes, then runs ProgramTargetFastImpl or ReadDeviceDataFastImpl on a daemon
 * thread with the current protocol. While a job runs, the buttons and the protocol choice stay
 * disabled, so the protocol field cannot change under it. The thread's finally block enables them
 * again on the JavaFX thread. The inner ViewEventHandler turns job events into console lines,
 * status text, progress values and alerts, and moves the UI updates onto the JavaFX thread because
 * jobs call it from their worker thread.
 */
package unified.bootloader16bit;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import toplevel.ProtocolCodes;
import unified.MVController.MVController;

/**
 * The PIC24/dsPIC33 architecture: programs the target or reads its device data through the
 * protocol chosen in its view. The jobs run on a background thread; their events are shown in the
 * view and the console.
 */
public class Bootloader16TargetDevice extends MVController {

    private static final String VIEW = "Bootloader16TargetDevice.fxml";

    @FXML
    private ComboBox<String> protocolOptions;
    @FXML
    private CheckBox checkReadBackVerify;
    @FXML
    private CheckBox checkSelfVerify;
    @FXML
    private CheckBox checkReset;
    @FXML
    private Button buttonProgram;
    @FXML
    private Button buttonReadDeviceData;
    @FXML
    private ProgressBar progressBar;
    @FXML
    private Label labelStatus;

    /**
     * A single handler serves every job and every protocol: it is also given to each protocol as
     * its exception callback.
     */
    private final EventHandler eventHandler = new ViewEventHandler();
    // Set on the JavaFX thread, never while a job runs
    private Protocol protocol = new ProtocolNull();

    public Bootloader16TargetDevice() {
        // The view file is found next to this class, so it must sit in the same package on the
        // classpath.
        FXMLLoader loader = new FXMLLoader(Bootloader16TargetDevice.class.getResource(VIEW));
        // During load the @FXML fields are injected into this instance and initialize() is called,
        // so both are in place before load returns.
        loader.setController(this);
        try {
            // Replaces the no-bootloader label that MVController set as the view.
            setViewer(loader.<Node>load());
        } catch (IOException ex) {
            // A missing or broken view makes construction fail instead of leaving a controller
            // without controls.
            throw new UncheckedIOException(ex);
        }
    }

    @FXML
    private void initialize() {
        protocolOptions.getItems().setAll(ProtocolCodes.UART, ProtocolCodes.CAN, ProtocolCodes.I2C,
                ProtocolCodes.LIN, ProtocolCodes.MOCK);
        // Only a change of value fires this listener, so choosing the entry already selected does
        // not create a new protocol.
        protocolOptions.valueProperty().addListener((observable, oldValue, newValue) -> chooseProtocol(newValue));
    }

    /**
     * Creates the protocol chosen by the user. The I2C and LIN protocols load their adapter's
     * libraries when created: if these are missing, the user is told and no protocol is used.
     */
    private void chooseProtocol(String code) {
        try {
            // The console and the handler's exception method are passed on, so the protocol's own
            // errors show up in the console and in alerts.
            protocol = ProtocolFactory.getProtocol(code, getConsole(), eventHandler::exception);
        } catch (UnsatisfiedLinkError e) {
            protocol = new ProtocolNull();
            eventHandler.linkError(e);
            // The code falls back to NONE so that setProtocolType reports that no protocol is in
            // use, and the main window then offers no protocol Settings.
            code = ProtocolCodes.NONE;
        } catch (NoClassDefFoundError e) {
            protocol = new ProtocolNull();
            eventHandler.noClassDefError(e);
            code = ProtocolCodes.NONE;
        }
        setProtocolType(code);
    }

    @FXML
    void actionProgram() {
        File hexFile = getHexFile();
        if (hexFile == null) {
            // No job starts and nothing changes: the handler only reports the missing file.
            eventHandler.exception(new DetailedException("No hex file is opened.",
                    "Open the hex file to program with File > Open."));
        } else if (isProtocolReady()) {
            // The check boxes are read once, here, so changing them while the job runs does not
            // affect it.
            ModelProxy model = new ModelProxy(hexFile, checkReadBackVerify.isSelected(),
                    checkSelfVerify.isSelected(), checkReset.isSelected());
            startJob("Programming", new ProgramTargetFastImpl(new Bootloader16AbstractFactory(), model, protocol,
                    eventHandler, getConsole()));
        }
    }

    @FXML
    void actionReadDeviceData() {
        if (isProtocolReady()) {
            // Unlike actionProgram there is no null check here, so the hex file may be null, and
            // all three options are off.
            ModelProxy model = new ModelProxy(getHexFile(), false, false, false);
            startJob("Reading device data", new ReadDeviceDataFastImpl(new Bootloader16AbstractFactory(), model,
                    protocol, eventHandler, getConsole()));
        }
    }

    @Override
    public void showProtocolSettings() {
        protocol.config();
    }

    private boolean isProtocolReady() {
        // A protocol that is not ready is reported through the handler with its own hint, and the
        // caller starts no job when this returns false.
        if (!protocol.ready()) {
            eventHandler.exception(new DetailedException(
                    "The protocol is not ready: choose a protocol and its port (Settings menu).",
                    protocol.getHardwareMisconfigurationMessage()));
        }
        return protocol.ready();
    }

    private void startJob(String name, Runnable job) {
        // The controls are disabled before the thread exists, so a second click cannot start a
        // second job or switch protocols mid-job.
        setJobRunning(true);
        progressBar.setProgress(0);
        labelStatus.setText(name + " started.");
        getConsole().addConsoleText(Level.INFO, name + " started.");
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } finally {
                // Being in finally, this re-enables the controls even when the job throws;
                // runLater is needed because the worker thread must not touch controls.
                Platform.runLater(() -> setJobRunning(false));
            }
        }, name);
        // As a daemon, a job that is still running does not keep the JVM alive after the
        // application closes.
        thread.setDaemon(true);
        thread.start();
    }

    private void setJobRunning(boolean running) {
        buttonProgram.setDisable(running);
        buttonReadDeviceData.setDisable(running);
        protocolOptions.setDisable(running);
    }

    private static void runOnFxThread(Runnable action) {
        // On the JavaFX thread the action runs at once, which keeps its order with the surrounding
        // code; from any other thread it is queued.
        if (Platform.isFxApplicationThread()) {
            action.run();
        } else {
            Platform.runLater(action);
        }
    }

    /**
     * Shows each event of a job in the status label and the console, and each error in an alert.
     */
    private class ViewEventHandler implements EventHandler {

        private void step(String text) {
            // Console appends are already moved to the JavaFX thread by the console, so only the
            // label needs runOnFxThread.
            getConsole().addConsoleText(Level.INFO, text);
            runOnFxThread(() -> labelStatus.setText(text));
        }

        private void error(String summary, String details, DetailedException.Severity severity) {
            // Only HIGH severity gives SEVERE and an error alert; every other severity gives
            // WARNING and a warning alert.
            boolean high = severity == DetailedException.Severity.HIGH;
            getConsole().addConsoleText(high ? Level.SEVERE : Level.WARNING, summary + " " + details);
            runOnFxThread(() -> {
                labelStatus.setText(summary);
                Alert alert = new Alert(high ? Alert.AlertType.ERROR : Alert.AlertType.WARNING);
                alert.setTitle(high ? "Error" : "Warning");
                alert.setHeaderText(summary);
                alert.setContentText(details);
                // show() does not wait for the user, so the JavaFX thread keeps processing queued
                // updates while the alert is open.
                alert.show();
            });
        }

        private void error(String summary, Throwable e) {
            // Exceptions without a message fall back to toString(), so the alert always has some
            // detail.
            error(summary, e.getMessage() != null ? e.getMessage() : e.toString(), DetailedException.Severity.HIGH);
        }

        @Override
        public void serialConfigException(IOException e) {
            error("The port settings could not be applied.", e);
        }

        @Override
        public void resetRequested() {
            step("Resetting the device...");
        }

        @Override
        public void resetSuccessful() {
            step("Device reset.");
        }

        @Override
        public void setProgress(double progress) {
            runOnFxThread(() -> progressBar.setProgress(progress));
        }

        @Override
        public void programmingFinished() {
            step("Programming finished.");
        }

        @Override
        public void programmingStarted() {
            step("Programming...");
        }

        @Override
        public void eraseRequested() {
            step("Erasing...");
        }

        @Override
        public void eraseFinished() {
            step("Erase finished.");
        }

        @Override
        public void finishedEverything() {
            step("Finished successfully.");
        }

        @Override
        public void readBackVerificationRequested() {
            step("Verifying by reading back...");
        }

        @Override
        public void readBackVerificationPassed() {
            step("Read-back verification passed.");
        }

        @Override
        public void selfVerificationRequested() {
            step("Device self verifying...");
        }

        @Override
        public void selfVerificationPassed() {
            step("Self verification passed.");
        }

        @Override
        public void interruptException(InterruptedException e) {
            error("The operation was interrupted.", e);
        }

        @Override
        public void executionException(ExecutionException e) {
            // The cause is unwrapped so that the alert names the failure inside the task, not the
            // wrapper.
            error("The operation failed.", e.getCause() != null ? e.getCause() : e);
        }

        @Override
        public void linkError(UnsatisfiedLinkError e) {
            error("The adapter driver could not be loaded.", e);
        }

        @Override
        public void noClassDefError(NoClassDefFoundError e) {
            error("The adapter driver could not be loaded.", e);
        }

        @Override
        public void exception(Exception e) {
            if (e instanceof DetailedException) {
                DetailedException detailed = (DetailedException) e;
                String details = detailed.getDetails();
                // Timeouts get the protocol's hardware hint appended, for example "No answer."
                // plus the hint, because a silent target often means a port or wiring problem.
                if (e instanceof TimeoutException) {
                    details += "\n" + protocol.getHardwareMisconfigurationMessage();
                }
                error(detailed.getSummary(), details, detailed.getSeverity());
            } else {
                error("The operation failed.", e);
            }
        }
    }
}
