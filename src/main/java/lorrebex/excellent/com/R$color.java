/*
 * Integer identifiers, one for each named color resource, in a class that cannot be instantiated
 * because its only constructor is private.
 */
package lorrebex.excellent.com;

public final class R$color {
  private R$color() {}

  public static int black = 0x7f050021;

  public static int purple_200 = 0x7f050272;

  public static int purple_500 = 0x7f050273;

  public static int purple_700 = 0x7f050274;

  public static int teal_200 = 0x7f050281;

  public static int teal_700 = 0x7f050282;

  public static int transparent = 0x7f050285;

  public static int white = 0x7f050286;
}
