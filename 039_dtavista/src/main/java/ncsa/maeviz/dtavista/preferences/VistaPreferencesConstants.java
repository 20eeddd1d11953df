/*
 * Names the keys for the Vista host, user name, password, and full and short database names.
 */
package ncsa.maeviz.dtavista.preferences;

public class VistaPreferencesConstants {

	public static String HOST = "vistaHost";
	public static String USERNAME = "vistaUser";
	public static String PASSWORD = "vistaPassword";
	public static String DBNAME = "vistaDb";
	public static String SHORTDBNAME = "vistaShortDb";

}
