package unified.bootloader16bit;

public class ProtocolInUseException extends DetailedException {
  public ProtocolInUseException(final String string) {
    super("Adapter already in use!", string);
  }
}
