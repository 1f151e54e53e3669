package unified.bootloader16bit;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.TreeMap;

/**
 * A target inside the program: it answers each request of {@link BootProtocol} as the bootloader of
 * a small device would, from the flash that it holds. It has no settings and is always ready.
 * The units of its figures are those that BootProtocol states.
 */
public class ProtocolMock implements Protocol {

    static final int VERSION = 0x0102;
    static final int MAX_PACKET_SIZE = 256;
    static final int DEVICE_ID = 0x4A1E;
    static final int ERASE_PAGE_SIZE = 0x400;
    static final int MIN_WRITE_SIZE = BootProtocol.PC_UNITS_PER_WORD;
    static final long PROGRAM_START_ADDRESS = 0x800;
    static final long PROGRAM_END_ADDRESS = 0x2000;
    static final int PROGRAM_REGION_ID = 1;

    /** An erased word: the 24 bits of an instruction all set, the unused upper byte clear. */
    static final int BLANK = 0x00FFFFFF;

    /** PC address to word of the program range; an address that is not here holds BLANK. */
    private final TreeMap<Long, Integer> flash = new TreeMap<>();

    @Override
    public void config() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean ready() {
        return true;
    }

    @Override
    public void open() {
    }

    @Override
    public ByteBuffer transceive(ByteBuffer commandData, Integer expectedResponseLength, Integer timeoutMilliseconds) {
        final ByteBuffer in = commandData.duplicate().flip().order(ByteOrder.LITTLE_ENDIAN);
        final Command request = BaseCommand.read(in);
        final ByteBuffer out = ByteBuffer.allocate(MAX_PACKET_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        request.write(out);
        if (request.accept(new FnCommandAccessor()) == BootProtocol.READ_VERSION) {
            out.putShort((short) VERSION).putShort((short) MAX_PACKET_SIZE).putShort((short) 0)
                    .putShort((short) DEVICE_ID).putShort((short) 0).putShort((short) ERASE_PAGE_SIZE)
                    .putShort((short) MIN_WRITE_SIZE);
        } else {
            final ByteBuffer data = ByteBuffer.allocate(MAX_PACKET_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            out.put((byte) answer(request, in, data)).put(data.flip());
        }
        return out.flip();
    }

    /**
     * Carries out a request that is answered with a status.
     *
     * @param request the header of the request
     * @param words the data words of the request
     * @param data where the data of the response goes
     * @return the status of the response
     */
    private int answer(final Command request, final ByteBuffer words, final ByteBuffer data) {
        final long address = request.accept(new FnAddressAccessor());
        final int length = request.accept(new FnDataLengthAccessor());
        final boolean unlocked = request.accept(new FnUnlockAccessor()) == BootProtocol.UNLOCK_CODE;
        final int units = length / BootProtocol.WORD_SIZE * BootProtocol.PC_UNITS_PER_WORD;
        switch (request.accept(new FnCommandAccessor())) {
            case BootProtocol.READ_PROGRAM_MEMORY_RANGE:
                data.putInt((int) PROGRAM_START_ADDRESS).putInt((int) PROGRAM_END_ADDRESS).put((byte) PROGRAM_REGION_ID);
                return BootProtocol.STATUS_SUCCESS;
            case BootProtocol.ERASE_FLASH:
                if (!unlocked) {
                    return BootProtocol.STATUS_BAD_UNLOCK_CODE;
                }
                if (address % ERASE_PAGE_SIZE != 0 || !inRange(address, ERASE_PAGE_SIZE)) {
                    return BootProtocol.STATUS_BAD_ADDRESS;
                }
                flash.subMap(address, address + ERASE_PAGE_SIZE).clear();
                return BootProtocol.STATUS_SUCCESS;
            case BootProtocol.WRITE_FLASH:
                if (!unlocked) {
                    return BootProtocol.STATUS_BAD_UNLOCK_CODE;
                }
                if (!isWordLength(length) || length != words.remaining()
                        || BaseCommand.HEADER_SIZE + length > MAX_PACKET_SIZE) {
                    return BootProtocol.STATUS_BAD_LENGTH;
                }
                if (address % MIN_WRITE_SIZE != 0 || !inRange(address, units)) {
                    return BootProtocol.STATUS_BAD_ADDRESS;
                }
                for (long a = address; a < address + units; a += BootProtocol.PC_UNITS_PER_WORD) {
                    flash.put(a, words.getInt());
                }
                return BootProtocol.STATUS_SUCCESS;
            case BootProtocol.READ_FLASH:
                if (!isWordLength(length)
                        || BaseCommand.HEADER_SIZE + BootProtocol.STATUS_SIZE + length > MAX_PACKET_SIZE) {
                    return BootProtocol.STATUS_BAD_LENGTH;
                }
                if (address % BootProtocol.PC_UNITS_PER_WORD != 0 || !inRange(address, units)) {
                    return BootProtocol.STATUS_BAD_ADDRESS;
                }
                for (long a = address; a < address + units; a += BootProtocol.PC_UNITS_PER_WORD) {
                    data.putInt(flash.getOrDefault(a, BLANK));
                }
                return BootProtocol.STATUS_SUCCESS;
            case BootProtocol.SELF_VERIFY:
                // The image is taken as valid once the program range holds any programmed word.
                return flash.isEmpty() ? BootProtocol.STATUS_VERIFY_FAILED : BootProtocol.STATUS_SUCCESS;
            case BootProtocol.RESET:
                return BootProtocol.STATUS_SUCCESS;
            default:
                return BootProtocol.STATUS_UNSUPPORTED_COMMAND;
        }
    }

    private static boolean isWordLength(final int length) {
        return length > 0 && length % BootProtocol.WORD_SIZE == 0;
    }

    private static boolean inRange(final long address, final int units) {
        return address >= PROGRAM_START_ADDRESS && address + units <= PROGRAM_END_ADDRESS;
    }

    @Override
    public String getHardwareMisconfigurationMessage() {
        return "The mock target runs inside the program and needs no hardware.";
    }
}
