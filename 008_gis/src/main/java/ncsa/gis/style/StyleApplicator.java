package ncsa.gis.style;

import ncsa.gis.exceptions.StyleApplicationException;

import org.geotools.feature.FeatureCollection;
import org.geotools.styling.Style;

/**
 * Interface that can apply a style to the {@link FeatureCollection} object for a {@link FeatureDataset}
 *
 */
public interface StyleApplicator {
	/**
	 * Returns nothing, so the effect must land on the given style or collection; failures surface
	 * as StyleApplicationException.
	 */
	void applyStyle(Style style,FeatureCollection collection) throws StyleApplicationException;
}
