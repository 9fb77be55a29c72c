/*
 * Holds the integer identifier of the app_name string resource.
 */
package lorrebex.excellent.com;

public final class R$string {
  private R$string() {}

  public static int app_name = 0x7f0f001c;
}
