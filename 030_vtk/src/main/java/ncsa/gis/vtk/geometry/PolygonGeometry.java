package ncsa.gis.vtk.geometry;

import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.HashMap;

import ncsa.gis.style.StyleApplicator;
import ncsa.gis.vtk.VTKVisualizationGeometry;
import ncsa.gis.vtk.style.PolygonStyleApplicator;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

import vtk.vtkActor;
import vtk.vtkCleanPolyData;
import vtk.vtkExtractEdges;
import vtk.vtkGeometryFilter;
import vtk.vtkIdList;
import vtk.vtkLODActor;
import vtk.vtkLookupTable;
import vtk.vtkPoints;
import vtk.vtkPolyDataMapper;
import vtk.vtkPolygon;
import vtk.vtkProp;
import vtk.vtkPropAssembly;
import vtk.vtkTriangleFilter;
import vtk.vtkUnstructuredGrid;

/**
 * Class for handling flat planar polygons
 */
public class PolygonGeometry implements VTKVisualizationGeometry {
    private final Logger logger = Logger.getLogger(getClass());

    private FeatureCollection fc;
    
    private String geometryFieldName;

    private vtkUnstructuredGrid polygonGrid;
    
    private vtkUnstructuredGrid interiorGrid;
    
    private vtkGeometryFilter polygonGeometryFilter;

    private vtkGeometryFilter interiorGeometryFilter;
    
    //Merges duplicate points
    private vtkCleanPolyData polygonCleanFilter;

    private vtkCleanPolyData interiorCleanFilter;
    
    //Triangulates the polygon cells
    private vtkTriangleFilter polygonTriangleFilter;

    private vtkTriangleFilter interiorTriangleFilter;
    
    private vtkPolyDataMapper polygonMapper;

    private vtkPolyDataMapper interiorMapper;
    
    private vtkLODActor polygonActor;

    private vtkLODActor interiorActor;
    
    private vtkExtractEdges polygonBorderEdges;

    private vtkExtractEdges interiorBorderEdges;
    
    private vtkPolyDataMapper polygonBorderMapper;

    private vtkPolyDataMapper interiorBorderMapper;
    
    private vtkActor polygonOutlineActor;

    private vtkActor interiorOutlineActor;
    
    private vtkPropAssembly propAssembly;

    /**
     * The geometry attribute named by the schema's default geometry is read from every feature in
     * draw() and exclusionList(). init() builds an empty pipeline that stays empty until draw()
     * fills the grids.
     */
    public PolygonGeometry(FeatureCollection fc) {
    	this.fc = fc;
    	this.geometryFieldName = fc.getSchema().getDefaultGeometry().getLocalName();
        init();
    }

    public void init() {

        //Create empty polygon grid
        polygonGrid = new vtkUnstructuredGrid();
        // Allocate only sets an initial capacity. The grid grows as addPolygon inserts cells.
        polygonGrid.Allocate(1, 1);
        
        //Create empty interior grid
        interiorGrid = new vtkUnstructuredGrid();
        interiorGrid.Allocate(1, 1);
        
        //Create geometry filter based on polygonGrid
        polygonGeometryFilter = new vtkGeometryFilter();
        // The pipeline runs grid, geometry filter, clean, triangulate, mapper. Triangulating
        // before mapping lets concave rings render as filled areas.
        polygonGeometryFilter.SetInput(polygonGrid);
        
        //Create clean filter based on geometry filter
        polygonCleanFilter = new vtkCleanPolyData();
        // A tolerance of 0.0 merges only points with identical coordinates. This removes the
        // repeated closing point that the four-argument addPolygon inserts for each ring.
        polygonCleanFilter.SetTolerance(0.0);
        // In VTK this switches warning output off for every VTK object, not only this filter.
        polygonCleanFilter.GlobalWarningDisplayOff();
        polygonCleanFilter.SetInputConnection(polygonGeometryFilter.GetOutputPort());
        
        //Create triangle filter based on clean filter
        polygonTriangleFilter = new vtkTriangleFilter();
        polygonTriangleFilter.SetInputConnection(polygonCleanFilter.GetOutputPort());
        
        //Create polydatamapper based on triangle filter
        polygonMapper = new vtkPolyDataMapper();
        // Polygon offset keeps the fill and the outline, which lie in the same z = 0 plane, from
        // fighting in the depth buffer.
        polygonMapper.SetResolveCoincidentTopologyToPolygonOffset();
        polygonMapper.SetInputConnection(polygonTriangleFilter.GetOutputPort());

        //Create actor based on polydatamapper
        polygonActor = new vtkLODActor();
        
        //get material properties of actor and adjust values
        polygonActor.GetProperty().SetColor(1.0, 0.0, 0.0);
        polygonActor.GetProperty().SetDiffuse(0.0);
        polygonActor.GetProperty().SetSpecular(0.0);
        polygonActor.GetProperty().SetAmbient(0.9);
        polygonActor.SetMapper(polygonMapper);
        
        //create geometry filter based on interior grid
        interiorGeometryFilter = new vtkGeometryFilter();
        interiorGeometryFilter.SetInput(interiorGrid);
        
        //create clean filter based on geometry filter
        interiorCleanFilter = new vtkCleanPolyData();
        interiorCleanFilter.SetInputConnection(interiorGeometryFilter.GetOutputPort());
        interiorCleanFilter.GlobalWarningDisplayOff();
        
        //create triangle filter based on clean filter
        interiorTriangleFilter = new vtkTriangleFilter();
        interiorTriangleFilter.SetInputConnection(interiorCleanFilter.GetOutputPort());
        
        //create poly data mapper based on triangle filter
        interiorMapper = new vtkPolyDataMapper();
        interiorMapper.SetResolveCoincidentTopologyToPolygonOffset();
        interiorMapper.SetInputConnection(interiorTriangleFilter.GetOutputPort());
        
        //Create Border Edges Extractor
        polygonBorderEdges = new vtkExtractEdges();
        // The edge extractor reads the same grid as the fill, so outlines always match the drawn
        // polygons.
        polygonBorderEdges.SetInput(polygonGrid);
        
        //Create Border Edges Mapper
        polygonBorderMapper = new vtkPolyDataMapper();
        polygonBorderMapper.SetInputConnection(polygonBorderEdges.GetOutputPort());
        polygonBorderMapper.SetResolveCoincidentTopologyToPolygonOffset();
        polygonBorderMapper.ScalarVisibilityOff();
        polygonBorderMapper.SetScalarModeToUseCellData();
        
        //Create Border Actor
        polygonOutlineActor = new vtkActor();
        polygonOutlineActor.GetProperty().SetDiffuse(0.0);
        polygonOutlineActor.GetProperty().SetSpecular(0.0);
        polygonOutlineActor.GetProperty().SetAmbient(0.9);
        polygonOutlineActor.SetMapper(polygonBorderMapper);
        
        //Create Interior Border Edges Extractor
        interiorBorderEdges = new vtkExtractEdges();
        interiorBorderEdges.SetInput(interiorGrid);
        
        //Create Interior Border Mapper
        interiorBorderMapper = new vtkPolyDataMapper();
        interiorBorderMapper.SetInputConnection(interiorBorderEdges.GetOutputPort());
        interiorBorderMapper.SetResolveCoincidentTopologyToPolygonOffset();
        
        //Create interior actor
        interiorActor = new vtkLODActor();
        interiorActor.GetProperty().SetColor(0.5, 0.5, 0.5);
        interiorActor.SetPickable( 0 );
        interiorActor.GetProperty().SetDiffuse(0.0);
        interiorActor.GetProperty().SetSpecular(0.0);
        interiorActor.GetProperty().SetAmbient(0.9);
        interiorActor.SetMapper(interiorMapper);
        interiorActor.SetPosition(interiorActor.GetPosition()[0], interiorActor.GetPosition()[1], 0.0001);
        
        //Create interior outline actor
        interiorOutlineActor = new vtkActor();
        
        //Create prop Assembly
        propAssembly = new vtkPropAssembly();
        // The fill, outline and interior actors go into the assembly. getActor() and
        // getStyleApplicator() hand out this assembly.
        propAssembly.AddPart(polygonActor);
        propAssembly.AddPart(polygonOutlineActor);
        propAssembly.AddPart(interiorActor);
    }

    /**
     * Every geometry must be a Polygon or a MultiPolygon, otherwise the cast throws. Points from
     * all features share one vtkPoints per grid, so cell ids keep counting across features.
     */
    public void draw() {
    	logger.debug("draw polygon viz");
        vtkPoints polygonPoints = new vtkPoints();    
        vtkPoints interiorPoints = new vtkPoints();
        
        //iterate through the feature collection
        FeatureIterator iterator = fc.features();
        //polyId and interiorId are the next point indices in polygonPoints and interiorPoints
        int polyId = 0;
        int interiorId = 0;
        // This is a full second pass over the collection, made before the drawing pass. Its rings
        // are later matched with equalsExact.
        ArrayList excluded = exclusionList();
        try {
            while (iterator.hasNext()) {  
                MultiPolygon mp = null;
                Feature feature = iterator.next();
                Object a = feature.getAttribute(geometryFieldName);
                
                //if the geometry is a Polygon then set it to a multipolygon before iterating
                if(a instanceof com.vividsolutions.jts.geom.Polygon){
                	Polygon p = (Polygon) a;
                	Polygon[] pa = new Polygon[1];
                	pa[0] = p;
                	MultiPolygon m = new MultiPolygon(pa, p.getFactory());
                	mp = m;
                }else{
                	mp = (MultiPolygon) feature.getAttribute(geometryFieldName);
                }
                //iterate through each polygon
                for (int i = 0; i < mp.getNumGeometries(); i++) {
                	Polygon poly = (Polygon) mp.getGeometryN(i);
                	//invalid polygons only add their exterior ring, with repeated points shared
                	if(!poly.isValid()){
                		// An invalid polygon contributes only its exterior ring, and its holes are
                		// dropped. The returned id must be passed on so later cells index the
                		// right points.
                		polyId = addPolygon(polygonPoints, poly.getExteriorRing(), polygonGrid, polyId, true);
                	}
                	if(poly.isValid()){
                		//add the exterior ring to the grid and increment the count
                		polyId = addPolygon(polygonPoints, poly.getExteriorRing(), polygonGrid, polyId);
                		//iterate through the interior rings of the polygon and add those.
                		for(int x = 0; x < poly.getNumInteriorRing(); x++){
                    		LineString ls = poly.getInteriorRingN(x);
                    		//skip interior rings on the exclusion list
                    		if(!isExcluded(excluded, ls)){
                    			interiorId = addPolygon(interiorPoints, ls, interiorGrid, interiorId);
                    		}
                    	}
                	}
                }
            }
        } finally {
            // The iterator is closed in finally so the collection is released even when a cast
            // above throws.
            fc.close(iterator);
        }
        //Set the points of the polygonGrid and interiorGrid
        polygonGrid.SetPoints(polygonPoints);
        interiorGrid.SetPoints(interiorPoints);
        logger.debug(interiorGrid.GetNumberOfCells());
        
        boolean pcolor = false;
        if(pcolor){
	        vtkLookupTable polygonBorderlut =  new vtkLookupTable();
	        polygonBorderlut.SetHueRange(0.0, 0.0);
	        polygonBorderlut.SetSaturationRange(0.0, 0.0);
	        polygonBorderlut.SetValueRange(0.0, 0.0);
	        polygonBorderlut.SetTableRange(0, 0);
	        polygonBorderMapper.SetLookupTable(polygonBorderlut);
	    }
        polygonOutlineActor.GetProperty().SetColor(0, 0, 0);
        if(pcolor){
	        vtkLookupTable interiorBorderlut =  new vtkLookupTable();
	        interiorBorderlut.SetHueRange(0.667, 0.667);
	        interiorBorderlut.SetSaturationRange(0.0, 0.0);
	        interiorBorderlut.SetValueRange(0.0, 0.0);
	        interiorBorderlut.SetTableRange(0, 0);
	        interiorBorderMapper.SetLookupTable(interiorBorderlut);
        }
        interiorOutlineActor.GetProperty().SetColor(0, 0, 0);
        
        //No interior Polygons, then we don't need an interiorActor
        if(interiorPoints.GetNumberOfPoints() == 0){
        	interiorActor.SetVisibility(0);
        }
    }
    
    /**
     * Create an Exclusion list of Interior Rings to Exclude: an interior ring is excluded
     * when, taken as a polygon, it contains one of the polygons of the collection.
     * @return the exterior rings of the excluded interior polygons
     */
    protected ArrayList exclusionList(){
    	// A hole is excluded when the area it bounds, taken as a solid polygon, contains some
    	// polygon of the collection. For example, a lake ring that encloses an island feature is
    	// excluded. This costs one contains test per hole and polygon pair.
    	FeatureIterator iterator = fc.features();
    	//All polygons of the collection
    	ArrayList excludedPolys = new ArrayList();
    	//The full list of interior polygons to be checked for containment
    	ArrayList interiorPolys = new ArrayList();
    	//The rings that need to be excluded
    	ArrayList excludedRings = new ArrayList();
    	GeometryFactory gf = new GeometryFactory();
    	try {
            while (iterator.hasNext()) {  
                MultiPolygon mp = null;
                Feature feature = iterator.next();
                Object a = feature.getAttribute(geometryFieldName);
                
                //if the geometry is a Polygon then set it to a multipolygon before iterating
                if(a instanceof com.vividsolutions.jts.geom.Polygon){
                	Polygon p = (Polygon) a;
                	Polygon[] pa = new Polygon[1];
                	pa[0] = p;
                	MultiPolygon m = new MultiPolygon(pa, p.getFactory());
                	mp = m;
                }else{
                	mp = (MultiPolygon) feature.getAttribute(geometryFieldName);
                }
                if(mp.getNumGeometries() > 1){
                	logger.debug("Num Geometries = " + mp.getNumGeometries());
                }
                //iterate through each polygon
                for (int i = 0; i < mp.getNumGeometries(); i++) {
                	Polygon poly = (Polygon) mp.getGeometryN(i);
                    excludedPolys.add(poly);
                    for(int x = 0; x < poly.getNumInteriorRing(); x++){
                		LineString ls = poly.getInteriorRingN(x);
                		// Passing null as the hole array makes the ring a solid area, so contains
                		// tests the whole region the hole bounds.
                		Polygon  g = gf.createPolygon(gf.createLinearRing(ls.getCoordinates()), null);
                		interiorPolys.add(g);
                	}
                }
            }
    	} finally {
            fc.close(iterator);
        }
    	
    	//Now add the rings that contain geometries to the excludedRing list
    	for(int i = 0; i < interiorPolys.size(); i++){
    		Polygon p = (Polygon) interiorPolys.get(i);
    		for(int x = 0; x < excludedPolys.size(); x++){
    			if(p.contains((Polygon) excludedPolys.get(x))){
    				// The exterior ring of a polygon built from the hole's coordinates has the
    				// same points in the same order. This lets isExcluded match it with
    				// equalsExact.
    				excludedRings.add(p.getExteriorRing());
    				// Ending the inner loop here adds each ring at most once.
    				x = excludedPolys.size();
    			}
    		}
    	}
    	logger.debug("How many to exclude? " + excludedRings.size()); 
    	return excludedRings;
    }
    /**
     * Checks whether a ring exactly equals one of the rings in the list.
     * @param l the excluded rings
     * @param b the ring to check
     * @return true if the ring is excluded
     */
    protected boolean isExcluded(ArrayList l, LineString b){
    	// equalsExact compares coordinates in order with zero tolerance. The same ring started at
    	// a different vertex does not match.
    	for(int i = 0; i < l.size(); i++){
    		if(((LineString)l.get(i)).equalsExact(b)){
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Add a polygon as a vtkCell to the vtkGrid, adding repeated points only once
     * @param pts The data structure where the points of the polygon will be added
     * @param polygon The JTS polygon from which vertices will be read
     * @param grid The vtkGrid to which the polygon is added
     * @param id An integer used to keep track of where the points are in the pts structure.
     * @param b Unused; distinguishes this overload
     */
    protected int addPolygon(vtkPoints pts, LineString polygon, vtkUnstructuredGrid grid, int id, boolean b){
        
    	// The map is local, so point sharing happens only within this ring. The same point in
    	// another ring gets a new index.
    	HashMap map = new HashMap();
        // pointmap[i] is the vtkPoints index for ring position i. A repeated point reuses its
        // first index but still appears at its position in the cell's id list.
        int[] pointmap = new int[polygon.getNumPoints()];        
        vtkPolygon p = new vtkPolygon();
        vtkIdList list = new vtkIdList();
        
        //iterate over the points in the polygon and add them to the vtkPoints structure
        //in the correct order.
        for(int i = 0; i < polygon.getNumPoints(); i++){
        	Point point = polygon.getPointN(i);
			if(!map.containsKey(point)){
				pts.InsertNextPoint(point.getX(), point.getY(), 0);
	            map.put(point, new Integer(id));
	            pointmap[i] = id;
	            id++;
			}else{
				pointmap[i] = ((Integer)map.get(point)).intValue();
			}
        }
        
        list.SetNumberOfIds(polygon.getNumPoints());
        for(int i = 0; i < polygon.getNumPoints(); i++){
           list.SetId(i, pointmap[i]);
        }
        map.clear();
        // The vtkPolygon is used only to supply the polygon cell type.
        grid.InsertNextCell(p.GetCellType(), list);
        return id;
    }
    
    
    
    /**
     * Add a polygon as a vtkCell to the vtkGrid
     * @param pts The data structure where the points of the polygon will be added
     * @param polygon The JTS polygon from which vertices will be read
     * @param grid The vtkGrid to which the polygon is added
     * @param id An integer used to keep track of where the points are in the pts structure.
     */
    protected int addPolygon(vtkPoints pts, LineString polygon, vtkUnstructuredGrid grid, int id){
        
        vtkPolygon p = new vtkPolygon();
        vtkIdList list = new vtkIdList();
        
        //iterate over the points in the polygon and add them to the vtkPoints structure
        //in the correct order.
        for(int i = 0; i < polygon.getNumPoints(); i++){
        	Point point = polygon.getPointN(i);
            pts.InsertNextPoint(point.getX(), point.getY(), 0);
        }
        
        list.SetNumberOfIds(polygon.getNumPoints());
        for(int i = 0; i < polygon.getNumPoints(); i++){
           list.SetId(i, id);
           id++;
        }
        
        grid.InsertNextCell(p.GetCellType(), list);
        return id;
    }
    
    
    public vtkProp getActor() {
    	return this.propAssembly;
    }
    
    /**
     * Each call returns a new applicator bound to the shared assembly.
     */
    public StyleApplicator getStyleApplicator() {
    	PolygonStyleApplicator stapp = new PolygonStyleApplicator();
    	stapp.setActor(this.propAssembly);
        return stapp;
    } 
}
