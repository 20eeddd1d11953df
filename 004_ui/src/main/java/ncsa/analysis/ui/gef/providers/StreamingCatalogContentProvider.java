package ncsa.analysis.ui.gef.providers;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Repository;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.locations.Location;
import ncsa.gis.locations.LocationProxy;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.Task;
import ncsa.gis.ui.providers.LocationNode;
import ncsa.gis.ui.providers.ProgressContentProvider;
import ncsa.gis.util.LocationUtils;
import ncsa.tools.common.types.Property;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A catalog content provider in which data in the tree is displayed while it is
 * being loaded. 
 */
public class StreamingCatalogContentProvider extends ProgressContentProvider implements ITreeContentProvider {	
	
	private final Logger logger = Logger.getLogger(getClass());
	private Map<String, LocationNode> nodeMap = new HashMap<String, LocationNode>(); // Map for looking up location nodes by location name
	private List<LocationNode> parentNodes = new LinkedList<LocationNode>(); // These are the top level nodes without parent categories
	private boolean categorize = false; // Should items be categorized into location sets
	private String[] types; // If null return all
	boolean startedStreaming = false;
	List<DatasetProperties> propertyList = new LinkedList<DatasetProperties>();
	private boolean cancel = false;

	/**
	 * A catalog content provider
	 * 
	 * @param categorize if true the object will categorize data in the viewer into location sets, otherwise not
	 */
	public StreamingCatalogContentProvider(boolean categorize) { 
		this.categorize = categorize; 
		this.types = null; 
		init();
	}

	/**
	 * A content provider that streams datasets to the viewer as they are loaded.
	 * 
	 * @param types filter datasets to these types
	 */
	public StreamingCatalogContentProvider(String[] types) { 
		this.categorize = false; 
		this.types = types; 
		init();
	}	

	//Create the top level node
	private void init(){
		LocationNode no_loc = new LocationNode(new LocationProxy(NO_LOCATION)); 
		nodeMap.put(NO_LOCATION, no_loc);
		parentNodes.add(no_loc);
	}

	/** 
	 * Label of the top level node for datasets without a location
	 */
	private static final String NO_LOCATION = "No Location";



	// IContentProvider implementation

	public Object[] getElements(final Object inputElement) {
		// Only the first call launches the background search. Once set, the flag is not cleared
		// here, so later calls just return what has been collected so far.
		if (!startedStreaming) {
			Task task = new Task() {
				@Override
				public void execute(IProgressMonitor monitor) throws TaskException {
					// Runs off the UI thread and appends to propertyList while the viewer reads it
					// through getElements.
					getElementsSearch(inputElement);
				}
			};
			startedStreaming = true;
			// Cleared before launching so an earlier cancelStreaming does not stop the new search.
			cancel = false;
			TaskManager.getInstance().launchJobFrom(task, "Searching for elements"); 
		}

		synchronized (propertyList) {
			if (categorize)
				return buildNodeArray(propertyList);
			else
				return propertyList.toArray();
		}
	}

	/**
	 * Checked before each repository and each per-type query. Datasets already added stay in the
	 * list.
	 */
	public void cancelStreaming() {
		cancel = true;
	}

	@SuppressWarnings("unchecked")
	public void getElementsSearch(Object inputElement) {
		// Only a RepositoryManager input starts a search. Repositories come from the singleton,
		// not from the input object.
		if (inputElement instanceof RepositoryManager) {
			List<Repository> repos = new LinkedList<Repository>(); 
			RepositoryManager rm = RepositoryManager.getInstance();
			for (String repId : rm.getRepositoryIds())
				repos.add(rm.getRepository(repId));

			int totalRepos = repos.size();
			int curRepos = 0;

			// First build properties list from repositories, if necessary
			for (Repository rep : repos) { 
				if (cancel) return;
				List<DatasetProperties> props = new LinkedList<DatasetProperties>();
				// For a non-local repository, the repository is queried once per type. Local
				// repositories and a null type filter list everything and filter here by short
				// type name.
				if (types != null && !(rep instanceof LocalRepository)) {
					for (String type : types) { // optimization
						if (cancel) return;
						List<DatasetProperties> repProps = rep.listDatasetPropertiesForType(type);
						props.addAll(repProps);
					}
				} else {
					List<DatasetProperties> repProps = (List<DatasetProperties>) (List) rep.listAllDatasetProperties();
					for (DatasetProperties dp : repProps) {
						if (types == null) {
							props.add(dp);
							continue;
						}
						for (String type : types)
							if (SchemaProvider.getTypeByFullId(dp.getTypeId()).equals(type))
								props.add(dp);
					}
				}
				synchronized (propertyList) {
					for (DatasetProperties dp : props)
						propertyList.add(dp);
				}

				curRepos++;
				// Percent done after each repository. For example, with 3 repositories this
				// reports 33, 66, 100. With none the loop never runs, so nothing is divided by
				// zero.
				progress(curRepos*100/totalRepos);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private LocationNode[] buildNodeArray(List<DatasetProperties> datasetProperties) {
		// A dataset with several location properties is attached to each of those location nodes.
		// One with none goes under the "No Location" node.
		for (DatasetProperties dp : datasetProperties){
			boolean gotOne = false;

			for(Property prop : (List<Property>) (List) dp.getProperties()){
				if(prop.getCategory()!= null && prop.getCategory().equals("location")){
					Location location = LocationUtils.createLocationFromProperty(prop);
					if(location == null)
						continue;
					LocationNode node = createLocationNode(location);
					node.addDatasetProperties(dp); // Associate dataset with child node
					gotOne = true;
				}
			}
			if(!gotOne){
				logger.debug("Adding dataset to 'NO_LOCATION'");
				nodeMap.get(NO_LOCATION).addDatasetProperties(dp); // User top level node for 'No location'
			}
		}
		// The "No Location" node is always first because init adds it before any location root.
		return parentNodes.toArray(new LocationNode[parentNodes.size()]); // Return top level nodes
	}

	//Create a new node, if needed, for the input location 'l', adding it to parent nodes
	private LocationNode createLocationNode(Location l){
		// Nodes are keyed by the location's full name, so each location gets one node.
		LocationNode retVal = nodeMap.get(l.getFullName());
		if(retVal == null){
			logger.debug("Creating new node for: " + l.getFullName());
			retVal = new LocationNode(l);
			nodeMap.put(l.getFullName(), retVal);
			// Registers the new node, then walks up the hierarchy, creating missing ancestors and
			// linking each one as the parent of the node below.
			makeParentNodes(l, retVal);
		}
		return retVal;
	}

	// Build 'parent' nodes by traversing the location heirarchy upwards and adding node to it parent
	private void makeParentNodes(Location l, LocationNode node){
		Location parent = l.getContainingLocation();

		if(parent == null){
			// A location with no containing location is a root and is listed once among the
			// top-level nodes.
			if(!parentNodes.contains(node)){ // Don't add the same node twice
				logger.debug("Adding to parent nodes: " + l.getFullName());
				parentNodes.add(node);
			}
		}
		else{
			LocationNode pNode = createLocationNode(parent);
			pNode.addLocationNode(node); // Associate this node as the child of it parent
		}
	}

	public void dispose() {
		// Do nothing
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }

	public Object[] getChildren(Object parentObject) {
		// parentObject is either a repository or a location node

		if(parentObject instanceof Repository){
			return getElements(parentObject);
		}
		else if (parentObject instanceof LocationNode){

			return ((LocationNode)parentObject).getChildren();
		}
		// Elements that are neither a repository nor a location node get null.
		return null;
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		// A disabled repository, or one listing no dataset types, shows no expand arrow. Location
		// nodes always do.
		if(element instanceof Repository){
			Repository rep = (Repository) element;
			if (rep.isDisabled()) return false;
			if(rep.listDatasetTypes().size() > 0)
				return true;
			else
				return false;
		}
		else if(element instanceof LocationNode){
			return true;
		}
		else 
			return false;
	}


	/**
	 * Get the dataset types we are interested in
	 * @return the dataset types, or null for all types
	 */
	protected String[] getTypes(){  
		return types;
	}
}
