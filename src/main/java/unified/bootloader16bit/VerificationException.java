/*
 * Exception for a read-back mismatch that keeps the address, the value read and the value
 * expected, and formats all three as eight-digit uppercase hex, e.g. address=0x00000010.
 */
package unified.bootloader16bit;

class VerificationException extends DetailedException {

    private final int address;
    private final int actual;
    private final int expected;

    public VerificationException(int address, int actual, int expected) {
        super("Read back verification failed!", String.format("At address=0x%08X, actual=0x%08X, expected=0x%08X", address, actual, expected));
        this.address = address;
        this.actual = actual;
        this.expected = expected;
    }

    int getExpected() {
        return expected;
    }

    int getActual() {
        return actual;
    }

    int getAddress() {
        return address;
    }

}
