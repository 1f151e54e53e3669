package unified.bootloader16bit;

/**
 * Implementation of {@link FnCommandVisitor} to count the number of data bytes in the command chain.
 * The visitor returns the number as {@link Integer}.
 */
public class FnWriteDataByteCounter extends FnDefaultCommandVisitor<Integer> {
  @Override
  public Integer forData(final Command others, final int data) {
    return BootProtocol.WORD_SIZE + others.accept(this);
  }

  @Override
  public Integer forBase() {
    return 0;
  }
}
