/*
 * Keeps named preferences in a map inside one lazily created shared instance. The map starts from
 * the defaults for significant figures, result prepending, background running, manager state path
 * and repository service location. Typed getters fall back to 0 or false when a stored value has
 * another type. Building the defaults also creates a managers directory under the user's home
 * directory.
 */
package ncsa.gis.types;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PreferenceManager {

    public static final String P_MANAGER_STATE_PATH = "managerStatePathPreference";

    public static final String PREF_SIG_FIGS = "defaultSigfigsPreference";

    public static final String PREF_PREPEND_RESULT = "prependResult";

    public static final String P_ALWAYS_RUN_BACKGROUND =
        "alwaysRunInBackground";

    public static final String P_REPOSITORY_SERVICE_URL =
        "repositoryServiceUrl";

    /**
     * The leading slash does not escape the parent: File(parent, child) treats an absolute child
     * as relative, so the path stays under user.home.
     */
    private static final String defaultGisPath = "/NCSA/MAEViz";
    
    private static PreferenceManager instance;
    
    /**
     * Replaced by the defaults map in the constructor; setPreference writes into that map.
     */
    Map<String, Object> preferences = new HashMap<String, Object>();

    protected PreferenceManager() {
        preferences = getDefaultNonUIPreferences();
    }

    /**
     * Returns a new map on each call, so callers may change it freely. Calling it has a side
     * effect: it creates the managers directory.
     */
    public static Map<String, Object> getDefaultNonUIPreferences() {
        Map<String, Object> results = new HashMap<String, Object>();
        results.put(PREF_SIG_FIGS, 2);
        results.put(PREF_PREPEND_RESULT, false);
        results.put(P_ALWAYS_RUN_BACKGROUND, false);
        results.put(P_MANAGER_STATE_PATH, getDefaultManagerStatePath());
        results.put(P_REPOSITORY_SERVICE_URL, "http://127.0.0.1:8088/dav/repositories.xml");
        return results;
    }

    /**
     * The instance is created on the first call, and later calls return it.
     */
    public static PreferenceManager getInstance() {
        if(instance == null) {
            instance = new PreferenceManager();
        }
        return instance;
    }
    
    public void setPreference(String name, Object value) {
        preferences.put(name, value);
    }
    
    public Object getPreference(String name) {
        return preferences.get(name);
    }

    /**
     * Only a stored value of another type falls back to 0; an Integer is unboxed as it is.
     */
    public int getIntPreference(String name) {
        Object obj = preferences.get(name);
        try {
            return (Integer) obj;
        }
        catch(ClassCastException cce) {
            // not an integer
            return 0;
        }
    }

    public boolean getBoolPreference(String name) {
        Object obj = preferences.get(name);
        try {
            return (Boolean) obj;
        }
        catch(ClassCastException cce) {
            // not a boolean
            return false;
        }
    }

    /**
     * Any stored type is turned into text, so the default significant figures of 2 come back as
     * "2"; an unknown name gives null.
     */
    public String getStringPreference(String name) {
        Object obj = preferences.get(name);
        if (obj == null) {
            return null;
        }
        return obj.toString();
    }

    /**
     * For a home directory of /home/u this gives /home/u/NCSA/MAEViz/managers. The result of
     * mkdirs is not checked, so the path is returned whether or not the directory exists.
     */
    public static String getDefaultManagerStatePath() {
        File basePath = createBasePath();
        File managerPath = new File(basePath, "managers");
        managerPath.mkdirs();
        return managerPath.getAbsolutePath();
    }

    /**
     * Only builds the path and creates no directory.
     */
    public static File createBasePath() {
        File userPath = new File(System.getProperty("user.home"));
        File defaultPath = new File(userPath, defaultGisPath);
        return defaultPath;
    }
}
