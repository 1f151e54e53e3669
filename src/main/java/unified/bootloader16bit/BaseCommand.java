package unified.bootloader16bit;

import java.nio.ByteBuffer;

/**
 * The innermost layer of every command: a command with no fields set.
 */
public class BaseCommand extends DefaultCommand {

    /** The size of the fields that {@link Command#write} writes before the data words. */
    public static final int HEADER_SIZE = 11;

    @Override
    public <T> T accept(final FnCommandVisitor<T> visitor) {
        return visitor.forBase();
    }

    /**
     * Reads the fields that {@link Command#write} writes before the data words: command, data
     * length, unlock and address.
     *
     * @param bb little-endian buffer positioned at the command field
     * @return the command that these fields make
     */
    public static Command read(final ByteBuffer bb) {
        return new BaseCommand()
                .setCommand(Byte.toUnsignedInt(bb.get()))
                .setLength(Short.toUnsignedInt(bb.getShort()))
                .setUnlock(Integer.toUnsignedLong(bb.getInt()))
                .setAddress(Integer.toUnsignedLong(bb.getInt()));
    }
}
