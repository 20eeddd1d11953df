package ncsa.gis.ui;

/**
 * A collection of constants to facilitate context sensitive help.
 */
public class HelpConstants {

	/**
	 * Indicate that there is no help for a certain GUI element.
	 */
	public static final String NO_HELP = "ncsa.gis.ui.no_help";
}
