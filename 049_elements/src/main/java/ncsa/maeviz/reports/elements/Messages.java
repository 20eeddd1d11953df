/*
 * Looks up localized strings from one resource bundle, which is loaded once when the class
 * initializes.
 */
package ncsa.maeviz.reports.elements;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
   private static final String BUNDLE_NAME = "ncsa.maeviz.reports.elements.messages"; //$NON-NLS-1$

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
         // A missing key yields the key between exclamation marks, so "abc" gives "!abc!" instead
         // of an exception.
         return '!' + key + '!';
      }
   }
}
