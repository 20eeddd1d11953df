/*
 * Defines a VTK style applicator whose applyStyle takes a style and feature collection and changes
 * nothing, since its body is empty.
 */
package ncsa.gis.vtk.style;

import ncsa.gis.exceptions.StyleApplicationException;
import ncsa.gis.vtk.VTKStyleApplicator;

import org.geotools.feature.FeatureCollection;
import org.geotools.styling.Style;

public class Stacked3DBarStyleApplicator extends VTKStyleApplicator{
	
	public void applyStyle(Style style, FeatureCollection collection) throws StyleApplicationException{
	}
}
