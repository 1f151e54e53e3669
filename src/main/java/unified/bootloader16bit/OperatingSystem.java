/*
 * Reads os.name once at class load and reports Windows by a case-insensitive substring match.
 */
package unified.bootloader16bit;

public class OperatingSystem {
  private OperatingSystem() {}

  private static String name = System.getProperty("os.name");

  static String getName() {
    return name;
  }

  public static boolean isWindows() {
    return getName().toLowerCase().contains("windows");
  }
}
