/*
 * Maps channel names to integer handle values and back, using two fixed tables: a short preferred
 * list and a full list. Name and number lookups use only the full table, while the preferred table
 * is handed out only as a copy. Both tables are LinkedHashMaps, so iteration and the copies keep
 * insertion order. The class is a static helper and cannot be instantiated.
 */
package unified.bootloader16bit.phy.can;

import java.util.LinkedHashMap;
import java.util.Map;

final class CanPeakIdentifier {
    /**
     * Every entry here also appears in allIds with the same value, so a preferred name always
     * resolves through getId.
     */
    private final static Map<String, Integer> preferredIds;
    /**
     * Each value in this table is distinct, so the reverse lookup in getString gives at most one
     * matching name.
     */
    private final static Map<String, Integer> allIds;

    static {
        preferredIds = new LinkedHashMap<>();
        preferredIds.put("PCAN_USBBUS1", 0x51);
        preferredIds.put("PCAN_USBBUS2", 0x52);
        preferredIds.put("PCAN_USBBUS3", 0x53);
        preferredIds.put("PCAN_USBBUS4", 0x54);
        preferredIds.put("PCAN_PCIBUS1", 0x41);
        preferredIds.put("PCAN_PCIBUS2", 0x42);
        preferredIds.put("PCAN_PCIBUS3", 0x43);
        preferredIds.put("PCAN_PCIBUS4", 0x44);
        preferredIds.put("PCAN_PCCBUS1", 0x61);
        preferredIds.put("PCAN_PCCBUS2", 0x62);
        preferredIds.put("PCAN_LANBUS1", 0x801);
        preferredIds.put("PCAN_LANBUS2", 0x802);
        preferredIds.put("PCAN_LANBUS3", 0x803);
        preferredIds.put("PCAN_LANBUS4", 0x804);
    }

    static {
        allIds = new LinkedHashMap<>();
        allIds.put("PCAN_USBBUS1", 0x51);
        allIds.put("PCAN_USBBUS2", 0x52);
        allIds.put("PCAN_USBBUS3", 0x53);
        allIds.put("PCAN_USBBUS4", 0x54);
        allIds.put("PCAN_USBBUS5", 0x55);
        allIds.put("PCAN_USBBUS6", 0x56);
        allIds.put("PCAN_USBBUS7", 0x57);
        allIds.put("PCAN_USBBUS8", 0x58);
        // From channel 9 on, the USB values continue at 0x509 to 0x510 rather than 0x59, and the
        // PCI and LAN series follow the same pattern.
        allIds.put("PCAN_USBBUS9", 0x509);
        allIds.put("PCAN_USBBUS10", 0x50A);
        allIds.put("PCAN_USBBUS11", 0x50B);
        allIds.put("PCAN_USBBUS12", 0x50C);
        allIds.put("PCAN_USBBUS13", 0x50D);
        allIds.put("PCAN_USBBUS14", 0x50E);
        allIds.put("PCAN_USBBUS15", 0x50F);
        allIds.put("PCAN_USBBUS16", 0x510);
        allIds.put("PCAN_ISABUS1", 0x21);
        allIds.put("PCAN_ISABUS2", 0x22);
        allIds.put("PCAN_ISABUS3", 0x23);
        allIds.put("PCAN_ISABUS4", 0x24);
        allIds.put("PCAN_ISABUS5", 0x25);
        allIds.put("PCAN_ISABUS6", 0x26);
        allIds.put("PCAN_ISABUS7", 0x27);
        allIds.put("PCAN_ISABUS8", 0x28);
        allIds.put("PCAN_DNGLPT", 0x31);
        allIds.put("PCAN_PCIBUS1", 0x41);
        allIds.put("PCAN_PCIBUS2", 0x42);
        allIds.put("PCAN_PCIBUS3", 0x43);
        allIds.put("PCAN_PCIBUS4", 0x44);
        allIds.put("PCAN_PCIBUS5", 0x45);
        allIds.put("PCAN_PCIBUS6", 0x46);
        allIds.put("PCAN_PCIBUS7", 0x47);
        allIds.put("PCAN_PCIBUS8", 0x48);
        allIds.put("PCAN_PCIBUS9", 0x409);
        allIds.put("PCAN_PCIBUS10", 0x40A);
        allIds.put("PCAN_PCIBUS11", 0x40B);
        allIds.put("PCAN_PCIBUS12", 0x40C);
        allIds.put("PCAN_PCIBUS13", 0x40D);
        allIds.put("PCAN_PCIBUS14", 0x40E);
        allIds.put("PCAN_PCIBUS15", 0x40F);
        allIds.put("PCAN_PCIBUS16", 0x410);
        allIds.put("PCAN_PCCBUS1", 0x61);
        allIds.put("PCAN_PCCBUS2", 0x62);
        allIds.put("PCAN_LANBUS1", 0x801);
        allIds.put("PCAN_LANBUS2", 0x802);
        allIds.put("PCAN_LANBUS3", 0x803);
        allIds.put("PCAN_LANBUS4", 0x804);
        allIds.put("PCAN_LANBUS5", 0x805);
        allIds.put("PCAN_LANBUS6", 0x806);
        allIds.put("PCAN_LANBUS7", 0x807);
        allIds.put("PCAN_LANBUS8", 0x808);
        allIds.put("PCAN_LANBUS9", 0x809);
        allIds.put("PCAN_LANBUS10", 0x80A);
        allIds.put("PCAN_LANBUS11", 0x80B);
        allIds.put("PCAN_LANBUS12", 0x80C);
        allIds.put("PCAN_LANBUS13", 0x80D);
        allIds.put("PCAN_LANBUS14", 0x80E);
        allIds.put("PCAN_LANBUS15", 0x80F);
        allIds.put("PCAN_LANBUS16", 0x810);
    }

    /**
     * The private constructor blocks instantiation, because every member is static.
     */
    private CanPeakIdentifier() {
    }

    /**
     * Scans allIds in insertion order and returns the first name whose value equals id, or null
     * when none matches. For example, 0x802 gives "PCAN_LANBUS2". equals compares values, so this
     * also works for Integers above the small boxed-value cache, where == would fail. A null id
     * throws NullPointerException.
     */
    static String getString(Integer id) {
        for (Map.Entry<String, Integer> entry : CanPeakIdentifier.allIds.entrySet()) {
            if (id.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns null for an unknown name.
     */
    static Integer getId(String name) {
        return CanPeakIdentifier.allIds.get(name);
    }

    static Map<String, Integer> getAllIds() {
        // Returns a fresh ordered copy, so callers can change the result without touching the
        // shared table.
        return new LinkedHashMap<>(allIds);
    }

    static Map<String, Integer> getPreferredIds() {
        return new LinkedHashMap<>(preferredIds);
    }
}
