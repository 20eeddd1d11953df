/*
 * Looks up display strings for the bridge damage wizard pages in a resource bundle that is loaded
 * once, when the class is initialised.
 */
package ncsa.maeviz.ui.wizards.bridgedamage;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "ncsa.maeviz.ui.wizards.bridgedamage.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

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
			// A missing key comes back wrapped in exclamation marks, e.g. "Foo" gives "!Foo!",
			// instead of throwing.
			return '!' + key + '!';
		}
	}

}
