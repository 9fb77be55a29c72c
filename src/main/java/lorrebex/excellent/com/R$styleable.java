/*
 * Each array lists attribute identifiers from R$attr, and each index field gives a position in its
 * array; LineWaveVoiceView_voiceLineColor is 1, which matches the second entry, the voiceLineColor
 * identifier.
 */
package lorrebex.excellent.com;

public final class R$styleable {
  private R$styleable() {}

  public static int[] LineWaveVoiceView = {
    0x7f03048e, 0x7f03049c, 0x7f03049d, 0x7f03049e
  };

  public static int LineWaveVoiceView_updateSpeed = 0;

  public static int LineWaveVoiceView_voiceLineColor = 1;

  public static int LineWaveVoiceView_voiceLineWidth = 2;

  public static int LineWaveVoiceView_voiceTextSize = 3;

  /**
   * The same pairing holds here: RoundCornerImageView_radius is 2 and points at the radius
   * identifier.
   */
  public static int[] RoundCornerImageView = {
    0x7f03028c, 0x7f03028d, 0x7f030364, 0x7f030374, 0x7f030375
  };

  public static int RoundCornerImageView_left_bottom_radius = 0;

  public static int RoundCornerImageView_left_top_radius = 1;

  public static int RoundCornerImageView_radius = 2;

  public static int RoundCornerImageView_right_bottom_radius = 3;

  public static int RoundCornerImageView_right_top_radius = 4;
}
