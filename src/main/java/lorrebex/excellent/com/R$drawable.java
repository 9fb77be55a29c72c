/*
 * Integer identifiers for named drawable resources; the private constructor keeps the class from
 * being instantiated.
 */
package lorrebex.excellent.com;

public final class R$drawable {
  private R$drawable() {}

  public static int button_shape = 0x7f070082;

  public static int dialog_privacy_shape = 0x7f070088;

  public static int ic_launcher_background = 0x7f07008d;

  public static int ic_launcher_foreground = 0x7f07008e;

  public static int launch_splash = 0x7f070097;
}
