/*
 * Resolves UI strings from the package's messages bundle, which is loaded once at class
 * initialization; an unknown key yields the key wrapped in exclamation marks, e.g. "!foo!",
 * instead of an exception.
 */
package ncsa.maeviz.ui.wizards.buildingdamage;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages 
{

	private static final String BUNDLE_NAME = "ncsa.maeviz.ui.wizards.buildingdamage.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}
	
	public static String getString(String key) 
	{
		try 
		{
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) 
		{
			return '!' + key + '!';
		}
	}
}
