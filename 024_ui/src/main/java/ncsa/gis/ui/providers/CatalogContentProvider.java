package ncsa.gis.ui.providers;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Repository;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.locations.Location;
import ncsa.gis.locations.LocationProxy;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.util.LocationUtils;
import ncsa.tools.common.types.Property;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The catalog: the dataset properties of every enabled repository, read when the viewer asks for
 * its elements (input: the RepositoryManager). Either a flat list, optionally limited to some
 * dataset types, or a tree of location nodes holding the datasets tagged with each location.
 * Progress listeners hear the percentage of repositories read.
 */
public class CatalogContentProvider extends ProgressContentProvider implements ITreeContentProvider {

	private final Logger logger = Logger.getLogger(getClass());

	/** Label of the top-level node for datasets without a location. */
	private static final String NO_LOCATION = "No Location"; //$NON-NLS-1$

	private final boolean categorize;

	/** Simple type names or geometry types to keep, or null for all. */
	private final String[] types;

	/** Location nodes by location full name, and the top-level ones; rebuilt on each read. */
	private Map<String, LocationNode> nodeMap;
	private List<LocationNode> parentNodes;

	/**
	 * @param categorize true for a tree of location nodes, false for a flat list
	 */
	public CatalogContentProvider(boolean categorize) {
		this.categorize = categorize;
		this.types = null;
	}

	/**
	 * A flat list of the datasets of the given simple types.
	 */
	public CatalogContentProvider(String[] types) {
		this.categorize = false;
		this.types = types;
	}

	public Object[] getElements(Object inputElement) {
		if (!(inputElement instanceof RepositoryManager))
			return new Object[0];
		List<DatasetProperties> properties = readProperties();
		if (categorize)
			return buildNodeArray(properties);
		return properties.toArray();
	}

	private List<DatasetProperties> readProperties() {
		List<DatasetProperties> result = new LinkedList<DatasetProperties>();
		RepositoryManager rm = RepositoryManager.getInstance();
		String[] ids = rm.getRepositoryIds();
		int read = 0;
		for (String id : ids) {
			Repository repository = rm.getRepository(id);
			if (repository != null && !repository.isDisabled()) {
				try {
					for (DatasetProperties dp : repository.listAllDatasetProperties()) {
						if (isWanted(dp))
							result.add(dp);
					}
				} catch (Throwable t) {
					// One unreachable repository does not empty the whole catalog.
					logger.error("Could not list repository " + id, t); //$NON-NLS-1$
				}
			}
			read++;
			progress(read * 100 / ids.length);
		}
		return result;
	}

	private boolean isWanted(DatasetProperties dp) {
		if (types == null)
			return true;
		String type = SchemaProvider.getTypeByFullId(dp.getTypeId());
		// the analysis fields ask by geometry type (Point, MultiPolygon...)
		String geometryType = dp instanceof GISDatasetProperties ? ((GISDatasetProperties) dp).getGeometryType() : null;
		for (String t : types) {
			if (t.equals(type) || t.equals(dp.getTypeId()) || t.equals(geometryType))
				return true;
		}
		return false;
	}

	/**
	 * A dataset with several location properties appears under each location; one with none goes
	 * under the "No Location" node, which is always the first top-level node.
	 */
	private LocationNode[] buildNodeArray(List<DatasetProperties> properties) {
		nodeMap = new HashMap<String, LocationNode>();
		parentNodes = new LinkedList<LocationNode>();
		LocationNode noLocation = new LocationNode(new LocationProxy(NO_LOCATION));
		nodeMap.put(NO_LOCATION, noLocation);
		parentNodes.add(noLocation);

		for (DatasetProperties dp : properties) {
			boolean located = false;
			for (Property prop : dp.getProperties()) {
				if ("location".equals(prop.getCategory())) { //$NON-NLS-1$
					Location location = LocationUtils.createLocationFromProperty(prop);
					if (location == null)
						continue;
					createLocationNode(location).addDatasetProperties(dp);
					located = true;
				}
			}
			if (!located)
				noLocation.addDatasetProperties(dp);
		}
		return parentNodes.toArray(new LocationNode[parentNodes.size()]);
	}

	private LocationNode createLocationNode(Location location) {
		LocationNode node = nodeMap.get(location.getFullName());
		if (node == null) {
			node = new LocationNode(location);
			nodeMap.put(location.getFullName(), node);
			Location parent = location.getContainingLocation();
			if (parent == null)
				parentNodes.add(node);
			else
				createLocationNode(parent).addLocationNode(node);
		}
		return node;
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof LocationNode)
			return ((LocationNode) parentElement).getChildren();
		return new Object[0];
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof LocationNode)
			return ((LocationNode) element).getChildren().length > 0;
		return false;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
