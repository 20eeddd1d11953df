/*
 * Tree node that pairs a Location with the child location nodes and dataset properties added to
 * it, so a viewer can show locations with their datasets nested beneath them.
 */
package ncsa.gis.ui.providers;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.locations.Location;

public class LocationNode {

	private Location location;
	private List<LocationNode> nodes = new LinkedList<LocationNode>();
	private List<DatasetProperties> datasets = new LinkedList<DatasetProperties>();

	public LocationNode(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return this.location;
	}

	/**
	 * Returns a new array, so changing it does not alter the node's list.
	 */
	public LocationNode[] getNodes() {
		return nodes.toArray(new LocationNode[nodes.size()]);
	}

	public DatasetProperties[] getDatasetProperties() {
		return datasets.toArray(new DatasetProperties[datasets.size()]);
	}

	public String getFullName() {
		return location.getFullName();
	}

	public String getShortName() {
		return location.getShortName();
	}

	public void addLocationNode(LocationNode node) {
		nodes.add(node);
	}

	public void addDatasetProperties(DatasetProperties properties) {
		datasets.add(properties);
	}

	/**
	 * Child location nodes come first, then datasets, each group in the order its items were
	 * added.
	 */
	public Object[] getChildren() {
		List<Object> children = new LinkedList<Object>();

		children.addAll(nodes);
		children.addAll(datasets);

		return children.toArray();
	}

}
