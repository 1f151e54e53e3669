/*
 * Declares the callbacks a bootloader job reports to: paired start and end notices for reset,
 * erase, programming and both verifications, a progress value, a final completion notice, and one
 * method for each kind of failure it separates, with exception as the general case.
 */
package unified.bootloader16bit;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Receives the events of a bootloader job: its steps, its progress and its errors.
 */
public interface EventHandler {
    void serialConfigException(IOException e);

    void resetRequested();

    void resetSuccessful();

    void setProgress(double progress);

    void programmingFinished();

    void programmingStarted();

    void eraseRequested();

    void eraseFinished();

    void finishedEverything();

    void readBackVerificationRequested();

    void readBackVerificationPassed();

    void selfVerificationRequested();

    void selfVerificationPassed();

    void interruptException(InterruptedException e);

    void executionException(ExecutionException e);

    void linkError(UnsatisfiedLinkError e);

    void noClassDefError(NoClassDefFoundError e);

    void exception(Exception e);
}
