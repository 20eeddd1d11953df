/*
 * Looks up localized wizard strings in the buildingeconomicloss messages bundle, which is loaded
 * once when the class initializes.
 */
package ncsa.maeviz.ui.wizards.buildingeconomicloss;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "ncsa.maeviz.ui.wizards.buildingeconomicloss.messages"; 
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );

    private Messages()
    {
    }

    public static String getString( String key )
    {
        try
        {
            return RESOURCE_BUNDLE.getString( key );
        }
        catch ( MissingResourceException e )
        {
            // A missing key yields the key wrapped in exclamation marks, e.g. !PageTitle!, instead
            // of an exception.
            return '!' + key + '!';
        }
    }
}
