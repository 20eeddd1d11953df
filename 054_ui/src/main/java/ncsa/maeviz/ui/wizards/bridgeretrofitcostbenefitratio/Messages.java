/*
 * Looks up localized strings for the cost-benefit ratio page in its own resource bundle; a missing
 * key returns the key between exclamation marks, so x becomes "!x!", instead of throwing.
 */
package ncsa.maeviz.ui.wizards.bridgeretrofitcostbenefitratio;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "ncsa.maeviz.ui.wizards.bridgeretrofitcostbenefitratio.messages";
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
