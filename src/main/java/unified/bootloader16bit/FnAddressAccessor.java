package unified.bootloader16bit;

/**
 * Reads the address of a command: the outermost one set, or 0L when none is.
 */
public class FnAddressAccessor extends FnDefaultCommandVisitor<Long> {
    @Override
    public Long forAddress(final Command others, final long address) {
        return address;
    }

    @Override
    public Long forBase() {
        return 0L;
    }
}
