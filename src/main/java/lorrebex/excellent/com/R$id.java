/*
 * View identifiers; MainActivity looks up btn, url and log_url with findViewById, and Privacy
 * looks up tv_content.
 */
package lorrebex.excellent.com;

public final class R$id {
  private R$id() {}

  public static int btn = 0x7f080063;

  public static int btn_agree = 0x7f080064;

  public static int btn_disagree = 0x7f080065;

  public static int ll_btn_bottom = 0x7f0800f1;

  public static int log_url = 0x7f0800f2;

  public static int tv_content = 0x7f0801dd;

  public static int url = 0x7f0801e2;
}
