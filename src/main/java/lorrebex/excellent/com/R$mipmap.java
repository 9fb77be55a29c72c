/*
 * Integer identifiers for named mipmap resources, in a class that cannot be instantiated.
 */
package lorrebex.excellent.com;

public final class R$mipmap {
  private R$mipmap() {}

  public static int ic_launcher = 0x7f0d0001;

  public static int ic_launcher_round = 0x7f0d0002;

  public static int logo = 0x7f0d0003;

  public static int main_bg = 0x7f0d0004;

  public static int start_bg = 0x7f0d0005;
}
