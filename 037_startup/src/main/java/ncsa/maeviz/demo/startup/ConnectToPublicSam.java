/*
 * Builds parameter maps and asks the shared RepositoryManager singleton to create named
 * repositories, one SAM-type per helper call and one PostGIS-type, each only when no repository of
 * that name is registered yet. The private-space helper derives a per-user location and delegates
 * to the generic SAM helper.
 */
package ncsa.maeviz.demo.startup;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.managers.RepositoryManager;

import org.apache.log4j.Logger;
import org.eclipse.ui.IStartup;

/**
 * Helpers for registering a public and a private SAM repository and a PostGIS
 * repository. The startup hook itself registers nothing.
 */
@Deprecated
public class ConnectToPublicSam implements IStartup {

    private static final String PRIVATE_REPOSITORY_SERVER = "Private Space on Repository Server";
    private static final String PUBLIC_REPOSITORY_SERVER = "Public MAEviz Repository";
    /**
     * Evaluated once at class load; setting the system property before then overrides the default
     * location.
     */
    private static final String PUBLIC_REPO_PATH = System.getProperty("ncsa.maeviz.publicRepository", "http://127.0.0.1:8088/dav/public-repo");
    private final Logger logger = Logger.getLogger(getClass());

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IStartup#earlyStartup()
     */
    public void earlyStartup() {
    }

    private void createPrivateRepo(String serverPath, String username, String password) {
        if (!serverPath.endsWith("/")) {
            serverPath = serverPath + "/";
        }
        createSamRepo(PRIVATE_REPOSITORY_SERVER, serverPath + "users/" + username, username, password);
    }

    private void createSamRepo(String repoName, String location, String username, String password) {

        RepositoryManager repositoryManager = RepositoryManager.getInstance();
        // The existence check makes repeated calls idempotent by name; an existing repository is
        // left untouched even if its location differs.
        if (repositoryManager.getRepository(repoName) == null) {

            Map<String, String> parms = new HashMap<String, String>();
            parms.put("location", location);
            // Credentials are added only with a non-null username; the password is put as given,
            // even if null.
            if (username != null) {
                parms.put("username", username);
                parms.put("password", password);
            }

            logger.debug("Creating SAM repository");
            repositoryManager.createRepository(repoName, "SAMRepository", parms);
        }
    }

    private void createHazusRepo() {
        String repoName = "Hazus Data";
        // Only the host is configurable; since user is a non-null literal, the user, password and
        // database entries are always added.
        String host = System.getProperty("ncsa.maeviz.hazusHost", "localhost");
        String database = "hazus";
        String user = "dbuser";
        String passwd = "CHANGE_ME";

        RepositoryManager repositoryManager = RepositoryManager.getInstance();
        if (repositoryManager.getRepository(repoName) == null) {

            Map<String, String> parms = new HashMap<String, String>();
            parms.put("host", host);
            if (user != null) {
                parms.put("user", user);
                parms.put("passwd", passwd);
                parms.put("database", database);
            }

            logger.debug("Creating SAM repository");
            repositoryManager.createRepository(repoName, "postgis", parms);
        }

    }

}
