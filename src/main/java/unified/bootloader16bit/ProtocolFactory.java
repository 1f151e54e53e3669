/*
 * Maps a protocol code to a Protocol for the given console. It falls back to ProtocolNull for a
 * null code, a null console or an unmatched code, so it never returns null.
 */
package unified.bootloader16bit;

import console16bit.Console16bit;

import java.util.function.Consumer;

import toplevel.ProtocolCodes;

import unified.bootloader16bit.phy.can.ProtocolCan;
import unified.bootloader16bit.phy.i2c.ProtocolI2C;
import unified.bootloader16bit.phy.lin.ProtocolLin;
import unified.bootloader16bit.phy.uart.ProtocolUart;

public class ProtocolFactory {
  private ProtocolFactory() {}

  static Protocol getProtocol(String protocolString, Console16bit console) {
    // Supplies a handler that discards ProtocolExceptions.
    return getProtocol(protocolString, console, e -> {
    });
  }

  static Protocol getProtocol(String protocolString, Console16bit console,
      Consumer<ProtocolException> exceptionHandler) {
    if (protocolString == null) {
      return new ProtocolNull();
    }
    if (console == null) {
      return new ProtocolNull();
    }
    // Codes are compared with String.equals, so matching is exact and case-sensitive. Only the CAN
    // protocol receives the exception handler, and the mock protocol does not use the console.
    if (protocolString.equals(ProtocolCodes.UART)) {
      return new ProtocolUart(console);
    }
    if (protocolString.equals(ProtocolCodes.CAN)) {
      return new ProtocolCan(console, exceptionHandler);
    }
    if (protocolString.equals(ProtocolCodes.I2C)) {
      return new ProtocolI2C(console);
    }
    if (protocolString.equals(ProtocolCodes.MOCK)) {
      return new ProtocolMock();
    }
    if (protocolString.equals(ProtocolCodes.LIN)) {
      return new ProtocolLin(console);
    }
    return new ProtocolNull();
  }
}
