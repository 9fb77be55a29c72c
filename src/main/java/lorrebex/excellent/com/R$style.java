/*
 * Integer identifiers for named styles; the fields are not final, so they are not compile-time
 * constants.
 */
package lorrebex.excellent.com;

public final class R$style {
  private R$style() {}

  public static int Activity_splash = 0x7f100000;

  public static int AppTheme = 0x7f10000a;

  public static int NoTitleFullscreen = 0x7f100132;

  public static int TransTheme = 0x7f1002d5;
}
