/*
 * Holds the LIN settings edited in the configuration window and persisted to the config file,
 * starting from fixed defaults. Frame ids, node address and service id are kept as hex text such
 * as "0x05" and are turned into bytes only when ProtocolLin sends a request. The bit rate and
 * checksum type are kept as values. The port list comes from the supplier given at construction,
 * which ProtocolLin replaces with one that asks the transceiver.
 */
package unified.bootloader16bit.phy.lin;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import unified.bootloader16bit.phy.AModel;

/**
 * Container for information about the LIN-specific data that needs to be
 * persisted to and from the config file.
 */
class Model extends AModel {

    private String publisherId;
    private String subscriberId;
    private String nodeId;
    private String serviceId;
    private Integer dataBitRate;
    private boolean isDataRateEnabled;
    private ChecksumType checksumType;

    /**
     * With no transceiver to ask, the port list stays empty until setPortSupplier is called.
     */
    public Model() {
        this(Collections::emptyList);
    }

    public Model(Supplier<List<String>> portSupplier) {
        this.portSupplier = portSupplier;
        publisherId = "0x05"; // AKA Command/Request ID
        subscriberId = "0x06"; // AKA Response ID
        nodeId = "0x03";
        serviceId = "0xC9";
        checksumType = ChecksumType.CLASSIC;
        dataBitRate = 9600;
        isDataRateEnabled = false;
    }

    public void setPublisherId(String id) {
        publisherId = id;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setSubscriberId(String id) {
        subscriberId = id;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public void setNodeId(String id) {
        nodeId = id;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setServiceId(String id) {
        serviceId = id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setChecksumType(ChecksumType checksumType) {
        this.checksumType = checksumType;
    }

    public ChecksumType getChecksumType() {
        return checksumType;
    }

    /**
     * The index follows the declaration order of ChecksumType, so reordering its constants changes
     * it; a null checksum type makes this throw NullPointerException.
     */
    public int getChecksumIndex() {
        return checksumType.ordinal();
    }

    public int getDataBitRate() {
        return dataBitRate;
    }

    public void setDataBitRate(Integer bitRate) {
        this.dataBitRate = bitRate;
    }

    public boolean isDataBitRateEnabled() {
        return isDataRateEnabled;
    }

    public void setDataBitRateEnabled(boolean enabled) {
        this.isDataRateEnabled = enabled;
    }

}
