/*
 * Draws a stacked 3D bar chart: each point feature becomes a vertical stack of line segments, one
 * per configured numeric field, which are turned into square tubes and colored by segment
 * position. The constructor runs init(), which reads field order and colors from the style's
 * semantic identifiers and builds the pipeline from points and grid through geometry filter, tube
 * filter and mapper to the actor. draw() then walks the features. For each one it adds two-point
 * line cells through addBar and the matching points through addPoint. Last, it attaches each
 * cell's segment index as a scalar, which the lookup table turns into a color.
 */
package ncsa.gis.vtk.geometry;

import com.vividsolutions.jts.geom.Point;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ncsa.gis.style.StyleApplicator;
import ncsa.gis.vtk.VTKVisualizationGeometry;
import ncsa.gis.vtk.style.Stacked3DBarStyleApplicator;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.styling.Style;

import vtk.vtkGeometryFilter;
import vtk.vtkIdList;
import vtk.vtkIntArray;
import vtk.vtkLODActor;
import vtk.vtkLine;
import vtk.vtkLookupTable;
import vtk.vtkPoints;
import vtk.vtkPolyDataMapper;
import vtk.vtkProp;
import vtk.vtkTubeFilter;
import vtk.vtkUnstructuredGrid;

public class Stacked3DBarChart implements VTKVisualizationGeometry {
	private final Logger logger = Logger.getLogger(getClass());

	private FeatureCollection fc;
	private String geometryFieldName;
	private vtkPoints points;
	private vtkUnstructuredGrid barGrid;
	private vtkGeometryFilter geometryFilter;
	private vtkTubeFilter tubeFilter;
	private vtkLookupTable lut;
	private vtkPolyDataMapper mapper;
	private vtkLODActor actor;
	/**
	 * Overwritten by getZValues for each feature with that feature's scale factor.
	 */
	private double h = 0.01;
	private double r = 0.0003178914388020833;
	private Style style;
	/**
	 * Last point id handed out; starting at -1 makes the first segment use ids 0 and 1.
	 */
	int id = -1;
	/**
	 * Counted in init from identifiers with the bar prefix; sizes the color scalar array and the
	 * mapper's scalar range.
	 */
	int numbars = 0;
	private String[] fields;

	public Stacked3DBarChart(FeatureCollection fc, Style style) {
		this.fc = fc;
		this.geometryFieldName = fc.getSchema().getDefaultGeometry().getLocalName();
		this.style = style;
		init();
	}

	public vtkProp getActor() {
		return this.actor;
	}

	public void draw() {
		vtkLine line = new vtkLine();
		
		//returns an iterator from the feature collection
		FeatureIterator iterator = fc.features();
		//bar segment index of each cell, used as scalar for coloring
		int[] cdata = new int[numbars*fc.size()];
		int k = -1;
		int fid = 0;
		try {
			while (iterator.hasNext()) {
				Feature feature = iterator.next();
				
				double[] vals = getData(feature);
				for(int i = 0; i < vals.length; i++){
					k++;
					cdata[((numbars*fid)+i)] = i;
				}
				// The cells reference ids that addPoint then fills, both advancing by two per
				// segment, so cell ids line up with the inserted points.
				addBar(vals.length, line);  
				Point p = (Point) feature.getAttribute(geometryFieldName);
				addPoint(p.getX(), p.getY(), vals);
				fid++;
			} 
		} finally {
			fc.close(iterator);
		}
		
		// The mapper reads cell scalars, so segment index i selects lookup table entry i.
		vtkIntArray vcdata = new vtkIntArray();
		vcdata.SetName("scalar");
		vcdata.SetJavaArray(cdata);
		barGrid.GetCellData().SetScalars(vcdata);
	}
	/**
	 * Each segment gets a line cell over the next two ids; from id -1 with nsegs 2 the cells are
	 * (0,1) and (2,3), leaving id at 3.
	 */
	public void addBar(int nsegs, vtkLine line){
		for(int i = 0; i < nsegs; i++){
			vtkIdList list = new vtkIdList();
			list.SetNumberOfIds(2);
            id++;
            list.SetId(0, id);
            id++;
            list.SetId(1, id);
            barGrid.InsertNextCell(line.GetCellType(), list);
		}
	}
	
	private double[] getData(Feature feature){
		double[] vals = new double[this.fields.length];
			for(int i = 0; i < vals.length; i++){
				Object val = feature.getAttribute(fields[i]); 
				// A missing value counts as zero height; a value that is not a Number throws
				// ClassCastException.
				if(val == null){
					vals[i] = 0.0;
				}else{
					vals[i] = ((Number)val).doubleValue();
				}
			}
		return vals;
	}
	
	private void addPoint(double x, double y, double[] vals){
		// Start and end heights come in pairs, so segment i spans this feature's points 2i and
		// 2i+1 at the same x and y.
		double[] xyz = getZValues(vals);
		
		for(int i = 0; i < xyz.length; i++){
			points.InsertNextPoint(x,y, xyz[i]);
		}
	}
	/**
	 * Scale the bars down to fit in range; returns the start and end height of each segment
	 */
	private double[] getZValues(double[] a){
		// This replaces the values with their absolute values in place, then scales them so the
		// stack totals 0.01. For example, 2, 3, 5 gives h 0.001 and z pairs (0, 0.002), (0.002,
		// 0.005), (0.005, 0.01). If all values are zero, abstot is 0 and all heights are zero.
		// At least one value is needed.
		double[] zvals = new double[a.length*2];
		double abstot = 0;
		for(int i = 0; i < a.length; i++){
			a[i] = Math.abs(a[i]);
			abstot += a[i];
		}
		h = (abstot == 0) ? 0.0 : 0.01/abstot;
		zvals[0] = 0.0;
		zvals[1] = a[0]*h;
		double tot = a[0]*h;
		int y = 2;
		for(int x = 1; x<a.length; x++){
			zvals[y] = tot;
			y++;
			zvals[y] = tot+(a[x]*h);
			y++;
			tot+=(a[x]*h);
		}
		return zvals;
	}
	
	public void init(){
		// Only the first feature type style is consulted.
		String[] semids = style.getFeatureTypeStyles()[0].getSemanticTypeIdentifiers();
		for(String semid : semids){
			if(semid.startsWith("maeviz-3DBar:")){
				numbars++;
			}
		}
		logger.debug("Num Bars: "+numbars);
		Map cmap = new HashMap();
		Map ivmap = new HashMap();
		//identifiers have the form maeviz-3DBar:field:color:index
		for(String semid : semids){
			if(semid.startsWith("maeviz-3DBar:")){
				// Part 1 is the field name, part 2 a color string for Color.decode, part 3 a
				// 1-based position stored under key position-1, so position 1 becomes slot 0.
				String[] sparams = semid.split(":");
				int index = Integer.parseInt(sparams[3]);
				logger.debug("index: " + index);
				ivmap.put(new Integer(index-1), sparams[1]);
				Color color = Color.decode(sparams[2]);
				cmap.put(new Integer(index-1), color);
			}
		}
		Iterator valiter = ivmap.keySet().iterator();
		// Keys index straight into this array, so positions must run 1 to n without gaps or the
		// assignment goes out of bounds.
		this.fields = new String[ivmap.size()];
		while(valiter.hasNext()){
			Integer vali = (Integer) valiter.next();
			fields[vali.intValue()] = (String) ivmap.get(vali);
		}
		points = new vtkPoints();
		barGrid = new vtkUnstructuredGrid();
		// The grid holds this points object, which addPoint fills later in draw.
		barGrid.SetPoints(points);
		geometryFilter = new vtkGeometryFilter();
		geometryFilter.SetInput(barGrid);
		tubeFilter = new vtkTubeFilter();
		tubeFilter.SetInputConnection(geometryFilter.GetOutputPort());
        tubeFilter.GlobalWarningDisplayOff();
        tubeFilter.SetInput(geometryFilter.GetOutput());
        // Four sides give a square cross-section and capping closes the tube ends.
        tubeFilter.SetRadius(this.r);
        tubeFilter.SetCapping(1);
        tubeFilter.SidesShareVerticesOn();
        tubeFilter.SetNumberOfSides(4);

        
        // getLUT also assigns the lut field itself before returning it.
        lut = getLUT(cmap);
        lut.Build(); 
        
		//Create polydatamapper based on tube filter
		this.mapper = new vtkPolyDataMapper();
		mapper.SetInputConnection(tubeFilter.GetOutputPort());
		mapper.SetScalarModeToUseCellData();
		mapper.SetLookupTable(this.lut);
        mapper.SetColorModeToMapScalars();
        mapper.SetScalarRange(0, this.numbars-1);
		mapper.SetResolveCoincidentTopologyToPolygonOffset();

		
		//Create actor based on polydatamapper
		actor = new vtkLODActor();
		actor.SetVisibility(1);
		actor.GetProperty().SetOpacity(1.0);
		actor.SetPickable( 1 );
		actor.SetMapper(mapper);
		actor.GetProperty().BackfaceCullingOn();
		actor.GetProperty().SetDiffuse(0.0);
		actor.GetProperty().SetSpecular(0.0);
		actor.GetProperty().SetAmbient(0.9);
        
		
	}
	
		 
	/**
	 * Entry i takes the color stored under key i; a missing key gives a NullPointerException.
	 * Channels scale from 0-255 to 0-1, so 255 becomes 1.0.
	 */
	public vtkLookupTable getLUT(Map<Integer, Color> cmap){
		 lut =  new vtkLookupTable();
		 lut.SetNumberOfTableValues(cmap.size());
		 for(int i = 0; i < cmap.size(); i++){
	       Color bcolor = cmap.get(new Integer(i));
	       lut.SetTableValue(i, (bcolor.getRed()/255.0), (bcolor.getGreen()/255.0), (bcolor.getBlue()/255.0), bcolor.getAlpha()/255.0);
	     }
		 return lut;
    }
	
	/**
	 * The applicator is bound to the single bar actor.
	 */
	public StyleApplicator getStyleApplicator() {
		Stacked3DBarStyleApplicator stapp = new Stacked3DBarStyleApplicator();
		stapp.setActor(this.actor);
		return stapp;
	}
}
