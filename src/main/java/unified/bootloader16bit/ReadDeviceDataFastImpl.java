package unified.bootloader16bit;

import console16bit.Console16bit;

/**
 * Fast implementation of read device data worker class.
 */
class ReadDeviceDataFastImpl implements Runnable {

    private EventHandler eventHandler;
    private final BootProtocol bootProtocol;

    /**
     * Constructs the object using the factory, model, protocol, event
     * handler and console.
     *
     * @param factory
     * @param model
     * @param protocol
     * @param eventHandler
     * @param console
     */
    ReadDeviceDataFastImpl(Bootloader16AbstractFactory factory,
            ModelProxy model, Protocol protocol, EventHandler eventHandler, Console16bit console) {
        this.eventHandler = eventHandler;
        this.bootProtocol = new BootProtocol(factory, model, protocol, eventHandler, console);
    }

    /**
     * Implementation of Runnable. Opens the boot protocol, reads the device
     * data and reports completion or the failure to the event handler.
     */
    @Override
    public void run() {
        try {
            bootProtocol.open();
            bootProtocol.getDeviceData();
            eventHandler.finishedEverything();
        } catch (Exception e) {
            eventHandler.exception(e);
        } finally {
            bootProtocol.close();
        }
    }
}
