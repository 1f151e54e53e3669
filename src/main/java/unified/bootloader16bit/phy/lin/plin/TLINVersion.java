/*
 * Immutable record of the version of the LIN API, as major, minor, revision and build numbers.
 */
package unified.bootloader16bit.phy.lin.plin;

public class TLINVersion {

    /** Major part of the version. */
    public final int major;

    /** Minor part of the version. */
    public final int minor;

    /** Revision part of the version. */
    public final int revision;

    /** Build part of the version. */
    public final int build;

    public TLINVersion(int major, int minor, int revision, int build) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
        this.build = build;
    }

}
