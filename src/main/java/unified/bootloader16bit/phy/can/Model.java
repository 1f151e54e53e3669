/*
 * Holds the CAN settings that a configuration window edits and the protocol reads. These are the
 * nominal and data bit rates, the two message IDs as unparsed text, the ID format, the CAN-FD
 * switch and its transmit data length. Defaults are set in the constructor, and getTxDL makes the
 * effective data length depend on the CAN-FD flag.
 */
package unified.bootloader16bit.phy.can;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import unified.bootloader16bit.phy.AModel;

class Model extends AModel
{
    private Integer nominalBitRate;
    /**
     * Kept as text; MessageFormat.getId turns these into numbers only when the device mapping is
     * built.
     */
    private String hostToDeviceId;
    private String deviceToHostId;
    private Integer dataBitRate;
    private boolean isDataRateEnabled;
    /**
     * Not set by the constructor, so it starts false and getTxDL starts by returning 8.
     */
    private boolean isCanFdEnabled;
    private Integer txDL;
    private MessageFormat messageFormat;

    private static final Integer CAN_CLASSIC_TX_DL = 8;

    public Model()
    {
        // The default port supplier offers an empty list of ports.
        this(Collections::emptyList);
    }

    public Model(Supplier<List<String>> portSupplier)
    {
        // portSupplier and port are inherited from AModel; the port starts unselected, so nothing
        // is chosen until the user picks one.
        this.portSupplier = portSupplier;
        nominalBitRate = 125000;
        hostToDeviceId = "0xA1";
        deviceToHostId = "0xA2";
        port = NO_PORT_SELECTED;
        dataBitRate = 2_000_000;
        isDataRateEnabled = false;
        txDL = CAN_CLASSIC_TX_DL;
        messageFormat = MessageFormat.STANDARD;
    }

    public Integer getNominalBitRate()
    {
        return nominalBitRate;
    }

    public void setNominalBitRate(Integer bitRate)
    {
        nominalBitRate = bitRate;
    }

    public void setHostToDeviceId(String id)
    {
        hostToDeviceId = id;
    }

    public String getHostToDeviceId()
    {
        return hostToDeviceId;
    }

    public void setDeviceToHostId(String id)
    {
        deviceToHostId = id;
    }

    public String getDeviceToHostId()
    {
        return deviceToHostId;
    }

    public int getDataBitRate()
    {
        return dataBitRate;
    }

    public void setDataBitRate(Integer bitRate)
    {
        dataBitRate = bitRate;
    }

    public boolean isDataBitRateEnabled()
    {
        return isDataRateEnabled;
    }

    public void setDataBitRateEnabled(boolean enabled)
    {
        isDataRateEnabled = enabled;
    }

    public boolean isCanFdEnabled()
    {
        return isCanFdEnabled;
    }

    public void setCanFdEnabled(boolean enabled)
    {
        isCanFdEnabled = enabled;
    }

    public Integer getTxDL()
    {
        // A stored FD length only takes effect while CAN-FD is on. For example, setTxDL(64) with
        // FD off still yields 8 here.
        if(isCanFdEnabled)
        {
            return txDL;
        }
        else
        {
            return CAN_CLASSIC_TX_DL;
        }
    }

    public void setTxDL(Integer txDL)
    {
        this.txDL = txDL;
    }

    public Integer getFDTxDL()
    {
        // Returns the stored length regardless of the FD flag, so a value set for CAN-FD stays
        // visible while FD is off.
        return txDL;
    }

    public MessageFormat getMessageFormat()
    {
        return messageFormat;
    }

    public void setMessageFormat(MessageFormat messageFormat)
    {
        this.messageFormat = messageFormat;
    }
}
