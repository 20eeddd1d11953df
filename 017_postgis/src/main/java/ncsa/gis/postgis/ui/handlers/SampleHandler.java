package ncsa.gis.postgis.ui.handlers;

import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.postgis.utils.PostGISUtils;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.geotools.actions.RenderWithMapPane;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.geotools.data.FeatureSource;
import org.geotools.feature.FeatureCollection;

/**
 * Our sample handler extends AbstractHandler, giving us the methods we need
 * to run our code. 
 */
public class SampleHandler extends AbstractHandler
{
    private final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * The constructor.
	 */
	public SampleHandler()
	{
	}

	
	/**
	 * The command has been executed, so load the sample PostGIS layer
	 * and render it in a map pane.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// Any exception, from connecting through rendering, is logged and rethrown as an
		// ExecutionException; on success execute returns null.
		try {
			FeatureSource s =
				PostGISUtils.connect("hzpolicestation"); 
			
			FeatureCollection features = s.getFeatures();	
			logger.debug("Features of size: " + features.size());

			Scenario scen = new Scenario();
			FeatureDataset feats = new FeatureDataset();
			feats.setFriendlyName("Foo");

			feats.setFeatureSource(s);

			feats.setFeatureGeometryType("Point");
			feats.setTypeId("ncsa.gis.schemas.anonymousPoint.v.1.0");
			// The style is built last, from the dataset after its source, geometry type and type
			// id have been set.
			feats.setStyle(StyleProvider.createStyle(feats));
			scen.addDataset(feats);			

			// The renderer is given the scenario before run is called.
			RenderWithMapPane r = new RenderWithMapPane();
			r.setScenario(scen);
			r.run(null);

		} catch(Exception e) {
			logger.error("Failed to load and render the sample layer", e);
			throw new ExecutionException("Failed to load and render the sample layer", e);
		}
		
		return null;
	}
}
