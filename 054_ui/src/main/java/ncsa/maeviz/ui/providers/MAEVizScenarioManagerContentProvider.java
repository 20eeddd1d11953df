/*
 * Feeds a tree viewer the scenarios held by the scenario manager and their contents: region of
 * interest, renderer contexts with their map layers and legend entries, non-renderable datasets
 * grouped into named nodes, and saved analysis workflows. getChildren dispatches on the element's
 * type, and hasChildren must agree with it so that expanders appear where children exist. Two
 * identity-keyed caches keep the same grouping map and node objects across calls for the same
 * scenario data, so repeated expansions hand the viewer the same elements.
 */
package ncsa.maeviz.ui.providers;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.RenderableDataset;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.IAnalysisPlaceholder;
import ncsa.gis.types.RendererContext;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.providers.MapNode;
import ncsa.gis.ui.types.Legend;
import ncsa.gis.ui.views.ScenariosView;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.geotools.map.MapLayer;

public class MAEVizScenarioManagerContentProvider implements
ITreeContentProvider {

	private final Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Parent composite passed to legends when they build their entries.
	 */
	private final Composite parent;
	/**
	 * Identity keys are used because the key is the scenario's live dataset map, whose
	 * content-based hash would change as datasets are added.
	 */
	private Map<Map<String, List<Dataset>>, Map<String, List<Dataset>>> filterCache = new IdentityHashMap<Map<String, List<Dataset>>, Map<String, List<Dataset>>>();
	private Map<Map<?,?>, Map<String, MapNode>> mapNodeCache = new IdentityHashMap<Map<?,?>, Map<String,MapNode>>();
	
	public MAEVizScenarioManagerContentProvider(Composite parent) {
		this.parent = parent;
	}

	public void dispose() {
	}

	public Object[] getChildren(Object parentElement)  {
		List<Object> kids = new LinkedList<Object>();
		if ( parentElement instanceof Scenario ) {
			Scenario p = (Scenario)parentElement;
			// Only a scenario that is neither realized nor realizing triggers opening and shows
			// the loading message; once realizing has begun, it lists whatever the scenario
			// already holds.
			if ( !p.isRealized() && !p.isRealizing()) {
				// Open the scenario and show a loading placeholder meanwhile
				ScenariosView.openScenario( p);
				return new Object[] { Messages.getString("MAEVizScenarioManagerContentProvider.loading") };
			} else {
				// Children order: region of interest if any, each renderer context by index, the
				// grouped non-renderable datasets, then the saved workflows list.
				if (p.getRegionOfInterest() != null) kids.add(p.getRegionOfInterest());
				for (int i=0; i<p.getNumContexts(); i++) {
					kids.add(p.getRendererContext(i));
				}
				kids.add(filterRenderableDatasets(p.getDatasetMap()));
				kids.add(p.getUseCases()); // Add Analysis workflows
				return kids.toArray();
			}
		} else if ( parentElement instanceof RendererContext ) {

			RendererContext p = (RendererContext)parentElement;
			MapLayer[] layers = p.getMapContext().getLayers();
			for (int i=0; i < layers.length; i++) {
				// Layers are listed last to first, so [a, b, c] shows as c, b, a.
				kids.add(layers[layers.length-i-1]);
			}
			return kids.toArray( new MapLayer[kids.size()] );
		} else if ( parentElement instanceof Dataset[]) { 
			return (Dataset[]) parentElement;

		} else if (parentElement instanceof IAnalysisPlaceholder[]) {
			return (IAnalysisPlaceholder[]) parentElement;
		} else if (parentElement instanceof List) {
			// Any List is treated as the workflows list added above.
			List<IAnalysisPlaceholder> p = (List<IAnalysisPlaceholder>) parentElement;
			return p.toArray(new Object[p.size()]);
		} else if ( parentElement instanceof Map ) {
			Map<String, List<Dataset>> p = (Map<String, List<Dataset>>)parentElement;
			return createMapNodeArray(p);
		} else if ( parentElement instanceof GISMapLayer) {
			GISMapLayer layer = (GISMapLayer)parentElement;
			Legend l1 = new Legend(layer);
			return l1.getLegendEntries(parent);
		} else if ( parentElement instanceof MapNode) {
			MapNode node = (MapNode) parentElement;
			return node.getDatasets();
		}
		return new Object[] {  };
	}

	/**
	 * Only keys whose list is non-empty and whose first dataset is not renderable are kept. The
	 * same output map instance is reused for the same input map, cleared and refilled on each call, so
	 * the viewer gets an identical element each time.
	 */
	private Map<String, List<Dataset>> filterRenderableDatasets(Map<String, List<Dataset>> in) {
		 Map<String, List<Dataset>> out = filterCache.get(in);
		 if (out == null) {
			 out = new HashMap<String, List<Dataset>>();
			 filterCache.put(in, out);
		 }
		 out.clear();
		 for (String key : in.keySet()) {
			 List<Dataset> list = in.get(key);
			 if (list.size() > 0 && !(list.get(0) instanceof RenderableDataset)) {
				 out.put(key, list);
			 }
		 }
		 return out;
	}
	
	private MapNode[]  createMapNodeArray(Map<?, ?> p) {
		Map<String, MapNode> extant = this.mapNodeCache.get(p);
		if (extant == null) {
			extant = new HashMap<String, MapNode>();
			mapNodeCache.put(p, extant);
		}
		// One node per key in the map's iteration order; a known key reuses its node and only
		// refreshes its datasets, e.g. a key first seen with 2 datasets and now holding 3 keeps
		// the same node, which then holds 3.
		MapNode[] ret = new MapNode[p.size()];
		int i = 0;
		for (Iterator<?> iter=p.keySet().iterator(); iter.hasNext(); i++) {
			String key = (String) iter.next();
			List<Dataset> current = (List<Dataset>) p.get(key);
			MapNode node = extant.get(key);
			if (node == null) {
				node = new MapNode(key, current.toArray(new Dataset[current.size()]));
				extant.put(key, node);
			} else {
				// update the datasets
				node.setDatasets(current.toArray(new Dataset[current.size()]));
			}
			ret[i] = node;
		}
		return ret;
	}
	public Object getParent(Object element) {
		// Parents are not tracked, so this always returns null.
		return null;
	}

	public boolean hasChildren(Object element) {
		if(element instanceof Scenario ) {
			Scenario p = (Scenario) element;
			if (!p.isRealized()) {
				// Realize will be aggressively called from getChildren....
				return true;
			} else if (p.getDataSetCount() > 0 || p.getRegionOfInterest() != null) 
				return true;
			return false;
		} else if( element instanceof GISMapLayer) {
			return true;
		} else if ( element instanceof MapLayer ) {
			return true;
		} else if ( element instanceof Map) {
			return true;
		} else if ( element instanceof MapNode ) {
			return true;
		} else if ( element instanceof RendererContext ) {	
			return true;
		} else if ( element instanceof Dataset[]) {
			return true;
		} else if ( element instanceof List) {
			return true;
		}
		return false;
	}

	public Object[] getElements(Object inputElement) {
		// Tree roots come from the scenario manager; the viewer input is ignored.
		return ScenarioManager.getScenarioManager().getAllMembers( );
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

}
