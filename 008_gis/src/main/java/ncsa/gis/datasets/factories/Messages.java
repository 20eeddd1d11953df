/*
 * Looks up strings in the bundle ncsa.gis.datasets.factories.messages and, for a missing key,
 * returns the key wrapped in exclamation marks instead of throwing.
 */
package ncsa.gis.datasets.factories;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "ncsa.gis.datasets.factories.messages";

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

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
