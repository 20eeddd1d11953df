/*
 * At early workbench startup, registers a local repository under a localized name, with its
 * "Location" set from the ncsa.maeviz.localRepository system property or, failing that, a
 * "repository" folder under the preference base path.
 */
package ncsa.maeviz.demo.x86.win32.startup;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.types.PreferenceManager;

import org.eclipse.ui.IStartup;

public class LocalRepoStartup implements IStartup {

  private static final String REPO_NAME = Messages.getString("LocalRepoStartup.localRepoName");
  private static final String REPO_PATH = System.getProperty("ncsa.maeviz.localRepository",
      new File(PreferenceManager.createBasePath(), "repository").getPath());

  /* (non-Javadoc)
   * @see org.eclipse.ui.IStartup#earlyStartup()
   */
  public void earlyStartup() {
    RepositoryManager repoMgr = RepositoryManager.getInstance();
    Map inpProps = new HashMap();
    inpProps.put("Location",REPO_PATH);
    // The name check skips creation when a repository by that name is already registered, so
    // repeated startups do not add duplicates.
    if (repoMgr.getRepository(REPO_NAME)==null){
      repoMgr.createRepository(REPO_NAME, "localRepository",inpProps);
    }
  }

}
