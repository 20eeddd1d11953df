/*
 * Supplies icons and text for the scenario tree, dispatching on each element's type. Images come
 * from the UI plugin's image registry by file name. Text comes mostly from localized messages or
 * from the element's own name.
 */
package ncsa.maeviz.ui.providers;

import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.SchemaProvider;
import ncsa.gis.locations.Location;
import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.IAnalysisPlaceholder;
import ncsa.gis.types.RendererContext;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.providers.MapNode;
import ncsa.gis.ui.types.LegendEntry;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.geotools.map.MapContext;
import org.geotools.map.MapLayer;

public class MAEVizScenarioManagerLabelProvider extends LabelProvider {

	private final Logger logger = Logger.getLogger(this.getClass());

	public Image getImage(Object element) {
		if ( element instanceof MapLayer ) {
			MapLayer layer = (MapLayer)element;
			// Layer icons show visibility: visible.gif when the layer is shown, invisible.gif
			// otherwise.
			if (layer.isVisible()) {
				return  UIPlugin.getDefault().getImageRegistry().get("visible.gif");
			} else {
				return UIPlugin.getDefault().getImageRegistry().get("invisible.gif");
			}
		} else if (element instanceof LegendEntry) {
			return ((LegendEntry)element).getSymImage();
		} else if (element instanceof MapContext) {
			return UIPlugin.getDefault().getImageRegistry().get("mappable.png");
		} else if ( element instanceof Dataset[] || element instanceof Map || element instanceof MapNode || element instanceof List) { 
			return UIPlugin.getDefault().getImageRegistry().get("folder.gif");
		} else if (element instanceof Dataset) {
			return UIPlugin.getDefault().getImageRegistry().get("document.png");
		} else if (element instanceof Location || element instanceof RegionOfInterest) {
			return UIPlugin.getDefault().getImageRegistry().get("region.png");
		} else if ( element instanceof String && element.toString().equals(Messages.getString("MAEVizScenarioManagerLabelProvider.loading"))) {
			// No image for the loading placeholder
			return null;
		} else if ( element instanceof IAnalysisPlaceholder) {
			return UIPlugin.getDefault().getImageRegistry().get("graph.png");
		}

		// Any element not matched above gets the project icon.
		return UIPlugin.getDefault().getImageRegistry().get("project.png");
	}


	public String getText(Object element) {
		try {
		if ( element instanceof Scenario ) {
			// Scenarios are labelled by their name; the kinds below use their own name or a
			// localized message.
			return ((Scenario) element).getName( );
		} else if (element instanceof RegionOfInterest){
			RegionOfInterest its_roi = ((RegionOfInterest)element);
			return Messages.getString("MAEVizScenarioManagerLabelProvider.regionOfInterest") + its_roi.getFullName();
		} else if (element instanceof GISMapLayer) {
			GISMapLayer current = (GISMapLayer)element;
			return current.getDataset().getFriendlyName();
		} else if  (element instanceof MapContext) {
			logger.warn("This should be deprecated...");
			return Messages.getString("MAEVizScenarioManagerLabelProvider.mappableData"); 
		} else if ( element instanceof RendererContext) {
			RendererContext context = (RendererContext)element;
			return context.getName();
		} else if ( element instanceof Dataset[]) {
			return Messages.getString("MAEVizScenarioManagerLabelProvider.scenarioData"); 
		} else if ( element instanceof List) {
			// Lists are the saved workflows added by the content provider, so they get a fixed
			// heading instead of a message lookup.
			return "Saved Analysis Workflows";
		} else if ( element  instanceof Map ) {
			return Messages.getString("MAEVizScenarioManagerLabelProvider.scenarioData"); 
		} else if ( element instanceof MapNode) {
			MapNode node = (MapNode) element;
			// A node without a name gets the 'other' message and is shown as is; a named node is
			// resolved through its schema descriptor, and any failure there yields the 'unknown'
			// message.
			String item = node.getName() != null ? node.getName() : Messages.getString("MAEVizScenarioManagerLabelProvider.other");
			if (item.equals(Messages.getString("MAEVizScenarioManagerLabelProvider.other"))) {
				return item;
			}
			try {
				return SchemaProvider.getSchemaDescriptor(item).getName();
			} catch (Throwable t) {
				return Messages.getString("MAEVizScenarioManagerLabelProvider.unknown");
			}
		} else if( element  instanceof LegendEntry ) {
			LegendEntry currentLegend = (LegendEntry)element;
			// Legend labels 'title' or the text 'null' are shown as the all-items message; other
			// labels are shown unchanged.
			return (currentLegend.getLabel().equals("title") || currentLegend.getLabel().equals("null") ? Messages.getString("MAEVizScenarioManagerLabelProvider.allItems") : currentLegend.getLabel());
		} else if ( element instanceof Dataset ) {
			Dataset d= (Dataset)element;
			String dname = d.getFriendlyName( );
			// A dataset with no friendly name shows the not-set message.
			return (dname!=null) ? dname : Messages.getString("MAEVizScenarioManagerLabelProvider.notset");
		} else if ( element instanceof IAnalysisPlaceholder) {
			IAnalysisPlaceholder placeholder = (IAnalysisPlaceholder)element;

			return placeholder.getName();
		}
		} catch (Throwable t) {
			// Any failure while labelling is logged at debug level only, and the element's
			// toString is used instead.
			logger.debug("Failed", t);
		}
		return element.toString();
	}

}
