/*
 * Looks up the retrofit wizard's display strings from a resource bundle loaded once, when the
 * class is first used.
 */
package ncsa.maeviz.ui.wizards.retrofit.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  
  private static final String BUNDLE_NAME = "ncsa.maeviz.ui.wizards.retrofit.common.messages";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
  
  private Messages() {}
  
  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch(MissingResourceException e) {
      // An unknown key returns "!key!" rather than throwing.
      return '!' + key + '!';
    }
  }
  
}
