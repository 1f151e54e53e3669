/*
 * Pauses for a given time; SleepProviderImpl backs it with Thread.sleep.
 */
package unified.bootloader16bit;

public interface SleepProvider {
    
    void sleep(long time);
    
}
