/*
 * Implements every EventHandler callback as an empty method, so progress, stage notices and errors
 * sent to it are dropped. It can stand wherever a handler is required but nothing should be
 * reported.
 */
package unified.bootloader16bit;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Null implementation of the {@link EventHandler} interface.
 * All events are ignored.
 */
public class EventHandlerImplNull implements EventHandler {
  @Override public void serialConfigException(IOException e) {}
  @Override public void resetRequested() {}
  @Override public void resetSuccessful() {}
  @Override public void setProgress(double progress) {}
  @Override public void programmingFinished() {}
  @Override public void programmingStarted() {}
  @Override public void eraseRequested() {}
  @Override public void eraseFinished() {}
  @Override public void finishedEverything() {}
  @Override public void readBackVerificationRequested() {}
  @Override public void readBackVerificationPassed() {}
  @Override public void selfVerificationRequested() {}
  @Override public void selfVerificationPassed() {}
  /**
   * The error callbacks below also do nothing. An exception or error passed here is neither
   * rethrown nor recorded, so the failure goes unnoticed unless the caller reports it some other
   * way.
   */
  @Override public void interruptException(InterruptedException e) {}
  @Override public void executionException(ExecutionException e) {}
  @Override public void linkError(UnsatisfiedLinkError e) {}
  @Override public void noClassDefError(NoClassDefFoundError e) {}
  @Override public void exception(Exception e) {}
}
