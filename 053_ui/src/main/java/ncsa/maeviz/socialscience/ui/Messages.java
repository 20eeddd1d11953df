package ncsa.maeviz.socialscience.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
  private static final String BUNDLE_NAME = "ncsa.maeviz.socialscience.ui.messages"; //$NON-NLS-1$

  /**
   * Loaded once when the class initialises.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages()
  {
  }

  /**
   * Retrieves the message, or the key wrapped in '!' if it is missing.
   *
   * @param key
   */
  public static String getString(String key)
  {
    try
    {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e)
    {
      // A missing key shows as "!key!" instead of throwing, so the gap is visible in the UI.
      return '!' + key + '!';
    }
  }
}
