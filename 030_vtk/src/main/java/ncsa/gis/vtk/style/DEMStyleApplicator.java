/*
 * Colors a single level-of-detail actor from a raster style: color map entries fill lookup-table
 * slots in order, then the table goes onto the actor's poly data mapper and the symbolizer's
 * opacity onto its property.
 */
package ncsa.gis.vtk.style;

import ncsa.gis.exceptions.StyleApplicationException;
import ncsa.gis.ui.util.UIUtils;
import ncsa.gis.vtk.VTKStyleApplicator;

import org.apache.log4j.Logger;
import org.geotools.feature.FeatureCollection;
import org.geotools.styling.ColorMapEntry;
import org.geotools.styling.RasterSymbolizer;
import org.geotools.styling.Style;

import vtk.vtkLODActor;
import vtk.vtkLookupTable;
import vtk.vtkPolyDataMapper;

public class DEMStyleApplicator extends VTKStyleApplicator {
	private final Logger logger = Logger.getLogger(this.getClass());

	public void applyStyle(Style style, FeatureCollection fc)
			throws StyleApplicationException {
		logger.debug("APPLY DEM STYLE*************************");
		RasterSymbolizer fs = (RasterSymbolizer) style.getFeatureTypeStyles()[0]
				.getRules()[0].getSymbolizers()[0];

		// Opacity is parsed from the expression's text, so a non-numeric value throws
		// NumberFormatException.
		double opacity = Double.parseDouble(fs.getOpacity().toString());
		ColorMapEntry[] entries = fs.getColorMap().getColorMapEntries();
		vtkLookupTable table = new vtkLookupTable();
		table.SetNumberOfColors(entries.length);
		for (int i = 0; i < entries.length; i++) {
			ColorMapEntry ce = entries[i];
			int[] rgb = UIUtils.hexToRgb(ce.getColor().toString());
			table.SetTableValue(i, rgb[0] / 255.0, rgb[1] / 255.0,
					rgb[2] / 255.0, 1.0);
		}
		table.Build();

		// The inherited actor must be a level-of-detail actor with a poly data mapper, unlike the
		// contour applicator, which expects a prop assembly.
		vtkLODActor actor = (vtkLODActor) this.actor;
		vtkPolyDataMapper actorMapper = (vtkPolyDataMapper) actor.GetMapper();
		actorMapper.SetLookupTable(table);
		actor.GetProperty().SetOpacity(opacity);
	}
}
