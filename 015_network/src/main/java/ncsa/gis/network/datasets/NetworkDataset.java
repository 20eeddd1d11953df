/*
 * Extends a feature dataset with a second feature source for nodes and an in-memory Graph, while
 * the inherited feature source serves for links. Both node feature queries use the inherited
 * filter field and set it to Filter.INCLUDE when it is null. The one-argument query joins that
 * filter and the caller's filter with ff2.and. The three filter getters here always return
 * Filter.INCLUDE.
 */
package ncsa.gis.network.datasets;

import java.io.IOException;

import ncsa.gis.datasets.FeatureDataset;

import org.geotools.data.FeatureSource;
import org.geotools.feature.FeatureCollection;
import org.opengis.filter.Filter;

public class NetworkDataset extends FeatureDataset {
	protected FeatureSource nodeFS; // feature source for the node
	protected Graph graph;
	public static final String TAG_FORMAT = "Network";

	public Graph getGraph() {
		return graph;
	}

	public void setGraph(Graph graph) {
		this.graph = graph;
	}

	public FeatureSource getNodeFS() {
		return nodeFS;
	}

	public void setNodeFS(FeatureSource nodeFS) {
		this.nodeFS = nodeFS;
	}

	/**
	 * Returns link feature source
	 */
	public FeatureSource getLinkFS() {
		// same as super FeatureSource
		return getFeatureSource();
	}

	/**
	 * Sets the link feature source
	 */
	public void setLinkFS(FeatureSource linkFS) {
		setFeatureSource(linkFS);
	}

	public static final String NW_NODE_ID = "nodenwid";
	public static final String NW_LINK_ID = "linknwid";
	public static final String FROM_NODE = "fromnode";
	public static final String TO_NODE = "tonode";
	public static final String DIRECTION = "direction";

	public Filter getFilter() {
		return Filter.INCLUDE;
	}

	public Filter getRegularFilter() {
		return Filter.INCLUDE;
	}

	public Filter getRoiFilter() {
		return Filter.INCLUDE;
	}

	public FeatureCollection getNodeFeatures() throws IOException {
		// Assigns the field itself, so later calls see Filter.INCLUDE instead of null.
		if (this.filter == null) {
			this.filter = Filter.INCLUDE;
		}
		return nodeFS.getFeatures(this.filter);
	}

	public FeatureCollection getNodeFeatures(Filter filter) throws IOException {
		if (this.filter == null) {
			this.filter = Filter.INCLUDE;
		}
		// A node is returned only if it passes both this dataset's filter and the given one.
		return nodeFS.getFeatures(ff2.and(this.filter, filter));
	}

	/**
	 * The new dataset gets only this dataset's node feature source; the filter and graph are not
	 * passed on.
	 */
	public FeatureDataset getNodesAsDataset() {
		FeatureDataset nds = new FeatureDataset();
		nds.setFeatureSource(this.getNodeFS());
		return nds;
	}

	public String getDataFormat() {
		return TAG_FORMAT;
	}

}
