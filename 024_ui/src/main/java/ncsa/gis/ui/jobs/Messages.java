package ncsa.gis.ui.jobs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Simple interface to resource bundles so that messages can be 
 * re-sourced when necessary.
 */
public class Messages
{
    private static final String BUNDLE_NAME = "ncsa.gis.ui.jobs.messages"; //$NON-NLS-1$

    /**
     * The bundle is loaded at class initialisation, so a missing bundle fails every use of this
     * class.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = 
        ResourceBundle.getBundle (BUNDLE_NAME);

    private Messages()
    {
    }

    /**
     * A missing key yields the key wrapped in '!' rather than an exception, so "foo" gives
     * "!foo!".
     */
    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }
}
