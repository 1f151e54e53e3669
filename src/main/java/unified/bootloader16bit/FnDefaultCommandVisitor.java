/*
 * Lets a visitor look for a few layers and pass over the rest: each case here forwards the visitor
 * to the wrapped command, so a walk goes from the outermost layer inward until an overridden case
 * answers, or down to forBase, which stays abstract and must supply the not-found result. The
 * outermost layer of a sought kind therefore wins: with Address(5) over Address(3),
 * FnAddressAccessor yields 5 and never reaches 3.
 */
package unified.bootloader16bit;

/**
 * A {@link FnCommandVisitor} whose cases pass on to the wrapped command; a subclass overrides the
 * layers it looks for and {@link #forBase()}, the result when none of them is found.
 *
 * @param <T> the result of the function
 */
public abstract class FnDefaultCommandVisitor<T> implements FnCommandVisitor<T> {
    /**
     * Forwarding passes this same visitor on, so a subclass's overrides still apply deeper in the
     * chain; the walk recurses once per layer it passes.
     */
    @Override
    public T forData(Command others, int data) {
        return others.accept(this);
    }

    @Override
    public T forAddress(Command others, long address) {
        return others.accept(this);
    }

    @Override
    public T forUnlock(Command others, long unlock) {
        return others.accept(this);
    }

    @Override
    public T forLength(Command others, int length) {
        return others.accept(this);
    }

    @Override
    public T forCommand(Command others, int command) {
        return others.accept(this);
    }

    @Override
    public T forStatus(Command others, int status) {
        return others.accept(this);
    }

    @Override
    public T forVersion(Command others, int version) {
        return others.accept(this);
    }

    @Override
    public T forDeviceId(Command others, int deviceId) {
        return others.accept(this);
    }

    @Override
    public T forEndAddress(Command others, long endAddress) {
        return others.accept(this);
    }

    @Override
    public T forStartAddress(Command others, long startAddress) {
        return others.accept(this);
    }

    @Override
    public T forErasePageSize(Command others, int erasePageSize) {
        return others.accept(this);
    }

    @Override
    public T forMaxPacketSize(Command others, int maxPacketSize) {
        return others.accept(this);
    }

    @Override
    public T forMinWriteSize(Command others, int minWriteSize) {
        return others.accept(this);
    }

    @Override
    public T forDummy(Command others, int size) {
        return others.accept(this);
    }

    @Override
    public T forProgramStartAddress(Command others, long startAddress) {
        return others.accept(this);
    }

    @Override
    public T forProgramEndAddress(Command others, long endAddress) {
        return others.accept(this);
    }

    @Override
    public T forProgramRegionId(Command others, int region) {
        return others.accept(this);
    }
}
