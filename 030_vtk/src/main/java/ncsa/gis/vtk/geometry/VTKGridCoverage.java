/*
 * Renders a single-band grid coverage as a flat, colored surface in VTK, with each sample point
 * colored by its value through a lookup table built from the style's color map. The constructor
 * reads the opacity and the color count from the first symbolizer of the first rule, then init
 * builds the pipeline once: shrink, geometry filter, warp, normals, mapper and a level-of-detail
 * actor. draw copies the raster into a float vtkImageData, attaches it to the shrink filter, and
 * sets the lookup table and scalar range. setGridCoverage swaps in a new coverage and redraws it
 * through the same pipeline objects.
 */
package ncsa.gis.vtk.geometry;

import java.awt.Color;
import java.awt.image.Raster;

import ncsa.gis.style.StyleApplicator;
import ncsa.gis.ui.util.UIUtils;
import ncsa.gis.vtk.VTKVisualizationGeometry;
import ncsa.gis.vtk.style.DEMStyleApplicator;

import org.apache.log4j.Logger;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.styling.ColorMapEntry;
import org.geotools.styling.RasterSymbolizer;
import org.geotools.styling.Style;
import org.opengis.coverage.grid.GridCoverage;

import vtk.vtkFloatArray;
import vtk.vtkImageData;
import vtk.vtkImageDataGeometryFilter;
import vtk.vtkImageShrink3D;
import vtk.vtkLODActor;
import vtk.vtkLookupTable;
import vtk.vtkMath;
import vtk.vtkPolyDataMapper;
import vtk.vtkPolyDataNormals;
import vtk.vtkWarpScalar;

public class VTKGridCoverage implements VTKVisualizationGeometry {
	
	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * Lookup table size, equal to the number of color map entries read in the constructor.
	 */
	protected int lut_res ;
	protected Color lut_color0;
	protected Color lut_color1;

	
    vtkImageData imagedata;
    vtkImageShrink3D sampleImg;
    vtkImageDataGeometryFilter igf;
    vtkWarpScalar warp;
    vtkPolyDataNormals normals;
    vtkPolyDataMapper mapper;
    vtkLODActor actor;
    
    GridCoverage gc;
    Style style;
    double opacity;
    
 public VTKGridCoverage(GridCoverage gc, Style style ) {
	 
	this.gc = gc;
	this.style = style;
	// Only element zero is read at each level, so the first symbolizer of the first rule must be a
	// RasterSymbolizer; its opacity text must parse as a double.
	RasterSymbolizer rs = (RasterSymbolizer)this.style.getFeatureTypeStyles()[0].getRules()[0].getSymbolizers()[0];
	opacity = Double.parseDouble(rs.getOpacity().toString());
	ColorMapEntry[] entries = 
		rs.getColorMap().getColorMapEntries();
	// Logs each entry's color at debug level and changes nothing.
	print(entries);
	//one lookup table color per color map entry
	this.lut_res = entries.length;
	init();
 }
 
 public void print(ColorMapEntry[] entries) {
	 for(int i=0; i<entries.length; i++) {
		 logger.debug(entries[i].getColor().toString());
	 }
 }
 
 
 
 
 
    /**
     * Up to 2000 points the grid is kept whole. Above that, the first of 5, 4, 3, 2 dividing the
     * total point count becomes the x and y factor. Example: 50 by 48 is 2400, divisible by 5, so
     * each 5 by 5 block becomes one point; an odd count with none of these divisors, such as 2003,
     * is not shrunk.
     */
    private int[] getShrinkFactors(int size){
		int[] retVal = new int[]{1,1,1};
		if(size > 2000){
			if(size % 5 == 0){ 
				retVal = new int[]{5,5,1};
			} else if(size % 4 == 0){
				retVal = new int[]{4,4,1};
			} else if(size %3 ==0){
				retVal = new int[]{3,3,1};
			} else if(size % 2 ==0){
				retVal = new int[]{2,2,1};
			}else{
				retVal = new int[]{1,1,1};
			}
			
		}else{
			retVal = new int[]{1,1,1}; //don't need to shrink
		}
		return retVal;
	}  
 
	public void init() {
		GridCoverage2D coverage2D = (GridCoverage2D) gc;
	    Raster raster = coverage2D.getRenderedImage().getData();
	    int size = raster.getBounds().width * raster.getBounds().height;
	    int[] shrink = getShrinkFactors(size);
		// initialize the elevation grid
		sampleImg = new vtkImageShrink3D();
		// With averaging on, each output point is the mean of its block rather than one picked
		// sample.
		sampleImg.SetShrinkFactors(shrink[0], shrink[1], shrink[2]);
		sampleImg.AveragingOn();

		igf = new vtkImageDataGeometryFilter();
		igf.SetInputConnection(sampleImg.GetOutputPort());

		warp = new vtkWarpScalar();
		warp.SetNormal(0, 0, 1);
		warp.UseNormalOn();
		warp.SetInputConnection(igf.GetOutputPort());
		
		normals = new vtkPolyDataNormals();
		normals.SetFeatureAngle(60);
		normals.ConsistencyOff();
		normals.SplittingOff();
		// A 60 degree feature angle with consistency and splitting off, so points are not
		// duplicated along sharp edges.
		normals.SetInput(warp.GetPolyDataOutput());

		mapper = new vtkPolyDataMapper();
		mapper.SetInputConnection(normals.GetOutputPort());
		mapper.SetResolveCoincidentTopologyToPolygonOffset();
			
		actor = new vtkLODActor();
		actor.SetMapper(mapper);
		actor.GetProperty().SetDiffuse(0.0);
		actor.GetProperty().SetSpecular(0.0);
		actor.GetProperty().SetAmbient(.90);
		actor.GetProperty().SetOpacity(opacity);

	}
	
	 /**
	  * Rebuilds the image data, lookup table and scalar range at once. The shrink factors chosen
	  * in init are kept, so they still follow the size of the first coverage.
	  */
	 public void setGridCoverage(GridCoverage gc) {
		 this.gc = gc;
		 this.draw();
	 }
	 
	 public void draw() {
			//copies the raster samples into a float[] array and hands it to vtk
	        GridCoverage2D coverage2D = (GridCoverage2D) gc;
	        Raster raster = coverage2D.getRenderedImage().getData();
	        int width =   raster.getWidth();
	        int height = raster.getHeight();
	        logger.debug("lower corner: "+gc.getEnvelope().getLowerCorner().getCoordinates()[0]);
	        logger.debug("lower corner: "+gc.getEnvelope().getLowerCorner().getCoordinates()[1]);
	        logger.debug("upper corner: "+gc.getEnvelope().getUpperCorner().getCoordinates()[0]);
	        logger.debug("upper corner: "+gc.getEnvelope().getUpperCorner().getCoordinates()[1]);
	        double z_level = 0.0;
	        double[] origin = new double[3];
	        origin[0] = gc.getEnvelope().getLowerCorner().getCoordinates()[0];
	        // y starts at the top of the envelope because raster row 0 is the top row; the
	        // negative y spacing below walks down from there.
	        origin[1] = (gc.getEnvelope().getLowerCorner().getCoordinates()[1] + gc.getEnvelope().getLength(1));
	        origin[2] = z_level;	
	        logger.debug("origin x: "+origin[0]);
	        logger.debug("origin y: "+origin[1]);
	        
	        double[] spacing = new double[3];
	        spacing[2] = 1;
	        // Extents are the highest indices, one less than the sample counts, and they are the
	        // gap counts that the envelope span is divided by. Example: an x span of 2 over 5
	        // columns gives spacing 0.5.
	        int extentX = raster.getWidth() - 1;
	        int extentY = raster.getHeight() - 1;
	        spacing[0] = (double) gc.getEnvelope().getLength(0)/(double)extentX;
	        spacing[1] = (double) gc.getEnvelope().getLength(1)/(double)extentY;
	        
	        //number of points
	        float[] data = new float[width*height]; 
	        int count = 0;
	        logger.debug("extents");
	        logger.debug(extentX);
	        logger.debug(extentY);
	        logger.debug("minx:"+raster.getMinX());
	        logger.debug("miny:"+raster.getMinY());
	        logger.debug("raster height: "+raster.getHeight());
	        logger.debug("raster width: "+raster.getWidth());
	        // A NaN fails both comparisons and never moves min or max; if every sample is NaN, min
	        // stays 1E10 and max stays -1E10.
	        float min = 1E10F;
	        float max = -1E10F;
	        // Rows outer, columns inner, so sample (x,y) is stored at y*width+x, matching VTK's
	        // x-fastest point order.
	        for (int y=0; y<raster.getHeight(); y++) {
	            for (int x=0; x<raster.getWidth(); x++) {
	                float sample = raster.getSampleFloat(x, y, 0);
	                if (sample > max) max = sample;
	                if (sample < min) min = sample;
	                if (Float.isNaN(sample)) sample = 0;
	                data[count] = sample;
	        		count += 1;
	            }
	        }
	        //vtk version
	        vtkFloatArray vtkdata = new vtkFloatArray();
	        vtkdata.SetName("Elevation");
	        vtkdata.SetNumberOfComponents(1);
	        vtkdata.SetJavaArray(data);
	        imagedata = new vtkImageData();
	        imagedata.SetOrigin(origin); 
	        // Dimensions of width, height and 1 give the extent 0..width-1 by 0..height-1, one z
	        // layer.
	        imagedata.SetDimensions(raster.getWidth(), raster.getHeight(), 1);
	        imagedata.SetSpacing(spacing[0], spacing[1] * -1, spacing[2]);
	        imagedata.SetScalarTypeToFloat();
	        imagedata.Update();
	        logger.debug("num points: "+imagedata.GetNumberOfPoints());
	        // The named float array becomes the point scalars that the mapper later colors by.
	        imagedata.GetPointData().SetScalars(vtkdata);
	        
	        sampleImg.SetInput(imagedata);
	        logger.debug("vtk bounds");
	        logger.debug(imagedata.GetBounds()[0]);
		    logger.debug(imagedata.GetBounds()[1]);
		    logger.debug(imagedata.GetBounds()[2]);
	        logger.debug(imagedata.GetBounds()[3]);
	        
	        vtkLookupTable lut = new vtkLookupTable();
	        lut.SetNumberOfColors(lut_res);
	        buildLookupTable(lut);
	        lut.Build();
	
	        // Zero keeps the surface flat at z 0 on every draw.
	        warp.SetScaleFactor(0);
	        mapper.SetScalarRange(min, max);
	        // Each point's sample is mapped through min..max onto the lut_res slots. Example: a
	        // range of 0..100 with 4 colors puts a value of 30 in slot 1.
	        mapper.SetScalarModeToUsePointData();
	        mapper.SetLookupTable(lut);
	}
	 
	 public vtkLODActor getActor() { 
		 return actor;
	 }
	 
	 /**
	  * Slot i gets entry i's hex color scaled to 0..1, with the style opacity as alpha. The table
	  * must already have at least as many slots as there are entries.
	  */
	 public void buildLookupTable(vtkLookupTable lut) {
		 RasterSymbolizer rs = 
				(RasterSymbolizer)style.getFeatureTypeStyles()[0].getRules()[0].getSymbolizers()[0];
			double opacity = Double.parseDouble(rs.getOpacity().toString());
			ColorMapEntry[] entries = 
				rs.getColorMap().getColorMapEntries();
			for(int i=0; i<entries.length; i++) {
				String color = entries[i].getColor().toString();
				int[] rgb = UIUtils.hexToRgb(color);
				lut.SetTableValue(i, (double)rgb[0]/255, (double)rgb[1]/255, (double)rgb[2]/255, opacity);
			}
	 }

  /**
   * Fills lut with res HSV-linear blends from rgb1 to rgb2 at alpha 1, and prints both HSV end
   * points to standard output. The rgb2 weight steps by 1/(res-1): res 5 gives 0, 0.25, 0.5, 0.75
   * and 1. Hue is blended numerically, not around the color wheel.
   */
  public static void getColorInterpolation(Color rgb1, Color rgb2, vtkLookupTable lut, int res) {
	  
	    
	    float[] f1 = new float[3];
	    float[] f2 = new float[3];
	    
	    rgb1.getRGBColorComponents(f1);
	    rgb2.getRGBColorComponents(f2);
	  
	    double[] rgb_color1 = new double[]{f1[0],f1[1],f1[2]};
	    double[] rgb_color2 = new double[]{f2[0],f2[1],f2[2]};
	    
	    
	    double[] hsv_color_1 = new double[3];
	    double[] hsv_color_2 = new double[3];
	    
	    vtkMath m = new vtkMath();
	    m.RGBToHSV(rgb_color1, hsv_color_1);
	    System.out.println("hsv1:"+hsv_color_1[0] + " " + hsv_color_1[1]+ " "+hsv_color_1[2]);
	    m.RGBToHSV(rgb_color2, hsv_color_2);
	    System.out.println("hsv2:"+hsv_color_2[0] + " " + hsv_color_2[1]+ " "+hsv_color_2[2]);
	    
	    lut.SetNumberOfColors(res);
	    double ratio = 1.0 / (res -1);
	    
	    int count = 0;
	    double actual_ratio = 0.0;
	    for (int i=0; i<res; i++) {
	    	double hue1 = (1.0 - actual_ratio) * hsv_color_1[0]; 
	    	double sat1 = (1.0 - actual_ratio) * hsv_color_1[1]; 
	    	double val1 = (1.0 - actual_ratio) * hsv_color_1[2];
	    	
	    	double hue2 = actual_ratio * hsv_color_2[0];
	    	double sat2 = actual_ratio * hsv_color_2[1];
	    	double val2 = actual_ratio * hsv_color_2[2];
	    	
	    	double[] hsv_color = new double[3];
	    	hsv_color[0] = hue1 + hue2;
	    	hsv_color[1] = sat1 + sat2;
	    	hsv_color[2] = val1 + val2;
	    	
	    	rgb_color1 = new double[3];
	    	
	    	m.HSVToRGB(hsv_color, rgb_color1);	    	

	        lut.SetTableValue(i, rgb_color1[0], rgb_color1[1], rgb_color1[2], 1.0);	    	
	        actual_ratio += ratio;  	
	    }
	    lut.Build();	    	    
	}
	/**
	 * A new applicator per call, bound to the single shared surface actor.
	 */
	public StyleApplicator getStyleApplicator() { 
		DEMStyleApplicator applicator = new DEMStyleApplicator();
		applicator.setActor(actor);
		return applicator;
	}
	
	
	
	

}
