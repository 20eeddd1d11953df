package ncsa.gis.ui.tasks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.Repository;
import ncsa.gis.exceptions.RepositoryCreationException;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.repositories.BaseRepository;
import ncsa.gis.types.Task;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.startup.SynchronizeDefaultSetsStartup;
import ncsa.gis.ui.wizards.SimpleWizard;
import ncsa.gis.ui.wizards.updaterepositories.UpdateRepositoriesWizardPage;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

/**
 * Checks for new repositories from the Repository Service
 *
 */
public class SyncRepositoriesTask implements Task {

	/**
	 * Written inside the syncExec runnable. null means the dialog was canceled or never shown.
	 * Otherwise it holds an Object[][] whose index 0 lists repositories to add and index 1 those
	 * to remove.
	 */
	Object wizardResult = null;
	
	private boolean isAutoCheck = false;
	private final Logger logger = Logger.getLogger((getClass()));
	
	/**
	 * Displays a {@link SimpleWizard} with new/deprecated repositories
	 */
	@Override
	public void execute(IProgressMonitor monitor) throws TaskException {

		try {

			IPreferenceStore pstore = UIPlugin.getDefault().getPreferenceStore();

			// The preference must hold a valid URL. A malformed one raises an IOException, which
			// is caught below and ends the task.
			String repoServiceUrl =  pstore.getString("repositoryServiceUrl");
			
			// build URL that will return the list of repositories
			URL url = new URL(repoServiceUrl);

			// get the stream
			InputStream inputStream = url.openStream();

			// parse the XML, and put into a dom4j element
			Element repositoryXml = XmlUtils.dom4jElementFromStream(inputStream);
			
			// are we doing this automatically (as opposed to force) and is the local more recent?
            if(isAutoCheck && localIsNewer(repositoryXml)) {
            	// local is newer, don't check any further
            	return;
            }
            // local is older, set it to the current time and keep going
			setLocalLastUpdateTime();

			// The timestamp is already refreshed before the user answers. So after a canceled
			// dialog, the next automatic check stays quiet until the remote lastChange passes it.
			final List<Repository> toAdd = doCurrentRepositories(repositoryXml.element("current"));
			final List<Repository> toRemove = doDeprecatedRepositories(repositoryXml.element("deprecated"));
			
			// only display the dialog if we're forcing a check or there's actually something to do
			if (!isAutoCheck || toAdd.size() > 0 || toRemove.size() > 0) {
				// run this in the GUI
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						UpdateRepositoriesWizardPage page = new UpdateRepositoriesWizardPage();

						// toAdd holds remote repositories with no local equivalent. toRemove holds
						// local equivalents of deprecated ones, minus unsynced ones.
						page.setRepositories(toAdd, toRemove);

						wizardResult = SimpleWizard.runWith(page);

						if (SimpleWizard.wasCanceled(wizardResult)) {
							wizardResult = null;
							return;
						}
					}
				});
				
				// do the actions
				if (wizardResult != null) {
					// syncExec has returned, so wizardResult is final here. Two units are used:
					// one for adding and one for removing, each through its own
					// SubProgressMonitor.
					monitor.beginTask(ncsa.gis.ui.tasks.Messages.getString("SyncRepositoriesTask.syncingRepos"), 2);
	                 Object[] repsToAdd = ((Object[][])wizardResult)[0];
	                 Object[] repsToRemove = ((Object[][])wizardResult)[1];

	                 // add the current repositories
	                 addRepos(repsToAdd, new SubProgressMonitor(monitor, 1));

	                 // remove deprecated
	                 removeRepos(repsToRemove, new SubProgressMonitor(monitor, 1));
	                 
	                 // if we add new repositories, we should do it here
	                 resyncDefaultSets();
					// Only reached when the wizard ran and was accepted.
					monitor.done();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reuses the startup hook's logic to resynchronize default sets after repositories changed.
	 */
	void resyncDefaultSets() {
		SynchronizeDefaultSetsStartup defSets = new SynchronizeDefaultSetsStartup();
		defSets.earlyStartup();
	}
	
	/**
	 * The remote lastChange has day precision and parses as local midnight, while local time is
	 * exact milliseconds. Local counts as newer only when strictly greater. An unparseable remote
	 * date also counts as newer, so an automatic check stops.
	 */
	private boolean localIsNewer(Element repositoryXml) {
		String remoteTimeStamp = repositoryXml.attributeValue("lastChange");
		// convert to time stamp
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date remoteUpdateTime = df.parse(remoteTimeStamp);
			long remoteLong = remoteUpdateTime.getTime();
			if(getLocalLastUpdateTime() > remoteLong) {
				// local is newer
				return true;
			} 
			// local is older
			return false;
		} catch (ParseException e) {
			logger.error("Could not parse time of lastChange from remote repository service: " + remoteTimeStamp, e);
			return true;
		}

	}

	public void setIsAutomaticCheck(boolean isAutoCheck) {
		this.isAutoCheck = isAutoCheck;	
	}

	/**
	 * Removes deprecated repositories
	 * @param toRemove the repositories we want to remove
	 * @param monitor the progress monitor status bar we talk to
	 */
	private void removeRepos(Object[] toRemove, IProgressMonitor monitor) {
			// The total equals the array length, one unit per repository.
			monitor.beginTask(Messages.getString("SyncRepositoriesTask.removingRepos"), toRemove.length);
			for (Object o : toRemove) {
				Repository r = (Repository)o;
				RepositoryManager.getInstance().removeRepository(r);
				monitor.worked(1);
			}
			monitor.done();
	}

	/**
	 * Adds new repositories
	 * @param toAdd list of repositories to add
	 * @param monitor the progress monitor to report progress to
	 */
	private void addRepos(Object[] toAdd, IProgressMonitor monitor) {
		monitor.beginTask(Messages.getString("SyncRepositoriesTask.addingRepos"), toAdd.length);
		for (Object o : toAdd) {
			Repository r = (Repository)o;
			RepositoryManager.getInstance().createRepository(r.getFriendlyName(), r.getRepositoryType(), r.getConnectionParameters());
			monitor.worked(1);
		}
		monitor.done();
	}
	
	/**
	 * Takes an {@link Element} of remote repositories and returns a list
	 * of deprecated {@link Repository} entities
	 * @param element the remote repositories element
	 * @return a list of deprecated local repositories we have
	 */
	private List<Repository> doDeprecatedRepositories(Element element) {
		List<Repository> deprecations = new LinkedList<Repository>();
		
		for (Iterator<Element> it = element.elementIterator("repository"); it.hasNext();) {
			Element child = it.next();
			// now we have a single repository
			try {
				// Entries that cannot be built are printed and skipped.
				Repository r = BaseRepository.createRepositoryFromXml(child);
				// see if it's one of ours
				Repository ourEquivalent = RepositoryManager.getInstance().getSameRepository(r);
				if (ourEquivalent != null) {
					// we own someone just like that, but don't add it if it is unsynced
					if (!ourEquivalent.isUnsynced())
						deprecations.add(ourEquivalent);
				}
			} catch (RepositoryCreationException e) {
				e.printStackTrace();
			}
		}
		
		
		return deprecations;
	}
	
	private List<Repository> doCurrentRepositories(Element element) {
		List<Repository> currentRepositories = new LinkedList<Repository>();

		for (Iterator<Element> it = element.elementIterator("repository"); it.hasNext();) {
			Element child = it.next();
			// now we have a single repository
			try {
				Repository r = BaseRepository.createRepositoryFromXml(child);
				// see if it's one of ours
				Repository ourEquivalent = RepositoryManager.getInstance().getSameRepository(r);
				// Only repositories without a local equivalent are offered for adding.
				if (ourEquivalent == null)
					currentRepositories.add(r);
			} catch (RepositoryCreationException e) {
				e.printStackTrace();
			}
		}
		return currentRepositories;
	}
	
	/**
	 * Get local last repository update time, assuming never if there is a problem
	 * @return the local last update time in milliseconds, or 0 if unknown
	 */
	private long getLocalLastUpdateTime() {
		try {
			Element lastRepoUpdateElement = XmlUtils.dom4jElementFromFile(getTimestampFileLocation());
			
			// Expects a last-repo-update element whose time attribute holds milliseconds, the form
			// setLocalLastUpdateTime writes.
			return Long.parseLong(lastRepoUpdateElement.attributeValue("time"));		
		} catch (DocumentException e1) {
			// couldn't read the file, assume never, it will be created by setLocalLastUpdateTime()
			logger.error("Could not read local update time, defaulting to never", e1);
		} catch (IOException e1) {
			// couldn't read the file, assume never, it will be created by setLocalLastUpdateTime()
			logger.error("Could not read local update time, defaulting to never", e1);
		} catch (NumberFormatException e1) {
			// could not parse the number, assume never
			logger.error("Could not parse last update time, defaulting to never", e1);
		}
		// 0 means never. Any remote date after the epoch then makes local older, so the check
		// continues.
		return 0;
	}
	
	/**
	 * Sets local last repository update time to current time
	 */
	private void setLocalLastUpdateTime() {
		String timeStampFileLocation = getTimestampFileLocation();
		
		// create file and set time attribute
		Element lastUpdate = new DefaultElement("last-repo-update"); //$NON-NLS-1$
		lastUpdate.addAttribute("time", Long.toString(new Date().getTime()));
		try {
			XmlUtils.dom4jElementToFile(lastUpdate, timeStampFileLocation);
		} catch (DocumentException e) {
			logger.error("Could not set local update time", e);
		} catch (IOException e) {
			logger.error("Could not set local update time", e);
		}
	}
	/**
	 * Gets the full path location of timestamp file holding when we last synced
	 * repositories
	 * @return the timestamp file path
	 */
	private String getTimestampFileLocation() {
		// the timestamp file lives in the parent of the repository manager's state location
		String baseLocation = RepositoryManager.getInstance().getStateLocation().getParent();
		// The file sits beside the repository manager's state location, as
		// <parent>/lastRepoUpdate.xml.
		return baseLocation + File.separator + "lastRepoUpdate.xml";
	}
}
