/*
 * Integer identifiers for named XML resources, in static fields of a class that cannot be
 * instantiated.
 */
package lorrebex.excellent.com;

public final class R$xml {
  private R$xml() {}

  public static int backup_rules = 0x7f120000;

  public static int data_extraction_rules = 0x7f120001;

  public static int fm_file_pathss = 0x7f120002;

  public static int network_security_config = 0x7f120003;
}
