/*
 * Looks up localized strings for the bridge retrofit pages in a resource bundle; a missing key
 * comes back wrapped in exclamation marks, so key x gives "!x!".
 */
package ncsa.maeviz.ui.wizards.bridgeretrofit;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "ncsa.maeviz.ui.wizards.bridgeretrofit.messages";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
          .getBundle(BUNDLE_NAME);

  private Messages() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }
}
