/*
 * An observable holder of the available ports, which come from a pluggable supplier, and of the
 * currently chosen port. A null supplier or a null list counts as no ports. When no port is
 * chosen, the first listed port is picked lazily. Observers are notified only by a setPort call
 * that names a listed port.
 */
package unified.bootloader16bit.phy;

import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Optional;
import java.util.function.Supplier;

public abstract class AModel extends Observable
{
    protected static final Supplier<List<String>> NO_PORTS_SUPPLIER = Collections::emptyList;

    protected Supplier<List<String>> portSupplier = NO_PORTS_SUPPLIER;
    protected static final String NO_PORT_SELECTED = "";
    protected String port = NO_PORT_SELECTED;

    public void setPortSupplier(Supplier<List<String>> portSupplier)
    {
        // A port already chosen is kept even if the new supplier does not list it.
        this.portSupplier = Optional.ofNullable(portSupplier).orElse(NO_PORTS_SUPPLIER);
        if (!isPortSelected()) {
            selectDefaultPort();
        }
    }

    protected void selectDefaultPort()
    {
        List<String> ports = getPorts();
        // Picks a port without notifying observers; an empty list leaves the empty-string marker
        // in place.
        port = ports.isEmpty() ? NO_PORT_SELECTED : ports.get(0);
    }

    public boolean isPortSelected()
    {
        return (port != null) && !port.isEmpty();
    }

    public final List<String> getPorts()
    {
        return Optional.ofNullable(portSupplier.get()).orElseGet(NO_PORTS_SUPPLIER);
    }

    public String getPort()
    {
        if(!isPortSelected()) {
            selectDefaultPort();
        }
        return port;
    }

    public void setPort(String port)
    {
        // Ports absent from the current list are ignored silently, with no notification.
        if (getPorts().contains(port)) {
            this.port = port;
            setChanged();
            notifyObservers();
        }
    }
}
