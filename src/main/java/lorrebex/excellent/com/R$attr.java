/*
 * Integer identifiers for custom attributes; the same values appear again in the R$styleable
 * arrays, and the private constructor prevents instances.
 */
package lorrebex.excellent.com;

public final class R$attr {
  private R$attr() {}

  public static int left_bottom_radius = 0x7f03028c;

  public static int left_top_radius = 0x7f03028d;

  public static int radius = 0x7f030364;

  public static int right_bottom_radius = 0x7f030374;

  public static int right_top_radius = 0x7f030375;

  public static int updateSpeed = 0x7f03048e;

  public static int voiceLineColor = 0x7f03049c;

  public static int voiceLineWidth = 0x7f03049d;

  public static int voiceTextSize = 0x7f03049e;
}
