/*
 * Builds the comma-separated CAN FD initialization string: a fixed clock field, then the timing
 * fields for the nominal bit rate, then, only if a data rate is set, the timing fields for that
 * rate. Callers chain withNominalRate and withDataRate and then call build. For example, 250000
 * and 2000000 give
 * "f_clock=80000000,nom_brp=8,nom_tseg1=31,nom_tseg2=8,nom_sjw=8,data_brp=1,data_tseg1=31,data_tseg2=8,data_sjw=8".
 */
package unified.bootloader16bit.phy.can;

import java.util.HashMap;
import java.util.Optional;

class CanPeakFDInitStringBuilder {
    private static final HashMap<Integer, String> nominalRateMap = new HashMap<>();
    private static final HashMap<Integer, String> dataRateMap;
    /**
     * Defaults to 500000, so build gives a complete nominal part even when withNominalRate is
     * never called.
     */
    private Integer nominalRate = 500000;
    private Optional<Integer> dataRate = Optional.empty();

    static {
        nominalRateMap.put(125000, "nom_brp=8,nom_tseg1=63,nom_tseg2=16,nom_sjw=16");
        nominalRateMap.put(250000, "nom_brp=8,nom_tseg1=31,nom_tseg2=8,nom_sjw=8");
        nominalRateMap.put(500000, "nom_brp=4,nom_tseg1=31,nom_tseg2=8,nom_sjw=8");
        nominalRateMap.put(1000000, "nom_brp=2,nom_tseg1=31,nom_tseg2=8,nom_sjw=8");

        dataRateMap = new HashMap<>();
        dataRateMap.put(1538000, "data_brp=2,data_tseg1=20,data_tseg2=5,data_sjw=5");
        dataRateMap.put(2000000, "data_brp=1,data_tseg1=31,data_tseg2=8,data_sjw=8");
        dataRateMap.put(3077000, "data_brp=1,data_tseg1=20,data_tseg2=5,data_sjw=5");
        dataRateMap.put(4000000, "data_brp=4,data_tseg1=3,data_tseg2=1,data_sjw=1");
        dataRateMap.put(5000000, "data_brp=1,data_tseg1=12,data_tseg2=3,data_sjw=3");
        dataRateMap.put(6666667, "data_brp=1,data_tseg1=9,data_tseg2=2,data_sjw=2");
        dataRateMap.put(8000000, "data_brp=1,data_tseg1=7,data_tseg2=2,data_sjw=2");
    }

    public CanPeakFDInitStringBuilder withNominalRate(Integer nominalRate) {
        this.nominalRate = nominalRate;
        return this;
    }

    public CanPeakFDInitStringBuilder withDataRate(Integer dataRate) {
        // Passing null resets the data rate to empty, and build then leaves the data timing part
        // off.
        this.dataRate = Optional.ofNullable(dataRate);
        return this;
    }

    public String build() {
        StringBuilder initializationString = new StringBuilder();
        initializationString.append("f_clock=80000000,");
        // Only the four rates keyed in nominalRateMap have timing fields; the key must match
        // exactly, e.g. 500000, not 500.
        initializationString.append(nominalRateMap.get(nominalRate));
        // The comma is added only when a data rate is present, so a nominal-only string has no
        // trailing separator.
        dataRate.ifPresent(rate -> initializationString.append("," + dataRateMap.get(rate)));
        return initializationString.toString();
    }
}
