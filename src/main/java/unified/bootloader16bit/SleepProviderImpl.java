/*
 * Blocks the current thread for the given number of milliseconds.
 */
package unified.bootloader16bit;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SleepProviderImpl implements SleepProvider {

    @Override
    public void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ex) {
            Logger.getLogger(SleepProviderImpl.class.getName()).log(Level.SEVERE, null, ex);
            // Re-sets the interrupt flag that the caught exception cleared, so later code still
            // sees it.
            Thread.currentThread().interrupt();
        }
    }

}
