package unified.bootloader16bit;

import java.io.File;

/**
 * What a bootloader job reads from the 16-bit view: the hex file and the options chosen there,
 * taken when the job starts.
 */
public class ModelProxy {
    private final File hexFile;
    private final boolean readBackVerifyEnabled;
    private final boolean selfVerifyEnabled;
    private final boolean resetEnabled;

    public ModelProxy(final File hexFile, final boolean readBackVerifyEnabled, final boolean selfVerifyEnabled,
            final boolean resetEnabled) {
        this.hexFile = hexFile;
        this.readBackVerifyEnabled = readBackVerifyEnabled;
        this.selfVerifyEnabled = selfVerifyEnabled;
        this.resetEnabled = resetEnabled;
    }

    public File getHexFile() {
        return hexFile;
    }

    public boolean isReadBackVerifyEnabled() {
        return readBackVerifyEnabled;
    }

    public boolean isSelfVerifyEnabled() {
        return selfVerifyEnabled;
    }

    public boolean isResetEnabled() {
        return resetEnabled;
    }
}
