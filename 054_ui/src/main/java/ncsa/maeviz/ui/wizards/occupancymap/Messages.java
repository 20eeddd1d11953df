/*
 * Looks up the occupancy-map wizard's display strings from a resource bundle that is loaded once,
 * when the class is first used, and turns a missing key into visible text instead of an exception.
 */
package ncsa.maeviz.ui.wizards.occupancymap;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 
 * Reads strings from the messages properties file with
 * Messages.getString("KEY1")
 */
public class Messages {

  private static final String BUNDLE_NAME = "ncsa.maeviz.ui.wizards.occupancymap.messages"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e) {
      // A missing key comes back wrapped in exclamation marks, so the key "Foo" shows as "!Foo!"
      // in the UI.
      return '!' + key + '!';
    }
  }
}
