/*
 * Draws point features as filled 2D circle glyphs through a VTK glyph filter, mapper and
 * level-of-detail actor that init builds once. draw rebuilds the points from the feature
 * collection, skips any feature contained in the optional sel collection, and records the point
 * index for each feature ID in featureToPoint. getStyleApplicator gives a PointStyleApplicator the
 * same actor and map, so it can style points by feature.
 */
package ncsa.gis.vtk.geometry;

import com.vividsolutions.jts.geom.Point;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.style.StyleApplicator;
import ncsa.gis.vtk.VTKVisualizationGeometry;
import ncsa.gis.vtk.style.PointStyleApplicator;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

import vtk.vtkGlyph3D;
import vtk.vtkGlyphSource2D;
import vtk.vtkLODActor;
import vtk.vtkPoints;
import vtk.vtkPolyData;
import vtk.vtkPolyDataMapper;

public class PointGeometry implements VTKVisualizationGeometry {

	private final Logger logger = Logger.getLogger(getClass());
	private vtkPolyData pointData;
	private vtkGlyphSource2D glyph2d;
	private vtkGlyph3D glyph;
	private vtkPolyDataMapper mapper;
	private vtkLODActor actor;
	/**
	 * Maps feature ID to point index from the latest draw. Each draw clears and refills it, and
	 * style applicators receive this same map object.
	 */
	private Map<String, Integer> featureToPoint = new HashMap<String, Integer>();
	private FeatureCollection fc;
	private FeatureCollection sel;
	private String geometryFieldName;
	
	/**
	 * -1 means no default has been captured yet; scale records the glyph factor before its first
	 * change so that resetScale can restore it.
	 */
	private double defaultScaleFactor = -1;

	public PointGeometry(FeatureCollection fc) {
		this.fc = fc;
		this.geometryFieldName = fc.getSchema().getDefaultGeometry()
				.getLocalName();
		sel = null;
		init();
	}

	public PointGeometry(FeatureCollection fc, FeatureCollection sel) {
		this.fc = fc;
		this.geometryFieldName = fc.getSchema().getDefaultGeometry()
				.getLocalName();
		this.sel = sel;
		init();
	}

	public void init() {
		pointData = new vtkPolyData();
		glyph2d = new vtkGlyphSource2D();
		glyph2d.SetGlyphTypeToCircle();
		glyph2d.SetFilled(1);

		glyph = new vtkGlyph3D();
		glyph.SetInput(pointData);

		mapper = new vtkPolyDataMapper();
		mapper.SetScalarVisibility(0);
		mapper.SetResolveCoincidentTopologyToPolygonOffset();
		mapper.SetInputConnection(glyph.GetOutputPort());

		actor = new vtkLODActor();
		actor.SetVisibility(1);
		actor.GetProperty().SetOpacity(1.0);
		actor.SetPickable(1);
		actor.SetMapper(mapper);
		actor.GetProperty().SetDiffuse(0.0);
		actor.GetProperty().SetSpecular(0.0);
		actor.GetProperty().SetAmbient(0.9);
	}
	
	public void resetScale(){
		if (defaultScaleFactor != -1){
			glyph.SetScaleFactor(defaultScaleFactor);
		}
	}

	/**
	 * Scaling is cumulative: starting from a factor of 0.5, calling scale(2) twice gives 2.0, and
	 * resetScale returns it to 0.5.
	 */
	public void scale(double scale){
		if (defaultScaleFactor == -1){
			defaultScaleFactor = glyph.GetScaleFactor();
		}
		glyph.SetScaleFactor(glyph.GetScaleFactor() * scale);
	}
	
	public void draw() {
		FeatureIterator fiter = fc.features();
		vtkPoints pts = new vtkPoints();
		featureToPoint.clear();
		pointData.SetPoints(pts);
		try {
			while (fiter.hasNext()) {
				Feature f = fiter.next();
				Point p = (Point) f.getAttribute(geometryFieldName);
				// When sel is set, features it contains get no point and no map entry; for
				// features A, B and C with B in sel, A maps to 0 and C maps to 1.
				if (sel != null) {
					if (!sel.contains(f)) {
						int pointid;
						pointid = pts.InsertNextPoint(p.getX(), p.getY(), 0.0);
						featureToPoint.put(f.getID(), pointid);
					}
				} else {
					int pointid;
					pointid = pts.InsertNextPoint(p.getX(), p.getY(), 0.0);
					featureToPoint.put(f.getID(), pointid);
				} 
			}
		} finally {
			fc.close(fiter);
		}
		// Glyph settings are applied after the points are built, and the fixed scale factor set
		// here replaces any factor set earlier by scale.
		glyph.SetSource(glyph2d.GetOutput());
		glyph.SetScaleModeToDataScalingOff();
		glyph.OrientOff();
		glyph.SetScaleFactor(0.0006357828776041666);
	}
	
	public StyleApplicator getStyleApplicator(){
		PointStyleApplicator psa = new PointStyleApplicator();
		psa.setActor(actor);
		psa.setMap(featureToPoint);
		return psa;
	}
	public vtkLODActor getActor() {
		return actor;
	}

}
