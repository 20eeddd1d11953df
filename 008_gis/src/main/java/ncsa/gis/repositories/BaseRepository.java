/*
 * Holds the shared state of a dataset repository (connection parameters, a type key, and disabled
 * and unsync flags) and saves it to and loads it from XML. asElement writes a "repository" element
 * that initializeFromElement reads back. The static factories parse a file or element, create an
 * instance from the "repository-type" attribute through the "ncsa.gis.repositoryTypes" registry,
 * and then call initializeFromElement on it. realize hands the stored parameters to
 * initializeConnection.
 */
package ncsa.gis.repositories;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.GISDatasetRepository;
import ncsa.gis.Repository;
import ncsa.gis.exceptions.DatasetCacheException;
import ncsa.gis.exceptions.RepositoryCreationException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.types.AbstractMember;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class BaseRepository extends AbstractMember implements GISDatasetRepository {
	private static final Logger logger = Logger.getLogger(BaseRepository.class);
	public static final String TAG_SELF               = "repository";
	public static final String TAG_CONNECTION_PARAMETERS = "connection-parameters";
	public static final String TAG_REPOSITORY_TYPE      = "repository-type";
	public static final String TAG_ENTRY                = "entry";
	public static final String TAG_KEY                  = "key";
	public static final String TAG_VALUE                = "value";
	
	/**
	 * Starts true, so isRealized reports true even before realize runs.
	 */
	protected boolean realized = true;
	
	/**
	 * forceDisabled is the flag that setDisabled changes and that is saved as "disabled"; disabled
	 * is never set here but still counts in isDisabled.
	 */
	protected boolean forceDisabled = false;
	protected boolean disabled = false;
	protected boolean unsync = false;
	
	protected Map<String, String> connectionParameters;
	protected String repositoryType;

	/**
	 * Keeps the caller's map as is, with no copy; subclasses that override this decide what
	 * connecting means.
	 */
	public boolean initializeConnection(Map<String, String> options) {
		connectionParameters = options;
		
		return true;
	}

	public void setDisabled(boolean disabled) {
		// Only forceDisabled changes, and listeners are told afterwards.
		this.forceDisabled = disabled;
		listenerList.fireChanged(this);
	}

	public boolean isDisabled() {
		if (disabled || forceDisabled) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isRealized() {
		return realized;
	}

	public boolean isWritable() {
		return true;
	}

	public Map<String, String> getConnectionParameters() {
		return connectionParameters;
	}

	public void setConnectionParameters(Map<String, String> connectionParameters) {
		this.connectionParameters = connectionParameters;
	}
	
	public String getRepositoryType() {
		return repositoryType;
	}

	public void setRepositoryType(String repositoryType) {
		this.repositoryType = repositoryType;
	}

	public void realize() {
		// Reuses the stored parameters, so this passes null if none were set or loaded.
		initializeConnection(connectionParameters);
		realized = true;
	}
	
	public String getFriendlyName() {
		return name;
	}
	
	public void setFriendlyName(String name) {
		this.name = name;
	}
	
	public String toString() {
		return getFriendlyName();
	}
	
	public void cacheDataset(Dataset remoteDataset, IProgressMonitor monitor) throws DatasetCacheException {
		// Caching is delegated to the repository manager's cache, which has to be a
		// LocalRepository for this to succeed.
		Repository cache = RepositoryManager.getInstance().getCacheRepository();
		
		if (cache instanceof LocalRepository) {
			((LocalRepository)cache).cacheRemoteDataset(remoteDataset, monitor);
		} else {
			throw new DatasetCacheException("Cache repository must be a local repository");
		}
	}
	
	public Element asElement() {
		Element e = super.asElement();
		
		e.setName(TAG_SELF);
		
		e.addAttribute(TAG_REPOSITORY_TYPE, repositoryType);
		// Only forceDisabled is saved, so the disabled field is lost on a save-and-load round
		// trip.
		e.addAttribute("disabled", Boolean.toString(forceDisabled));
		
		// Written only when true, because initializeFromElement reads a missing attribute as
		// false.
		if(unsync) {
			e.addAttribute("unsync", "true");
		}
		
		Element cParams = e.addElement(TAG_CONNECTION_PARAMETERS);
		// Needs connectionParameters to be non-null; each pair becomes one entry element with key
		// and value attributes.
		for (String key : connectionParameters.keySet()) {
	        String value = connectionParameters.get(key);
	        Element entry = cParams.addElement(TAG_ENTRY);
	        entry.addAttribute(TAG_KEY, key);
	        entry.addAttribute(TAG_VALUE, value);
        }
		
		return e;
	}
	
	public void initializeFromElement(Element e) {
		super.initializeFromElement(e);
		
		repositoryType = e.attributeValue(TAG_REPOSITORY_TYPE);
		
		String disabledAttr = e.attributeValue("disabled");
		// A missing attribute gives false, and so does any text other than "true" in any letter
		// case.
		forceDisabled = Boolean.valueOf(disabledAttr != null ? disabledAttr : "false");
		
		String unsync = e.attributeValue("unsync");
		this.unsync = Boolean.valueOf(unsync != null ? unsync : "false" );
		
		// Replaces any earlier map, and the connection-parameters child must be present or the
		// next line throws NullPointerException.
		connectionParameters = new HashMap<String, String>();
		Element cParams = e.element(TAG_CONNECTION_PARAMETERS);
		@SuppressWarnings("unchecked")
		Iterator<Element> iter = cParams.elementIterator(TAG_ENTRY);
		while(iter.hasNext()) {
			Element entry = iter.next();
			// If two entries share a key, the later one overwrites the earlier.
			connectionParameters.put(entry.attributeValue(TAG_KEY), entry.attributeValue(TAG_VALUE));
		}
	}
	
	public static Repository createRepositoryFromFile(File file) throws RepositoryCreationException {
		Repository created = null;
		try {
			// Parse and read failures are logged and then rethrown wrapped in
			// RepositoryCreationException.
			Element elem = XmlUtils.dom4jElementFromFile(file.getAbsolutePath());
            created = BaseRepository.createRepositoryFromXml(elem);
		} catch (DocumentException e) {
			logger.error(e);
			throw new RepositoryCreationException(e);
		} catch (IOException e) {
			logger.error(e);
			throw new RepositoryCreationException(e);
		}
		
		return created;
	}
	
	public static Repository createRepositoryFromXml(Element e) throws RepositoryCreationException {
		// The type attribute selects the class, and then the new instance reads the rest of its
		// state from the same element.
		Repository created = createRepositoryOfType(e.attributeValue(TAG_REPOSITORY_TYPE));
		created.initializeFromElement(e);
		
		return created;
	}
	
	public static Repository createRepositoryOfType(String type) throws RepositoryCreationException {
		try {
			// A type that is not registered becomes a RepositoryCreationException.
			return (Repository)BaseDescriptorHelper.createNew(type, "ncsa.gis.repositoryTypes");
		} catch (UnknownExtensionException e) {
			throw new RepositoryCreationException(e);
		}
	}

	/**
	 * Set only when loading from XML, from the optional "unsync" attribute.
	 */
	public boolean isUnsynced() {
		return unsync;
	}
}
