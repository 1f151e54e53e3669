package unified.bootloader16bit.phy.i2c;

/**
 * Representation of common I2C bitrates.
 */
public class I2CBitrate {
    private final int bitrate;
    private final String description;
    
    /**
     * Standard constructor.
     *
     * @param bitrate the desired bitrate
     * @param description the bitrate description
     */
    public I2CBitrate(int bitrate, String description) {
        this.bitrate = bitrate; 
        this.description = description;
    }
    
    @Override
    public String toString() {
        return description;
    }
    
    /**
     * Gets the I2C bitrate.
     *
     * @return the I2C bitrate.
     */
    public int getValue() {
        return bitrate;
    }
}
