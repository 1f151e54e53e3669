/*
 * Stand-alone run of the native CAN transport. It loads two native libraries, probes three channel
 * handles and initializes the first at 250000. It then registers a forward and a reverse CAN ID
 * mapping, sends two 11-byte payloads with a 2000 timeout and uninitializes. It calls CanTpApi
 * directly and skips the configuration and parsing steps that ProtocolCan performs.
 */
package unified.bootloader16bit.phy.can;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LibMain
{
    /**
     * Runs when the class is initialized, so both native libraries are loaded before main
     * constructs anything.
     */
    static
    {
        System.loadLibrary("PCAN-ISO-TP");
        System.loadLibrary("ubhapeakcanadapterdll");
    }

    public static void main(String[] args)
    {
        LibMain libMain = new LibMain();
        libMain.run();
    }

    private void run()
    {
        int PCAN_USBBUS1         = 0x51;
        int PCAN_USBBUS2         = 0x52;
        int PCAN_USBBUS3         = 0x53;

        int PCANTP_CAN_MSGTYPE_STANDARD        = 0x0;
        int PCANTP_CAN_MSGTYPE_EXTENDED        = 0x2;
        int PCANTP_ISOTP_ADDRESSING_PHYSICAL   = 0x1;
        int PCANTP_ISOTP_FORMAT_NORMAL         = 0x1;
        int PCANTP_ISOTP_MSGTYPE_DIAGNOSTIC    = 0x1;

        int dlc = 0;

        CanTpApi tp = new CanTpApi();

        // Query each PEAK USB channel
        tp.isHardwareAvailable(PCAN_USBBUS1);
        tp.isHardwareAvailable(PCAN_USBBUS2);
        tp.isHardwareAvailable(PCAN_USBBUS3);

        tp.initialize(PCAN_USBBUS1, 250000);

        CanNetAddrInfo canNetAddrInfo = new CanNetAddrInfo(1, PCANTP_ISOTP_FORMAT_NORMAL, PCANTP_ISOTP_MSGTYPE_DIAGNOSTIC,0xF1, 1, PCANTP_ISOTP_ADDRESSING_PHYSICAL);
        CanMapping mapping = new CanMapping(0xA1, 0xA2, PCANTP_CAN_MSGTYPE_STANDARD, dlc, canNetAddrInfo);

        // Mirrors the forward mapping: the data ID and flow-control ID swap places (0xA2 and
        // 0xA1), and the address fields are filled from the forward mapping's target and source
        // getters.
        CanMapping reverseOfMapping =
            new CanMapping(mapping.getCanIdFlowCtrl(), mapping.getCanId(), PCANTP_CAN_MSGTYPE_STANDARD, dlc,
                new CanNetAddrInfo(1, PCANTP_ISOTP_FORMAT_NORMAL, PCANTP_ISOTP_MSGTYPE_DIAGNOSTIC, mapping.getCanNetAddrInfo().getTargetAddr(), mapping.getCanNetAddrInfo().getSourceAddr(), PCANTP_ISOTP_ADDRESSING_PHYSICAL));

        tp.setMapping(mapping);
        tp.addMapping();
        tp.setMapping(reverseOfMapping);
        tp.addMapping();

        // Both mappings have been added; the forward one is set again so it is the last mapping
        // set before sending.
        tp.setMapping(mapping);

        ByteBuffer in = ByteBuffer.allocate(10000);
        in.order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer out = ByteBuffer.allocate(10000);
        out.order(ByteOrder.LITTLE_ENDIAN);

        // Eleven bytes are put, and flip then makes position 0 and limit 11, so exactly those
        // bytes form the payload. out is cleared so the reply fills it from the start.
        in.clear();
        in.put((byte) 0x0);
        in.put((byte) 0x0);
        in.put((byte) 0x0);
        in.put((byte) 0x0);
        in.put((byte) 0x0);
        in.put((byte) 0x0);
        in.put((byte) 0x0);
        in.put((byte) 0x0);
        in.put((byte) 0x0);
        in.put((byte) 0x0);
        in.put((byte) 0x0);
        in.flip();
        out.clear();
        tp.transceive(in, out, 2000);

        // The same buffer is reused: clear resets position to 0, so the 11 new bytes overwrite the
        // first payload.
        in.clear();
        in.put((byte) 0xb);
        in.put((byte) 0x08);
        in.put((byte) 0x0);
        in.put((byte) 0x0);
        in.put((byte) 0x0);
        in.put((byte) 0x0);
        in.put((byte) 0x0);
        in.put((byte) 0x0);
        in.put((byte) 0x0);
        in.put((byte) 0x0);
        in.put((byte) 0x0);

        in.flip();
        out.clear();
        tp.transceive(in, out, 2000);

        tp.uninitialize();
    }

}
