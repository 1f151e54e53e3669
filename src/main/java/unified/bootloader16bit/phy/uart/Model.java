/*
 * Holds the UART settings edited in the configuration dialog: the supplier of port names, stored
 * in the base model's field, and a baud rate that starts at 9600. Changing the baud rate notifies
 * the model's observers.
 */
package unified.bootloader16bit.phy.uart;

import java.util.List;
import java.util.function.Supplier;

import unified.bootloader16bit.phy.AModel;

/** Implements the configuration model. */
public class Model extends AModel {

    /** The baud rate to use */
    private Integer baudRate;

    /** Constructor.
     * @param portSuppiler Used for port selection.
     */
    public Model(Supplier<List<String>> portSuppiler) {
        portSupplier = portSuppiler;
        baudRate = 9600;
    }

    /**
     * @return the baud rate
     */
    public int getBaudRate() {
        return baudRate;
    }

    /**
     * @param baudRate
     *            the baud rate to set
     */
    public void setBaudRate(Integer baudRate) {
        this.baudRate = baudRate;
        setChanged();
        notifyObservers();
    }
}
