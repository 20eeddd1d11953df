/*
 * Recolors a banded contour display: the raster symbolizer's color map becomes a lookup table, the
 * contour filter is reached by walking upstream from the first part's mapper, and the band count
 * becomes the number of color map entries across the mapper's scalar range.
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

import vtk.vtkActor;
import vtk.vtkBandedPolyDataContourFilter;
import vtk.vtkLODActor;
import vtk.vtkLookupTable;
import vtk.vtkPolyDataMapper;
import vtk.vtkPolyDataNormals;
import vtk.vtkPropAssembly;
import vtk.vtkPropCollection;

public class ContourBandStyleApplicator extends VTKStyleApplicator {
	private final Logger logger = Logger.getLogger(this.getClass());

	public void applyStyle(Style style, FeatureCollection fc)
			throws StyleApplicationException {
		// Only the first symbolizer of the first rule of the first feature type style is read, and
		// the cast fails unless it is a raster symbolizer.
		RasterSymbolizer fs = (RasterSymbolizer) style.getFeatureTypeStyles()[0]
				.getRules()[0].getSymbolizers()[0];

		double opacity = Double.parseDouble(fs.getOpacity().toString());
		ColorMapEntry[] entries = fs.getColorMap().getColorMapEntries();
		vtkLookupTable table = new vtkLookupTable();
		table.SetNumberOfColors(entries.length);
		for (int i = 0; i < entries.length; i++) {
			ColorMapEntry ce = entries[i];
			int[] rgb = UIUtils.hexToRgb(ce.getColor().toString());
			// Entries fill slots in order with channels scaled from 0..255 to 0..1, so rgb 255,
			// 128, 0 becomes 1.0, about 0.502, 0.0 with alpha 1.
			table.SetTableValue(i, rgb[0] / 255.0, rgb[1] / 255.0,
					rgb[2] / 255.0, 1.0);
		}
		table.Build();

		// Here actor is still the inherited field and must be a prop assembly; the local declared
		// below shadows it afterwards.
		vtkPropCollection c = ((vtkPropAssembly) actor).GetParts();
		c.InitTraversal();
		vtkLODActor actor = (vtkLODActor) c.GetNextProp();
		vtkPolyDataMapper actorMapper = (vtkPolyDataMapper) actor.GetMapper();

		// Walk back through the pipeline to get the filter.
		vtkPolyDataNormals normalGen = (vtkPolyDataNormals) actorMapper
				.GetInputConnection(0, 0).GetProducer();
		vtkBandedPolyDataContourFilter bf = (vtkBandedPolyDataContourFilter) normalGen
				.GetInputConnection(0, 0).GetProducer();
		// Generate values for the bands.
		bf.GenerateValues(entries.length, actorMapper.GetScalarRange());

		actorMapper.SetLookupTable(table);
		actor.GetProperty().SetOpacity(opacity);
		// The second part gets the same opacity, so the assembly needs at least two parts, both
		// actors.
		vtkActor nextActor = (vtkActor) c.GetNextProp();
		nextActor.GetProperty().SetOpacity(opacity);

		logger.debug(actorMapper.GetScalarRange()[0]);
		logger.debug(actorMapper.GetScalarRange()[1]);
	}
}
