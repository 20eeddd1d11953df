/*
 * Looks up this package's UI strings in a resource bundle that is loaded once, when the class
 * initializes.
 */
package ncsa.maeviz.lifeline.ui.wizards.buriedpipedamage;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "ncsa.maeviz.lifeline.ui.wizards.buriedpipedamage.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key shows up in the UI as, for example, !ParametersPage.title! instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}
