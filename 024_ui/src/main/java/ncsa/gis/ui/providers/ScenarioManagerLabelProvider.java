/*
 * Turns scenario-tree objects into display text and icons by testing each element's type in a
 * fixed order and using the first branch that matches. getText builds a name from the element
 * itself, a localized message or a schema descriptor, and falls back to toString when no branch
 * applies or a lookup fails. getImage takes images by key from the plugin's shared image registry,
 * with the project image as the default.
 */
package ncsa.gis.ui.providers;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.SchemaProvider;
import ncsa.gis.locations.Location;
import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.IAnalysisPlaceholder;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.types.LegendEntry;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.geotools.map.MapContext;
import org.geotools.map.MapLayer;

/**
 * Create names for objects in the Project explorer.
 * 
 *
 */
public class ScenarioManagerLabelProvider extends LabelProvider {
	private final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Get text representation for an object in the tree viewer.
	 * 
	 */
	@Override
	public String getText(Object element) {
		// Any Throwable from a branch, such as a failed schema lookup, is logged at debug level,
		// and the label then falls back to element.toString() after the catch.
		try {
			if (element instanceof Scenario)
				return ((Scenario)element).getName();
			else if(element instanceof RegionOfInterest) {
				
				RegionOfInterest roi = ((RegionOfInterest)element);
				
				return Messages.getString("ScenarioManagerLabelProvider.regionOfInterest") + roi.getFullName();
			} else if (element instanceof GISMapLayer) {
				GISMapLayer mapLayer = (GISMapLayer)element;
				return mapLayer.getDataset().getFriendlyName();
			} else if (element instanceof MapContext) {
				return Messages.getString("ScenarioManagerLabelProvider.layers");
			} else if (element instanceof Dataset[]) {
				return Messages.getString("ScenarioManagerLabelProvider.datasets");
			} else if (element instanceof Map<?, ?>) {
				return Messages.getString("ScenarioManagerLabelProvider.datasets");
			} else if (element instanceof MapNode) {
				MapNode mapNode = (MapNode)element;
				// A MapNode without a name is labelled with the localized 'other' text, and the
				// check below returns that text directly so no schema lookup is tried for it.
				String friendlyName = mapNode.getName() != null ? mapNode.getName() : Messages.getString("ScenarioManagerLabelProvider.other");
				
				if(friendlyName.equals(Messages.getString("ScenarioManagerLabelProvider.other")))
					return friendlyName;
				
				// The node name is used as a schema id; if no descriptor can be created, the
				// exception is caught below and the node's toString() is shown instead.
				return SchemaProvider.getSchemaDescriptor(friendlyName).getName();
			} else if (element instanceof LegendEntry) {
				LegendEntry entry = (LegendEntry)element;
				// A null label (which Legend writes as "null") or the literal "title" marks the entry
				// covering all items.
				if(entry.getLabel() == null || entry.getLabel().equals("title") || entry.getLabel().equals("null")) {
					return Messages.getString("ScenarioManagerLabelProvider.allItems");
				} else {
					return entry.getLabel();
				}
			}
			else if (element instanceof Dataset) {
				Dataset dataset = (Dataset)element;
				return dataset.getFriendlyName() != null ? (dataset.getFriendlyName()) : Messages.getString("ScenarioManagerLabelProvider.notSet");
			} else if(element instanceof IAnalysisPlaceholder) {
				return ((IAnalysisPlaceholder)element).getName();
			}
			else return element.toString();
		} catch (Throwable t) {
			logger.debug("Failed", t);
		}
		
		// Reached only after a caught Throwable, since every branch of the try returns.
		return element.toString();
	}

	/**
	 * Get image for an object in the tree viewer.
	 * 
	 */
	public Image getImage(Object element) {
		// Map layers are tested first, so they get the visible or invisible icon from their
		// current visibility before any later type test.
		if(element instanceof MapLayer) {
			if(((MapLayer)element).isVisible())
				return UIPlugin.getDefault().getImageRegistry().get("visible.gif");
			else
				return UIPlugin.getDefault().getImageRegistry().get("invisible.gif");
			
		} else if(element instanceof LegendEntry) {
			return ((LegendEntry)element).getSymImage();
		}else if(element instanceof String && element.toString().equals(Messages.getString("ScenarioManagerLabelProvider.loading"))) {
			return null;
		} else if(element instanceof MapContext) {
			return UIPlugin.getDefault().getImageRegistry().get("mappable.png");
		} else if(element instanceof Dataset[] || element instanceof Map<?, ?> || element instanceof MapNode) {
			return UIPlugin.getDefault().getImageRegistry().get("folder.gif");
		} else if (element instanceof Dataset) {
			return UIPlugin.getDefault().getImageRegistry().get("document.png");
		} else if (element instanceof Location || element instanceof RegionOfInterest) {
			return UIPlugin.getDefault().getImageRegistry().get("region.png");
		} else if (element instanceof IAnalysisPlaceholder) {
			return UIPlugin.getDefault().getImageRegistry().get("graph.png");
		}

		return UIPlugin.getDefault().getImageRegistry().get("project.png");
	}

}
