package ncsa.gis.ui.providers;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.providers.InitialValueProvider;
import ncsa.gis.Dataset;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.AbstractMember;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.types.Legend;
import ncsa.gis.ui.types.LegendEntry;
import ncsa.gis.ui.views.ScenariosView;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.geotools.map.MapContext;
import org.geotools.map.MapLayer;

/**
 * Supplies the scenario tree. A scenario expands to its region of interest, map layers, datasets
 * and use cases, and map layers expand to legend entries.
 */
public class ScenarioManagerContentProvider extends InitialValueProvider  implements ITreeContentProvider {
	private final Logger logger = Logger.getLogger(getClass());
	
	private final Composite parent;
	
	public ScenarioManagerContentProvider(Composite parent) {
		this.parent = parent;
	}
	
	/**
	 * Get the children of a scenario item.
	 * 
	 */
	public Object[] getChildren(Object parentElement) {
		
		if(parentElement instanceof Scenario) {
			
			//If the scenario has no content, then load it.
			
			Scenario scenario = (Scenario)parentElement;
				
				// Expanding an unloaded scenario starts opening it and shows a single placeholder
				// string. A scenario already being realized falls through to its current content.
				if(!scenario.isRealized() && !scenario.isRealizing()) {
					
					ScenariosView.openScenario(scenario);
					return new Object[]{Messages.getString("ScenarioManagerContentProvider.loading")};
				}
			
			//If the scenario does have a ROI, show it here
			if(scenario.getRegionOfInterest()!=null) {
				// The region of interest comes first, and only when it is set.
				return new Object[] {
					scenario.getRegionOfInterest(),
					scenario.getMapContext(),
					scenario.getDatasetMap(),
					scenario.getUseCases()
				};
			} else
			return new Object[] {
					scenario.getMapContext(), 
					scenario.getDatasetMap(), 
					scenario.getUseCases()};
		} else if (parentElement instanceof MapContext) {
			MapLayer[] ml = ((MapContext)parentElement).getLayers();
			List<MapLayer> normMl = new LinkedList<MapLayer>();
			// Reverses layer order for display. Example: layers [a, b, c] are shown as c, b, a.
			for(int i = 0; i < ml.length; i++) {
				//we're going to turn the dataset order around because that's the way
				//you would expect it.
				normMl.add(ml[ml.length - i - 1]);
			}

			return normMl.toArray(new MapLayer[normMl.size()]);
			
		} else if(parentElement instanceof Dataset[]) {
			return (Dataset[]) parentElement;
		} else if(parentElement instanceof List<?>) {
			List<?> ls = (List<?>) parentElement;
			// Every list element must be a Dataset, or toArray throws ArrayStoreException.
			return ls.toArray(new Dataset[ls.size()]);
		} else if(parentElement instanceof Map<?, ?>) {
			return createMapNodeArray((Map<?, ?>)parentElement);
		} else if (parentElement instanceof GISMapLayer) {
			//We're going to add the legend
			
			GISMapLayer maplayer = (GISMapLayer)parentElement;
			Legend legend = new Legend(maplayer);
			// The legend is rendered against the composite given to the constructor.
			LegendEntry[] lArray = legend.getLegendEntries(parent);
			logger.debug("Legend Entries: " + Arrays.asList(lArray));
			return lArray;
		} else if (parentElement instanceof MapNode) {
			MapNode map = (MapNode)parentElement;
			return map.getDatasets();
		} else {
			return new Object[0];
		}
	}
	
	/**
	 * Keys must be Strings and values Lists of Datasets. One MapNode is produced per entry, in the
	 * map's iteration order.
	 */
	private MapNode[] createMapNodeArray(Map<?, ?> map) {
		MapNode[] mapNodes = new MapNode[map.size()];
		int x = 0;
		for(Iterator<?> i = map.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			List<?> value = (List<?>) map.get(key);
			mapNodes[x] = new MapNode(key, value.toArray(new Dataset[value.size()]));
			x++;
		}
		return mapNodes;
	}
	/**
	 * Get the parent of a scenario item.
	 */
	public Object getParent(Object element) {
		// we have no parents in this tree view
		return null;
	}

	/**
	 * See if an item has children.
	 * 
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof Scenario) {
			Scenario scenario = (Scenario)element;
			// An unrealized scenario always shows an expander, so that expanding it triggers
			// loading in getChildren.
			if(scenario.isRealized() == false) {
				return true;
			} else {
				//we will show the roi even if there are no datasets
				if(scenario.getDataSetCount() > 0 || scenario.getRegionOfInterest()!=null) {
					return true;
				} else {
					return false;
				}
			}
		} else if (element instanceof GISMapLayer) {
			return true;
		} else if (element instanceof MapLayer) {
			return true;
		} else if (element instanceof Map<?, ?>) {
			return true;
		} else if (element instanceof MapNode) {
			return true;
		} else if (element instanceof MapContext) {
			return true;
		} else if (element instanceof Dataset[]) {
			return true;
		} else if (element instanceof List<?>) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get the elements for displaying once the input has changed.
	 * 
	 */
	public Object[] getElements(Object inputElement) {
		ScenarioManager sm = ScenarioManager.getScenarioManager();
		
		AbstractMember[] members = sm.getAllMembers();
		// The first member becomes the initial value. With no members, the previous initial value
		// is kept.
		if(members.length>0)
			initialValue = members[0];
		return members;
	}

	/**
	 * Dispose of the content provider.
	 */
	public void dispose() {}

	/**
	 * The input has changed; nothing to do.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
