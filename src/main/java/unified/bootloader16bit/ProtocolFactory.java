package unified.bootloader16bit;

import console16bit.Console16bit;

import java.util.function.Consumer;

import unified.bootloader16bit.phy.can.ProtocolCan;
import unified.bootloader16bit.phy.i2c.ProtocolI2C;
import unified.bootloader16bit.phy.lin.ProtocolLin;
import unified.bootloader16bit.phy.uart.ProtocolUart;

public class ProtocolFactory {
  private ProtocolFactory() {}

  static Protocol getProtocol(String protocolString, Console16bit console192x) {
    return getProtocol(protocolString, console192x, e -> {
    });
  }

  static Protocol getProtocol(String protocolString, Console16bit console192x,
      Consumer<ProtocolException> exceptionHandler) {
    if (protocolString == null) {
      return new ProtocolNull();
    }
    if (console192x == null) {
      return new ProtocolNull();
    }
    if (protocolString.equals("UART")) {
      return new ProtocolUart(console192x);
    }
    if (protocolString.equals("CAN")) {
      return new ProtocolCan(console192x, exceptionHandler);
    }
    if (protocolString.equals("I2C")) {
      return new ProtocolI2C(console192x);
    }
    if (protocolString.equals("MOCK")) {
      return new ProtocolMock();
    }
    if (protocolString.equals("LIN")) {
      return new ProtocolLin(console192x);
    }
    return new ProtocolNull();
  }
}
