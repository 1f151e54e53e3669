/*
 * Runs a full programming pass on one thread: open the link, read the version, erase, program,
 * then verify and reset only if the model enables them. Success ends with finishedEverything; any
 * Exception goes to the event handler instead, and the link is closed either way.
 */
package unified.bootloader16bit;

import console16bit.Console16bit;

class ProgramTargetFastImpl implements Runnable {
  private final ModelProxy model;
  private EventHandler eventHandler;
  private final BootProtocol bootProtocol;

  ProgramTargetFastImpl(final ModelProxy model, final EventHandler eventHandler, final BootProtocol bootProtocol) {
    this.model = model;
    this.eventHandler = eventHandler;
    this.bootProtocol = bootProtocol;
  }

  ProgramTargetFastImpl(final Bootloader16AbstractFactory factory, final ModelProxy model, final Protocol protocol,
      final EventHandler eventHandler, final Console16bit console) {
    // This constructor builds its own BootProtocol, which shares the same model and event handler.
    this(model, eventHandler, new BootProtocol(factory, model, protocol, eventHandler, console));
  }

  @Override
  public void run() {
    try {
      bootProtocol.open();
      bootProtocol.getVersion();
      bootProtocol.erase();
      bootProtocol.program();
      if (model.isReadBackVerifyEnabled()) {
        bootProtocol.readBackVerify();
      }
      if (model.isSelfVerifyEnabled()) {
        bootProtocol.selfVerify();
      }
      if (model.isResetEnabled()) {
        bootProtocol.reset();
      }
      eventHandler.finishedEverything();
    } catch (Exception e) {
      eventHandler.exception(e);
      return;
    } finally {
      bootProtocol.close();
    }
  }
}
