/*
 * Computes the LIN protected identifier: the six-bit frame id with two parity bits placed in bits
 * 6 and 7.
 */
package unified.bootloader16bit.phy.lin;

public class Pid {

    private Pid() {
        // Avoid instantiation.
    }

    public static byte getBit(byte source, int bitPosition) {
        return (byte) ((source >>> (bitPosition)) & 1);
    }

    public static byte get(byte parity0, byte parity1, byte frameId) {
        byte pid = frameId;
        pid |= (byte) (parity0 << 6);
        pid |= (byte) (parity1 << 7);
        return pid;
    }

    /**
     * Example: id 0x05 has bits 0 and 2 set, so parity0 = 1^0^1^0 = 0 and parity1 = NOT 0 = 1,
     * giving 0x85. Ids must fit in six bits, because the upper two bits are combined by OR.
     */
    public static byte get(byte frameId) {
        byte id0 = getBit(frameId, 0);
        byte id1 = getBit(frameId, 1);
        byte id2 = getBit(frameId, 2);
        byte id3 = getBit(frameId, 3);
        byte id4 = getBit(frameId, 4);
        byte id5 = getBit(frameId, 5);
        byte parity0 = (byte) (id0 ^ id1 ^ id2 ^ id4);
        byte parity1 = (byte) (~(id1 ^ id3 ^ id4 ^ id5) & 1);
        return get(parity0, parity1, frameId);
    }

}
