package unified.bootloader16bit.phy.i2c;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import unified.bootloader16bit.phy.AModel;

/**
 * 
 * A Java representation of the I2C model.
 * It contains the different settings of the I2C interface.
 * 
 */
public class Model extends AModel {
    
    private Integer bitrate;
    private Integer addressLength;
    private Integer address;
    
    /**
     * Default constructor.
     * 
     */
    public Model() {
        this(Collections::emptyList);
    }
    
    
    /**
     * Standard constructor.
     * 
     * @param portsSuppiler a supplier of available hardware ports
     */
    public Model(Supplier<List<String>> portsSuppiler) {
        this.portSupplier = portsSuppiler;
        this.bitrate = 100000;
        this.addressLength = 7;
        this.address = 0x08;
    }
    
    /**
     * Get the I2C bitrate.
     *
     * @return {@code Integer} value representing the I2C bitrate
     */
    public Integer getBitrate() {
        return bitrate;
    }
    
    /**
     * Set the I2C bitrate.
     *
     * @param bitrate the desired I2C bitrate
     */
    public void setBitrate(Integer bitrate) {
        this.bitrate = bitrate;
        setChanged();
        notifyObservers();
    }
    
    /**
     * Set the address length, if it is one of the valid address lengths.
     *
     * @param addressLength the desired address length
     */
    public void setAddressLength(Integer addressLength) {
        if (getValidAddressLengths().contains(addressLength)) {
            this.addressLength = addressLength;
            setChanged();
            notifyObservers();
        }
    }
    
     /**
     * Get the Address length.
     *
     * @return {@code Integer} value representing the Address length
     */
    public Integer getAddressLength() {
        return addressLength;
    }
    
    /**
     * Set the address.
     *
     * @param address the desired address value
     */
    public void setAddress(Integer address) {
        this.address = address;
        setChanged();
        notifyObservers();
    }
    
     /**
     * Get the address.
     *
     * @return {@code Integer} value representing the device address.
     */
    public Integer getAddress() {
        return address;
    }

     /**
     * Get a list of valid address lengths.
     *
     * @return {@code List{@code <}Integer{@code>}} values representing the
     * Address lengths that are valid.
     */
    public List<Integer> getValidAddressLengths() {
        List<Integer> list = new ArrayList<>();
        list.add(7);
        list.add(8);
        return list;
    }
}
