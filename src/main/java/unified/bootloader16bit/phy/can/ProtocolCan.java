/*
 * Implements the bootloader Protocol over a native CAN transport wrapper. open initializes the
 * selected channel in classic or CAN-FD mode and builds a message-type code from the ID format and
 * FD options. It then registers a forward and a reverse ID mapping that use that code. transceive
 * moves command bytes through two reused 10000-byte buffers. The Model holds the user settings,
 * and config shows them in a window and logs them. When the native wrapper cannot be created, a
 * DLLWrapperNotLoaded is used instead and the problem is passed to the handler rather than thrown.
 */
package unified.bootloader16bit.phy.can;

import console16bit.Console16bit;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;

import unified.bootloader16bit.OperatingSystem;
import unified.bootloader16bit.Protocol;
import unified.bootloader16bit.ProtocolException;
import unified.bootloader16bit.phy.Bitrate;
import unified.bootloader16bit.phy.Config;

/**
 * A class to write data to a CAN communication channel.
 */
public class ProtocolCan implements Protocol
{
    private final Console16bit console;
    private final Model model;
    private final DLLWrapper tp;
    private final Config<Model, Controller> config;
    /**
     * Reused by every call: in carries the FD init string and out receives each reply; both are
     * little-endian.
     */
    private final ByteBuffer in;
    private final ByteBuffer out;

    static final String BAD_CONNECTION_DETAILS =
        "Verify that the correct protocol generator, bitrate, and message IDs are selected in the Settings->CAN menu.";

    /**
     * Maps the ID format to the base message-type code, 0 for standard and 2 for extended;
     * initCanFd adds the FD and BRS flags to this base.
     */
    private static final EnumMap<MessageFormat.Type, Integer> canIdFormatMapping =
        new EnumMap<>(MessageFormat.Type.class);

    static final int PCANTP_CAN_MSGTYPE_STANDARD = 0x0;
    static final int PCANTP_CAN_MSGTYPE_EXTENDED = 0x2;
    static final int PCANTP_CAN_MSGTYPE_FD = 0x4;
    static final int PCANTP_CAN_MSGTYPE_BRS = 0x8;
    private static final int PCANTP_ISOTP_FORMAT_NORMAL = 0x1;
    private static final int PCANTP_ISOTP_MSGTYPE_DIAGNOSTIC = 0x1;
    private static final int PCANTP_ISOTP_ADDRESSING_PHYSICAL = 0x1;
    /**
     * Both stay 0 until an ID string parses, and a later parse failure keeps the previous value.
     */
    private int canId = 0;
    private int canIdFlowCtrl = 0;

    static final String CAN_ONLY_ON_WINDOWS_ERROR =
        "The CAN driver used currently is only supported in Windows.  Please use a Windows machine to use the CAN protocol.";
    static final String DLL_FAILED_TO_LOAD =
        "The required CAN drivers failed to load.  They may be missing, corrupted, or unavailable.";

    static
    {
        canIdFormatMapping.put(MessageFormat.Type.EXTENDED, PCANTP_CAN_MSGTYPE_EXTENDED);
        canIdFormatMapping.put(MessageFormat.Type.STANDARD, PCANTP_CAN_MSGTYPE_STANDARD);
    }

    /**
     * Never returns null. The native wrapper is only attempted on Windows. A non-Windows system,
     * or a NoClassDefFoundError or ProtocolException while creating the wrapper, is passed to the
     * handler before a DLLWrapperNotLoaded is returned.
     */
    private static DLLWrapper getDLLWrapper(Consumer<ProtocolException> handler)
    {
        try
        {
            if(OperatingSystem.isWindows())
            {
                return new DLLWrapperImpl();
            }
            else
            {
                handler.accept(
                    new ProtocolException(CAN_ONLY_ON_WINDOWS_ERROR));
            }
        }
        catch(NoClassDefFoundError ex)
        {
            handler.accept(new ProtocolException(DLL_FAILED_TO_LOAD));
        }
        catch(ProtocolException ex)
        {
            handler.accept(ex);
        }
        return new DLLWrapperNotLoaded();
    }

    /**
     * Create a CAN protocol instance
     *
     * @param console the current console
     * @param handler  a Consumer that can handle a ProtocolException
     */
    public ProtocolCan(Console16bit console, Consumer<ProtocolException> handler)
    {
        this(console, ProtocolCan.getDLLWrapper(handler), new ConfigImpl());
    }

    ProtocolCan(Console16bit console, DLLWrapper wrapper, Config<Model, Controller> config)
    {
        this(console, wrapper, config, new Model());
        // Set after the delegated constructor has assigned the fields that getAvailableIds uses.
        // The four-argument constructor leaves a supplied model's port supplier untouched.
        model.setPortSupplier(this::getAvailableIds);
    }

    ProtocolCan(
        Console16bit console,
        DLLWrapper wrapper,
        Config<Model, Controller> config,
        Model model)
    {
        this.console = console;
        tp = wrapper;
        this.config = config;
        this.model = model;

        in = ByteBuffer.allocate(10000);
        in.order(ByteOrder.LITTLE_ENDIAN);
        out = ByteBuffer.allocate(10000);
        out.order(ByteOrder.LITTLE_ENDIAN);
    }

    private void printDllLog(Level level)
    {
        ArrayList<String> consoleText = new ArrayList<>();

        // Drains every pending log entry, then writes them all as one console line, such as
        // DLL:[a, b]. With nothing pending it still writes DLL:[].
        while(tp.getDllLogSize() > 0)
        {
            consoleText.add(tp.getDllLogString());
        }
        console.addConsoleText(level, "DLL:" + consoleText);
    }

    /**
     * Configure the CAN module
     */
    @Override
    public void config()
    {
        try
        {
            config.show(model);
            // Runs after config.show returns and logs the settings as they stand at that point.
            reportToConsole();
        }
        catch(IOException ex)
        {
            console.addConsoleText(Level.SEVERE, "Unable to load configuration settings window.");
        }
    }

    /**
     * Close a CAN serial communication port
     */
    @Override
    public void close()
    {
        //Close the CAN interface
        tp.uninitialize();
        // The log is flushed after uninitializing, so messages produced by that call are included.
        printDllLog(Level.FINEST);
    }

    @Override
    public boolean ready()
    {
        return model.isPortSelected();
    }

    private void setCanId(Integer id)
    {
        this.canId = id;
    }

    private void setIdFlowCtrl(Integer id)
    {
        this.canIdFlowCtrl = id;
    }

    private int initCanFd()
    {
        int canIdType = getCanIdType();
        CanPeakFDInitStringBuilder builder = new CanPeakFDInitStringBuilder().withNominalRate(
            model.getNominalBitRate());

        // Flags are added to build the code. For example, extended 2 plus FD 4 gives 6, and with
        // the data bit rate on, adding BRS 8 gives 14.
        canIdType += PCANTP_CAN_MSGTYPE_FD;

        if(model.isDataBitRateEnabled())
        {
            builder = builder.withDataRate(model.getDataBitRate());
            canIdType += PCANTP_CAN_MSGTYPE_BRS;
        }
        String canParameters = builder.build();
        console.addConsoleText(Level.FINE, "Peak CAN-FD Config String: " + canParameters);

        // clear, put and flip leave position 0 and the limit at the string's byte length in the
        // platform default charset, so the wrapper receives exactly the init string. The string
        // must fit in 10000 bytes.
        in.clear();
        in.put(canParameters.getBytes());
        in.flip();
        tp.initializeFd(CanPeakIdentifier.getId(model.getPort()), in);
        return canIdType;
    }

    private int initCan()
    {
        console.addConsoleText(
            Level.FINE, "Configuring Peak CAN Controller : " + model.getPort() + ", Baud Rate: " +
                model.getNominalBitRate().toString());
        tp.initialize(CanPeakIdentifier.getId(model.getPort()), model.getNominalBitRate());
        return getCanIdType();
    }

    private void setDeviceMapping(int canIdType) throws ProtocolException
    {
        // Resolved first, so an unsupported data length throws before either ID is parsed or any
        // mapping is set.
        final Integer dlc = getDlc(model.getTxDL());

        // ID text that does not parse under the current format leaves the field unchanged, which
        // is 0 on first use.
        model.getMessageFormat().getId(model.getHostToDeviceId()).ifPresent(this::setCanId);
        model.getMessageFormat().getId(model.getDeviceToHostId()).ifPresent(this::setIdFlowCtrl);

        final CanMapping mapping = new CanMapping(canId, canIdFlowCtrl, canIdType, dlc,
            new CanNetAddrInfo(0, PCANTP_ISOTP_FORMAT_NORMAL, PCANTP_ISOTP_MSGTYPE_DIAGNOSTIC, 0xF1,
                1, PCANTP_ISOTP_ADDRESSING_PHYSICAL));

        // Flush the DLL log before adding the mappings
        printDllLog(Level.FINEST);

        // Mirrors the forward mapping: the two CAN IDs swap, and the address fields are filled
        // from the forward mapping's target and source getters.
        final CanMapping reverseOfMapping =
            new CanMapping(mapping.getCanIdFlowCtrl(), mapping.getCanId(), canIdType, dlc,
                new CanNetAddrInfo(0, PCANTP_ISOTP_FORMAT_NORMAL, PCANTP_ISOTP_MSGTYPE_DIAGNOSTIC,
                    mapping.getCanNetAddrInfo().getTargetAddr(),
                    mapping.getCanNetAddrInfo().getSourceAddr(),
                    PCANTP_ISOTP_ADDRESSING_PHYSICAL));
        tp.setMapping(mapping);
        tp.addMapping();
        tp.setMapping(reverseOfMapping);
        tp.addMapping();
        // Set again after both adds, so the forward mapping is the last one set.
        tp.setMapping(mapping);
    }

    /**
     * Open and configure a CAN module
     */
    @Override
    public void open() throws ProtocolException
    {
        int canIdType;
        if(model.isCanFdEnabled())
        {
            canIdType = initCanFd();
        }
        else
        {
            canIdType = initCan();
        }
        console.addConsoleText(Level.FINE, getDllInfo());
        // The channel is already initialized here, so a ProtocolException for a bad TX data length
        // is thrown after initialization has happened.
        setDeviceMapping(canIdType);
    }

    private String getDllInfo()
    {
        return "Peak DLL Version = " + tp.getPeakDllVersion() + System.lineSeparator() +
        "   ubhapeakcanadapterdll Build Date = " + tp.getDllBuildDate();
    }

    private Integer getCanIdType()
    {
        // Yields 0 for standard and 2 for extended; this is the whole type code for classic CAN
        // and the base for CAN-FD.
        return canIdFormatMapping.get(model.getMessageFormat().getType());
    }

    @Override
    public ByteBuffer transceive(
        ByteBuffer commandData, Integer responseLength, Integer timeoutMilliseconds)
    {
        // A duplicate shares content but has its own position and limit, so flipping it leaves the
        // caller's positions intact. commandData must be in write mode, with its position at the
        // end of the data.
        ByteBuffer input = commandData.duplicate();
        input.flip();
        out.clear();
        tp.transceive(input, out, timeoutMilliseconds);
        out.flip();
        // The returned view shares storage with out, so the next transceive replaces its bytes; a
        // caller that keeps the data must copy it first.
        return out.duplicate();
    }

    @Override
    public String getHardwareMisconfigurationMessage()
    {
        return BAD_CONNECTION_DETAILS;
    }

    private String reportHardwareSettings()
    {
        String canType = model.isCanFdEnabled() ? "CAN-FD" : "CAN";
        String textToConsole =
                "Selected " + canType + " Module and Settings: " + model.getPort() + ", Nominal Bitrate = " +
                        new Bitrate(model.getNominalBitRate()).toString();
        // TX data length is only reported with CAN-FD on, and the data bitrate only when the data
        // bit rate switch is also on.
        if(model.isCanFdEnabled())
        {
            textToConsole += ", TX Data Length = " + model.getTxDL();
            if(model.isDataBitRateEnabled())
            {
                textToConsole += ", Data Bitrate = " + new Bitrate(model.getDataBitRate()).toString();
            }
        }
        return textToConsole;
    }

    private void reportCANTPMessageIds()
    {
        ArrayList<String> consoleText = new ArrayList<>();
        consoleText.add(reportHardwareSettings());
        consoleText.add(
            "Host to Device CAN IDs: Messages = " + model.getHostToDeviceId() + ", Flow Control = " +
                model.getHostToDeviceId());
        consoleText.add("Device to Host CAN IDs: Messages = " + model.getDeviceToHostId() +
            ", Flow Control = " + model.getDeviceToHostId());
        console.addConsoleText(Level.CONFIG, consoleText);
    }

    public final void reportToConsole()
    {
        reportCANTPMessageIds();
    }

    boolean isHardwareAvailable(int handle)
    {
        // A wrapper result of 0 means the channel is available; any other value means it is not.
        return tp.isHardwareAvailable(handle) == 0 ? true : false;
    }

    List<String> getAvailableIds()
    {
        // A LinkedHashMap keeps the preferred iteration order, so available channel names come
        // back in that order.
        Map<String, Integer> possibleIds = CanPeakIdentifier.getPreferredIds();
        Map<String, Integer> availableIds = new LinkedHashMap<>();
        for(Map.Entry<String, Integer> currentId : possibleIds.entrySet())
        {
            if(isHardwareAvailable(currentId.getValue()))
            {
                availableIds.put(currentId.getKey(), currentId.getValue());
            }
        }
        return new ArrayList<>(availableIds.keySet());
    }

    Integer getDlc(Integer txdl) throws ProtocolException
    {
        // Maps TX data lengths to the DLC codes used by the PEAK driver
        final HashMap<Integer, Integer> map = new HashMap<>();
        map.put(1, 1);
        map.put(2, 2);
        map.put(3, 3);
        map.put(4, 4);
        map.put(5, 5);
        map.put(6, 6);
        map.put(7, 7);
        map.put(8, 8);
        // Lengths 1 to 8 map to themselves, and the CAN-FD lengths 12, 16, 20, 24, 32, 48 and 64
        // map to codes 9 through 15; for example, 20 gives 11.
        map.put(12, 9);
        map.put(16, 10);
        map.put(20, 11);
        map.put(24, 12);
        map.put(32, 13);
        map.put(48, 14);
        map.put(64, 15);

        Integer dlc = map.get(txdl);
        // Any other length, such as 10, has no code and raises a ProtocolException naming the
        // rejected value.
        if(dlc == null)
        {
            throw new ProtocolException("Invalid TXDL provided (" + txdl.toString() + ")");
        }
        return dlc;
    }
}
