/*
 * Layout identifiers given to setContentView by the activities and to inflate for the privacy
 * dialog.
 */
package lorrebex.excellent.com;

public final class R$layout {
  private R$layout() {}

  public static int activity_main = 0x7f0b001c;

  public static int activity_privacy = 0x7f0b001d;

  public static int activity_start = 0x7f0b001e;

  public static int dialog_privacy_show = 0x7f0b002f;
}
