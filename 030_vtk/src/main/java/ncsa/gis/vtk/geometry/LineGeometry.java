/*
 * Turns a feature collection of multi-line geometries into one VTK poly-line dataset drawn by a
 * level-of-detail actor. The constructor records the default geometry attribute name, and init
 * builds the pipeline of grid, geometry filter, clean filter, mapper and actor once. draw then
 * refills the grid from the features and can be called again. getStyleApplicator hands this same
 * actor to a LineStyleApplicator, so styling changes what this geometry draws.
 */
package ncsa.gis.vtk.geometry;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Point;

import ncsa.gis.style.StyleApplicator;
import ncsa.gis.vtk.VTKVisualizationGeometry;
import ncsa.gis.vtk.style.LineStyleApplicator;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

import vtk.vtkCleanPolyData;
import vtk.vtkGeometryFilter;
import vtk.vtkIdList;
import vtk.vtkLODActor;
import vtk.vtkPoints;
import vtk.vtkPolyDataMapper;
import vtk.vtkPolyLine;
import vtk.vtkUnstructuredGrid;

public class LineGeometry implements VTKVisualizationGeometry {
	
	private final Logger logger = Logger.getLogger( getClass() );
	private FeatureCollection fc;
	private String geometryFieldName;
	
	private vtkUnstructuredGrid mygrid; 
	private vtkGeometryFilter gfilter; 
	private vtkPolyDataMapper mapper; 
	private vtkCleanPolyData cfilter;
	private vtkLODActor actor;
	
	
	public LineGeometry(FeatureCollection fc){
		this.fc = fc;
		this.geometryFieldName = fc.getSchema().getDefaultGeometry().getLocalName();
		init();
	}
	
	public void init(){
		logger.debug("init grid");
		mygrid= new vtkUnstructuredGrid(); 
		gfilter= new vtkGeometryFilter(); 
		gfilter.SetInput(mygrid); 
		cfilter=new vtkCleanPolyData(); 
		cfilter.GlobalWarningDisplayOff(); 
		// Point merging is off, so vertices shared by separate lines are not merged.
		cfilter.PointMergingOff(); 
		cfilter.SetInputConnection(gfilter.GetOutputPort()); 
		mapper=new vtkPolyDataMapper(); 
		mapper.SetScalarVisibility(0); 
		mapper.SetResolveCoincidentTopologyToPolygonOffset(); 
		mapper.SetInputConnection(cfilter.GetOutputPort()); 
		
		
		actor=new vtkLODActor();
		actor.SetVisibility(1);
		actor.GetProperty().SetOpacity(1.0);
		actor.SetPickable(1);
		actor.GetProperty().SetLineWidth(2.0);
		actor.SetMapper(mapper);
		actor.GetProperty().SetDiffuse(0.0);
		actor.GetProperty().SetSpecular(0.0);
		actor.GetProperty().SetAmbient(0.9);
		
	}
	public void draw() {
		// Reset drops the cells from a previous draw, and the points are replaced by the new
		// vtkPoints set at the end.
		mygrid.Reset();
		
		FeatureIterator fiter = fc.features();
		LineString linestring;
		vtkPoints pts = new vtkPoints();
		// pline is used only for its cell type, while poly_idl is reused for every line and
		// resized for each one.
		vtkPolyLine pline = new vtkPolyLine();
		vtkIdList poly_idl = new vtkIdList();
		int i, point_id = 0;
		
		
		try {
			while (fiter.hasNext()) {
				Feature f = fiter.next();
				// The cast requires each feature's default geometry to be a MultiLineString, and
				// each member line becomes one cell.
				MultiLineString linestrings = (MultiLineString) f.getAttribute(geometryFieldName);
				
				for (int y=0; y< linestrings.getNumGeometries(); y++){
					linestring = (LineString) linestrings.getGeometryN(y);
					for (i = 0; i < linestring.getNumPoints(); i++) {
						Point p = linestring.getPointN(i);
						pts.InsertNextPoint(p.getX(), p.getY(), 0.0);
					}
					poly_idl.SetNumberOfIds(linestring.getNumPoints());
					
					// point_id keeps counting across all lines, in the same order the points were
					// inserted into pts; lines of 3 and 2 points get ids 0,1,2 and 3,4.
					for (i = 0; i < linestring.getNumPoints(); i++) {
						poly_idl.SetId(i, point_id);
						point_id++;
					}
					
					mygrid.InsertNextCell(pline.GetCellType(), poly_idl);
				}

			}
		} finally {
			fc.close(fiter);
		}
		
		mygrid.SetPoints(pts);
	}
	
	public StyleApplicator getStyleApplicator(){
		LineStyleApplicator lsa = new LineStyleApplicator();
		lsa.setActor(actor);
		return lsa;
	}

	public void visChanged() {
		
	}
	
	public vtkLODActor getActor(){
		return actor;
	}

	
	
}
