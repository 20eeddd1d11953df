/*
 * Looks up localized strings for this package's widget builders from a single bundle that is
 * loaded once, when the class is first used.
 */
package ncsa.maeviz.socialscience.ui.widgetbuilders;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resource bundle access for internationalized strings of this package.
 */

public class Messages
{
  private static final String BUNDLE_NAME = "ncsa.maeviz.socialscience.ui.widgetbuilders.messages";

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
      // A missing key yields the key wrapped in exclamation marks, e.g. "foo" becomes "!foo!", so
      // the label shows it instead of failing.
      return '!' + key + '!';
    }
  }
}
