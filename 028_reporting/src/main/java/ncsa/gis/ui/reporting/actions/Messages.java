/*
 * Looks up localized strings for the actions package in a resource bundle that is loaded once,
 * when the class initializes.
 */
package ncsa.gis.ui.reporting.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages 
{
	private static final String BUNDLE_NAME = "ncsa.gis.ui.reporting.actions.messages";

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() { }

	public static String getString(String key) 
	{
		try 
		{
			return RESOURCE_BUNDLE.getString(key);
		} 
		catch (MissingResourceException e) 
		{
			// A missing key gives back the key wrapped in exclamation marks, for example
			// !RunReport.x!, instead of throwing.
			return '!' + key + '!';
		}
	}
}
