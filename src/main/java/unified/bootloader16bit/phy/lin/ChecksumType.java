/*
 * Selects which of two LIN checksum variants is used for a frame.
 */
package unified.bootloader16bit.phy.lin;

public enum ChecksumType {
    CLASSIC, ENHANCED;
}
