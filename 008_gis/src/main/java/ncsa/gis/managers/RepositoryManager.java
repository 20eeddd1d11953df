/*
 * Holds the process-wide set of data repositories, kept both as Manager members persisted under
 * the repository subdirectory and in a map from id to repository used for lookups. Repositories
 * read from XML files or elements get their connection initialized from their stored parameters
 * and are registered under their name. createAndReplaceRepository builds a new repository from a
 * type and parameters, swapping out an old or same-named one only after the new connection
 * initializes. Lookups that rely on the map first restore from disk while the member list is still
 * null. retrieveDataset checks the cache repository, registered under CACHE_REPOSITORY_ID, before
 * scanning all repositories, then delegates retrieval with progress reporting.
 */
package ncsa.gis.managers;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.Messages;
import ncsa.gis.Repository;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.exceptions.RepositoryCreationException;
import ncsa.gis.repositories.BaseRepository;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.AbstractMember;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;
import ncsa.tools.common.util.PathUtils;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class RepositoryManager extends Manager {
	private final Logger logger = Logger.getLogger(this.getClass());

	public final static String CACHE_REPOSITORY_ID = "cache-repository-id";
	
	private static RepositoryManager instance;
	/**
	 * Filled by registerRepository under any id; restored and created repositories use their name,
	 * while removeRepository removes by friendly name.
	 */
	private Map<String, Repository> map = new HashMap<String, Repository>();
	
	private RepositoryManager() {
		this.type = "repository";
	}
	
	/**
	 * Creates the single instance on first call.
	 */
	public static RepositoryManager getInstance() {
		if (instance == null)
			instance = new RepositoryManager();
		return instance;
	}
	
	/**
	 * Returns null unless some repository was registered under CACHE_REPOSITORY_ID.
	 */
	public Repository getCacheRepository() {
		return getRepository(CACHE_REPOSITORY_ID);
	}
	
	/**
	 * Casts the cache repository to LocalRepository; the temp folder under its base directory is
	 * created if missing, and null is returned when the URI cannot be built.
	 */
	public File getCacheTempDir() {
		URI cacheDir;
		try {
			cacheDir = PathUtils.concatenate(
					((LocalRepository) this.getCacheRepository()).getBaseDirectory().toURI(), "temp");
		} catch (URISyntaxException e1) {
			logger.error("Could not build cache temp path", e1);
			return null;
		}
		File result = new File(cacheDir);
		result.mkdirs();
		return result;
	}
	
	/**
	 * removeMember drops it from the list, fires listeners and deletes its XML file before the map
	 * entry goes.
	 */
	public void removeRepository(Repository repo) {
		if (repo == null)
			return;
		
		removeMember(repo);
		map.remove(repo.getFriendlyName());
	}
	
	/**
	 * Restores from disk on first use so the map is filled; a missing directory is only logged and
	 * the lookup still runs.
	 */
	public Repository getRepository(String id) {
		if (members == null) {
			try {
				restoreAllFromFile();
			} catch (FileNotFoundException e) {
				logger.error("Failed to restore repositories",e );
			}
		}
		return map.get(id);
	}
	
	public void registerRepository(String id, Repository repo) {
		map.put(id, repo);
	}
	
	public String[] getRepositoryIds() {
		if (members == null) {
			try {
				restoreAllFromFile();
			} catch (FileNotFoundException e) {
				logger.error("Failed to restore repositories",e );
			}
		}
		return map.keySet().toArray(new String[map.keySet().size()]);
	}
	
	/**
	 * HashMap.values() is a live view, so later registrations and removals show through it.
	 */
	public Collection<Repository> getRepositories() {
		return map.values();
	}
	
	public boolean replaceRepository(Repository oldRepo, String repositoryName, 
			String repositoryType, Map<String,String> connectionParams) {
		return createAndReplaceRepository(repositoryName,
				repositoryType, connectionParams, oldRepo);
	}
	
	public boolean createRepository(String repositoryName, 
			String repositoryType, Map<String,String> connectionParams) {
		return createAndReplaceRepository(repositoryName,
				repositoryType, connectionParams, null);
	}
	
	/**
	 * Returns true at once when a repository with this name already has the same type and equal
	 * parameters. Otherwise a new one is built; e.g. creating "local" with changed parameters
	 * replaces the existing "local", while identical ones leave it untouched.
	 */
	public boolean createAndReplaceRepository(String repositoryName, 
			String repositoryType, Map<String,String> connectionParams, Repository oldRepo) {

		Repository repo = getRepository(repositoryName);
		if (repo != null) {
			String existingType = repo.getRepositoryType();
			Map existingParams = repo.getConnectionParameters();
			if (existingType.equals(repositoryType) && 
					existingParams.equals(connectionParams)) {
				return true;
			}
		}
		
		try {
			Repository newRepo = BaseRepository.createRepositoryOfType(repositoryType);
			
			boolean initializedOk = newRepo.initializeConnection(connectionParams);
			if (!initializedOk) {
				return false;
			}
			
			// Removal comes after initialization, so a failed connection leaves the old
			// repositories in place.
			if (oldRepo != null) {
				removeRepository(oldRepo);
			}
			// Skips repo when it is oldRepo, which was just removed.
			if (repo != null && repo != oldRepo) {
				removeRepository(repo);
			}
			
			newRepo.setName(repositoryName);
			newRepo.setRepositoryType(repositoryType);
			newRepo.setConnectionParameters(connectionParams);
			newRepo.setFriendlyName(repositoryName);
			
			// Name, type, parameters and friendly name are all set before addMember, which fires
			// listeners and schedules the save.
			registerRepository(repositoryName, newRepo);
			addMember((AbstractMember) newRepo);
		} catch (RepositoryCreationException e) {
			logger.error("Could not create repository of type " + e);
			return false;
		}
		return true;
	}

	/**
	 * Returns the first match in HashMap iteration order, which is unspecified.
	 */
	public Repository findDataset(DatasetId datasetId) {		
		if(null == datasetId)
			return null;
		
		for (Repository repo : map.values()) {
			if (repo.hasDataset(datasetId)) {
				return repo;
			}
		}
		
		return null;

	}
	
	/**
	 * Same search as findDataset, limited to LocalRepository instances.
	 */
	public LocalRepository findLocalDataset(DatasetId datasetId) {		
		
		for (Repository repo : map.values()) {
			if (repo instanceof LocalRepository && repo.hasDataset(datasetId)) {
				return (LocalRepository) repo;
			}
		}
		
		return null;

	}

    /**
     * Work totals one unit per repository for the scan plus 100 for the retrieval, e.g. 103 with 3
     * repositories.
     */
    public Dataset retrieveDataset(DatasetId datasetId, IProgressMonitor monitor, Scenario scenario)
	throws DatasetCreationException {
        monitor.beginTask(Messages.getString("RepositoryManager.0")
                ,map.values().size() + 100);
        int remainingWork = map.values().size();
		boolean foundIt = false;
		monitor.subTask(Messages.getString("RepositoryManager.determiningRepository"));
        // getCacheRepository must return a registered repository here, since hasDataset is called
        // on it without a null check.
        Repository repo = null;
        //start with the cache
        repo = getCacheRepository();
        //not in local cache repository
        if(!repo.hasDataset(datasetId))
            for(Repository r : map.values()) {
    			// The loop does not stop at a match, so when several repositories hold the dataset
    			// the last one in map order is used, and each repository reports one unit.
    			if (r.hasDataset(datasetId)) {
    				repo = r;
                    foundIt = true;
                }
                monitor.worked(1);
                remainingWork = remainingWork - 1;
        } else {
            foundIt = true;
        }
        
        if (!foundIt) {
            monitor.done();
            throw new DatasetCreationException("Could not find dataset in any repository from "
                    + datasetId.getLocation() + " with key "
                    + datasetId.getKey() );
        }
        // Reports any scan units not yet counted, e.g. all 3 when the cache held the dataset, so
        // the scan always totals the map size.
        monitor.worked(remainingWork);

        monitor.subTask(Messages.getString("RepositoryManager.datasetFound") + repo.getFriendlyName());
        logger.info("Dataset " + datasetId + " found in repository: " + repo.getFriendlyName());
		// The remaining 100 units go to the repository's own retrieval through a sub-monitor.
		return repo.retrieveDataset(datasetId, new SubProgressMonitor(monitor, 100), scenario);
	}
    

	/**
	 * Like addMemberFromFile but from an XML element; the member is not saved here.
	 */
	public AbstractMember addMemberFromXml(Element rootElmt) {
		AbstractMember member = createMember(rootElmt);
		
		internalAddMember(member);
		
		listenerList.fireChanged(member);
		
		return member;
	}
	
	/**
	 * Registers the repository in the map under its name before it reaches the member list;
	 * creation errors are logged and yield null.
	 */
	protected AbstractMember createMember(Element rootElmt) { 
		Repository repo;
		try {
			repo = BaseRepository.createRepositoryFromXml(rootElmt);
			
			repo.initializeConnection(repo.getConnectionParameters());
			
			registerRepository(repo.getName(), repo);
			
			return (AbstractMember) repo;
				
		} catch (RepositoryCreationException e) {
			logger.error("Failed to create repository", e);
			return null;
		}
	}
	
	/**
	 * restoreAllFromFile calls this for each XML file, which is how restoring fills the map.
	 */
	protected AbstractMember createMember(File f) { 
		Repository repo;
		try {
			repo = BaseRepository.createRepositoryFromFile(f);
			
			repo.initializeConnection(repo.getConnectionParameters());
			
			registerRepository(repo.getName(), repo);
			
			return (AbstractMember) repo;
				
		} catch (RepositoryCreationException e) {
			logger.error("Failed to create repository", e);
			return null;
		}
	}
	
	/**
	 * Returns the first registered repository that isSameRepository reports as matching aRepo, or
	 * null.
	 */
	public Repository getSameRepository(Repository aRepo) {
		for (Repository r: getRepositories()) {
			if (r.isSameRepository(aRepo)) {
				return r;
			}
		}
		return null;
	}
}
