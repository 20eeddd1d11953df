/*
 * Renders a single-band grid coverage as filled contour bands in VTK. The constructor reads the
 * opacity and the band count from the first symbolizer of the style's first rule. It then calls
 * init, which builds the pipeline once and with no input: shrink, geometry filter, flat warp,
 * banded contour filter, normals and mapper feeding a level-of-detail actor, plus a black edge
 * actor that starts hidden. draw must run after init: it copies the raster into a vtkImageData,
 * attaches it to the head of the pipeline, and sets the lookup table and contour values. getActor
 * hands out both actors together as one prop assembly.
 */
package ncsa.gis.vtk.geometry;

import java.awt.Color;
import java.awt.image.Raster;

import ncsa.gis.style.StyleApplicator;
import ncsa.gis.ui.util.UIUtils;
import ncsa.gis.vtk.VTKVisualizationGeometry;
import ncsa.gis.vtk.style.ContourBandStyleApplicator;

import org.apache.log4j.Logger;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.styling.ColorMapEntry;
import org.geotools.styling.RasterSymbolizer;
import org.geotools.styling.Style;
import org.opengis.coverage.grid.GridCoverage;

import vtk.vtkActor;
import vtk.vtkBandedPolyDataContourFilter;
import vtk.vtkDoubleArray;
import vtk.vtkImageData;
import vtk.vtkImageDataGeometryFilter;
import vtk.vtkImageShrink3D;
import vtk.vtkLODActor;
import vtk.vtkLookupTable;
import vtk.vtkMath;
import vtk.vtkPolyDataMapper;
import vtk.vtkPolyDataNormals;
import vtk.vtkPropAssembly;
import vtk.vtkWarpScalar;

public class VTKContour implements VTKVisualizationGeometry {
	
	private final Logger logger = Logger.getLogger(getClass());
	

	
    vtkImageData imageData;
    vtkImageShrink3D sampleImg;
    vtkImageDataGeometryFilter igf;
    vtkWarpScalar warpScalar;
    vtkBandedPolyDataContourFilter bcf;
    vtkPolyDataNormals normals;
    vtkPolyDataMapper contourMapper;
    vtkPolyDataMapper contouredgeMapper;
  
    vtkLODActor contourActor;
    vtkActor  contouredgeActor;
    vtkPropAssembly props;
    
    GridCoverage gc;
    Style style;
    
    /**
     * Number of color map entries. It sizes the lookup table and is also the number of contour
     * values spread between the data minimum and maximum.
     */
    int num_contours;
    Color lut_color0;
    Color lut_color1;
    double opacity;
    
    
 public VTKContour(GridCoverage gc, Style style ) {
	 
	this.gc = gc;
	this.style = style;
	// Element zero is taken at every level, so the style needs at least one feature type style,
	// rule and symbolizer, and that symbolizer must be a RasterSymbolizer or the cast throws.
	RasterSymbolizer rs = (RasterSymbolizer)this.style.getFeatureTypeStyles()[0].getRules()[0].getSymbolizers()[0];
	// The opacity is parsed from its string form; text that is not a number throws
	// NumberFormatException.
	opacity = Double.parseDouble(rs.getOpacity().toString());
	num_contours =  rs.getColorMap().getColorMapEntries().length;
	init();
	
}
 
 
 public void init() {
	  
	    GridCoverage2D coverage2D = (GridCoverage2D) gc;
	    Raster raster = coverage2D.getRenderedImage().getData();
	    // Only the pixel count picks the shrink factors; the image data itself is created and
	    // attached later in draw.
	    int size = raster.getBounds().width * raster.getBounds().height;
	    int[] shrink = getShrinkFactors(size);
	    logger.debug("Initialize contour...");
		//initialize the grid sampling
		sampleImg = new vtkImageShrink3D();
		sampleImg.SetShrinkFactors(shrink[0],shrink[1],shrink[2]);
		sampleImg.AveragingOn();
		
		igf = new vtkImageDataGeometryFilter();
		igf.SetInputConnection(sampleImg.GetOutputPort());
		
		warpScalar = new vtkWarpScalar();
		warpScalar.SetInputConnection(igf.GetOutputPort());
		// A scale factor of zero leaves every point at z 0, so the surface stays flat while the
		// warp still outputs polydata for the contour filter.
		warpScalar.SetScaleFactor(0);
		warpScalar.SetNormal(0,0,1);
		warpScalar.UseNormalOn();

		
		bcf = new vtkBandedPolyDataContourFilter();
		// Band cells carry the contour value rather than a band index; the mapper reads them as
		// cell data and maps them through min..max.
		bcf.SetScalarModeToValue();
		bcf.GenerateContourEdgesOn();
		bcf.SetInput(warpScalar.GetPolyDataOutput());    
		 
		normals = new vtkPolyDataNormals();
		normals.SetInputConnection(bcf.GetOutputPort());
		normals.SetFeatureAngle(60.0);
		normals.ConsistencyOff(); normals.SplittingOff();
		
	
		
		contourMapper = new vtkPolyDataMapper();
		contourMapper.SetInputConnection(normals.GetOutputPort());
		contourMapper.SetResolveCoincidentTopologyToPolygonOffset();
	
		
		contourActor = new vtkLODActor();
		contourActor.SetMapper(contourMapper);
		
		contourActor.GetProperty().SetDiffuse(0.0);
		contourActor.GetProperty().SetSpecular(0.0);
		contourActor.GetProperty().SetAmbient(0.90);
		contourActor.GetProperty().SetOpacity(opacity);

	    contouredgeMapper = new vtkPolyDataMapper();
	    // Contour edges come from a separate output of the same banded filter, so they follow
	    // whatever values draw generates.
	    contouredgeMapper.SetInput(bcf.GetContourEdgesOutput());
	    contouredgeMapper.ScalarVisibilityOff();
	    contouredgeMapper.SetResolveCoincidentTopologyToPolygonOffset();

	    contouredgeActor = new vtkActor();
	    // The edge actor starts hidden, and nothing in this class turns it on.
	    contouredgeActor.SetVisibility(0);
	    contouredgeActor.SetMapper(contouredgeMapper);
	  
	    contouredgeActor.GetProperty().SetColor(0,0,0);
	    contouredgeActor.GetProperty().SetDiffuse(0.0);
	    contouredgeActor.GetProperty().SetSpecular(0.0);
	    contouredgeActor.GetProperty().SetAmbient(0.90);
	    contouredgeActor.GetProperty().SetOpacity(opacity);
		
	    props = new vtkPropAssembly();
	    props.AddPart(contourActor);
	    props.AddPart(contouredgeActor);
	    	    
	    
 }
 
	/**
	 * Up to 2000 pixels nothing is shrunk. Above that, the first of 5, 4, 3, 2 that divides the
	 * pixel count evenly becomes the x and y factor, and z stays 1. The test is on the total
	 * count, not on width or height alone. Example: 100 by 60 is 6000, divisible by 5, giving
	 * {5,5,1}; 2001 fails 5 and 4 but passes 3, giving {3,3,1}; 2003 passes none and stays
	 * {1,1,1}.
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
	
	public void draw() {
        //Converts from geotools GridCoverage to VTK ImageData.
        GridCoverage2D coverage2D = (GridCoverage2D) gc;
        Raster raster = coverage2D.getRenderedImage().getData();
        int width =   raster.getWidth();
        int height = raster.getHeight();
        
        double z_level = 0.0;
        double[] origin = new double[3];
        // The origin is the upper-left corner: x from the lower corner, and y from the lower
        // corner plus the envelope height, because raster row 0 is the top row.
        origin[0] = gc.getEnvelope().getLowerCorner().getCoordinates()[0];
        origin[1] = (gc.getEnvelope().getLowerCorner().getCoordinates()[1] + gc.getEnvelope().getLength(1));
        origin[2] = z_level;
        
        double[] spacing = new double[3];
        spacing[2] = 1;
        // Each span is divided by the number of gaps between samples, width-1 and height-1, so the
        // raster needs at least two columns and two rows. Example: an x span of 10 over 11 columns
        // gives spacing 1.
        spacing[0] = (double) gc.getEnvelope().getLength(0)/((double)(raster.getWidth() -1));
        spacing[1] = (double) gc.getEnvelope().getLength(1)/((double)(raster.getHeight() -1)) ;
       
        double[] data = new double[width*height]; 
        int count = 0;
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        // Rows are outer and columns inner, so sample (x,y) lands at y*width+x, the x-fastest
        // order of VTK image points. A NaN fails both comparisons and never moves min or max, and
        // it is then stored as 0. If every sample is NaN, min stays Double.MAX_VALUE and max stays
        // -Double.MAX_VALUE.
        for (int y=0; y<raster.getHeight(); y++) {
            for (int x=0; x<raster.getWidth(); x++) {
                double sample = raster.getSampleFloat(x, y, 0);
                if (sample > max) max = sample;
                if (sample < min) min = sample;
                if (Double.isNaN(sample)) sample = 0;
                data[count] = sample;
        		count += 1;
            }
        }
        
        vtkDoubleArray vtkdata = new vtkDoubleArray();
        vtkdata.SetName("Hazard");
        vtkdata.SetNumberOfComponents(1);
        vtkdata.SetJavaArray(data);
        imageData = new vtkImageData();
        imageData.SetOrigin(origin); 
        imageData.SetExtent(0, width -1, 0, height -1, 0, 0);
        // The negated y spacing walks down from the top origin. Example: envelope y 10 to 20 with
        // 11 rows gives spacing 1, origin y 20, and row 10 at y 10.
        imageData.SetSpacing(spacing[0], spacing[1] * -1, spacing[2]);
        imageData.SetScalarTypeToDouble();
        imageData.Update();
        imageData.GetPointData().SetScalars(vtkdata);
        
        // Connecting the image here is what feeds the pipeline built in init; until then the
        // actors have no data to draw.
        sampleImg.SetInput(imageData);   
       
        
        vtkLookupTable lut = new vtkLookupTable();
        // One slot per color map entry, filled in color map order by buildLookupTable.
        lut.SetNumberOfColors(num_contours);
        
        buildLookupTable(lut);
        lut.Build();
        contourMapper.SetLookupTable(lut);
		contourMapper.SetScalarRange(min, max);
		contourMapper.SetScalarModeToUseCellData();
		
		// num_contours values are spaced evenly from min to max inclusive, and Update runs the
		// filter so both the band and the edge outputs are current.
		bcf.GenerateValues(num_contours, new double[] {min, max});
		bcf.Update();
	}
	
	/**
	 * Color map entry i becomes table slot i. Each hex color is converted to RGB and scaled from
	 * 0..255 to 0..1, and every slot gets the opacity read again from the style. The table must
	 * already hold at least as many colors as there are entries.
	 */
	public void buildLookupTable(vtkLookupTable lut) {
		RasterSymbolizer rs = 
			(RasterSymbolizer)style.getFeatureTypeStyles()[0].getRules()[0].getSymbolizers()[0];
		double opacity = Double.parseDouble(rs.getOpacity().toString());
		logger.debug("Opacity: "+opacity);
		ColorMapEntry[] entries = 
			rs.getColorMap().getColorMapEntries();
		for(int i=0; i<entries.length; i++) {
			String color = entries[i].getColor().toString();
			int[] rgb = UIUtils.hexToRgb(color);
			lut.SetTableValue(i, (double)rgb[0]/255, (double)rgb[1]/255, (double)rgb[2]/255, opacity);
		}
	}

	/**
	 * Fills lut with res colors blended linearly in HSV from rgb1 to rgb2, all with alpha 1, then
	 * builds the table. The weight on rgb2 grows by 1/(res-1) per slot: res 3 gives weights 0, 0.5
	 * and 1. Hue is blended as a plain number, so hues 0.9 and 0.1 meet at 0.5. With res 1 the
	 * single slot is rgb1.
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
	    m.RGBToHSV(rgb_color2, hsv_color_2);
	    
	    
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
	 * Holds both the band actor and the edge actor; it shows data only after draw.
	 */
	public vtkPropAssembly getActor() {
		return props;
	}


	/**
	 * Each call builds a new applicator bound to the same shared assembly.
	 */
	public StyleApplicator getStyleApplicator() {
		ContourBandStyleApplicator applicator = new ContourBandStyleApplicator();
		applicator.setActor(props);
		return applicator;
	}

}
