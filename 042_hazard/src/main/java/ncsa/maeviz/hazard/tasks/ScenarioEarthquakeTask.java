/*
 * Builds a gridded scenario-earthquake hazard raster over a longitude/latitude box. Setters fill
 * the scenario fields first. Then execute loads the attenuation models and their weights, and
 * parses each output-map entry into parallel period, original and conversion arrays. It walks the
 * grid row by row from the north-west cell centre, asking getHazardValue or getHazardValueSTDV for
 * the values of each cell and writing each value into its own float band. Each band then becomes a
 * RasterDataset carrying the scenario attributes, which getResults returns keyed by position.
 */
package ncsa.maeviz.hazard.tasks;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.Color;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.media.jai.RasterFactory;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Task;
import ncsa.gis.util.FeatureUtils;
import ncsa.maeviz.hazard.attenuations.FernandezRix2005;
import ncsa.maeviz.hazard.attenuations.StandardAttenuation;
import ncsa.maeviz.hazard.util.DataUtil;
import ncsa.maeviz.hazard.util.HazardUtil;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.coverage.FactoryFinder;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.GridCoverageFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;

/**
 * Per-run state. execute unboxes the bounds and reads outputmap, model_weights, parameters,
 * magnitude, latitude and longitude directly, so each setter for these must be called first or
 * execute fails with a NullPointerException.
 */
public class ScenarioEarthquakeTask implements Task {
	
	private final Logger logger = Logger.getLogger(this.getClass());
	/**
	 * getResults stores the first raster under this key.
	 */
	public static final String RESULT = "deterministicHazardRaster";
	public static final String KEY_ATTENUATIONIDS = "attenuationids";
	public static final String KEY_EVENTMAP = "eventmap";
	public static final String KEY_EVENTNAME = "eventname";
	public static final String KEY_RESULT_NAME = "resultName";
	public static final String PARAM_PERIOD = "period";
	public static final String PARAM_MAGNITUDE = "magnitude";
	public static final String PARAM_LATITUDE = "latitude";
	public static final String PARAM_LONGITUDE = "longitude";
	public static final String PARAM_FOCALDEPTH = "focaldepth";
	public static final String PARAM_FAULTTYPE = "faulttype";
	public static final String PARAM_VS30 = "vs30param";
	public static final String PARAM_Z25 = "z25param";
	public static final String PARAM_MAXX = "maxx";
	public static final String PARAM_MAXY = "maxy";
	public static final String PARAM_MINX = "minx";
	public static final String PARAM_MINY = "miny";
	public static final String PARAM_OUTPUTMAP = "outputmap";
	public static final String PARAM_SITECLASS = "siteclass";
	public static final String PARAM_SITECLASSMAP = "siteclassmap";
	public static final String PARAM_USEDEFAULTS = "usedefaults";
	public static final String PARAM_COMPUTESTDV = "computestdv";
	public static final String PARAM_GRIDSPACING = "gridspacing";
	public static final String PARAM_GRIDPOINTS = "gridpoints";
	public static final String PARAM_ROI = "regionofinterest";
	/**
	 * execute looks up the embayment dataset by this type id.
	 */
	public static final String embayment_polygon_type = "embaymentBorder";
	public static final String PARAM_SOILGEOLOGY = "soilgeology";
	public static final String PARAM_ELEVATION_MAP = "elevationmap";
	public static final String PARAM_ELEVATION_SLOPEMAP = "elevationslopemap";
	
	private RasterDataset elevationDataset;
	private Dataset elevationSlopeDataset;
	private FeatureDataset embayment;
	private Map<String,String> model_weights;
	private Double magnitude;
	private Double latitude;
	private Double longitude;
	private Double focaldepth;
	private Double maxX, maxY, minX, minY;
	private FeatureDataset regionOfInterest;
	private String faulttype;
	/**
	 * Used for both axes, in degrees of the WGS84 grid that execute builds.
	 */
	private Float gridSpacing = 0.1f;
	private Map<String,String> outputmap;
	private String resultName;
	private RasterDataset[] result;
	/**
	 * Parallel arrays rebuilt by execute, one slot per output-map entry in iteration order; slot k
	 * of period, original and conversion describes output k.
	 */
	private String[] period;
	private String[] original;
	private String[] conversion;
	private String[] input;
	/**
	 * execute applies this site class to every model before each cell's values are computed.
	 */
	private int site_class = HazardUtil.DEFAULT_SITE_CLASS;
	private FeatureDataset siteclassMap;
	private boolean useDefaults = true;
	/**
	 * When true, each output gets three bands instead of one.
	 */
	private boolean computeSTDV = false;
	
	/**
	 * Extension id passed to BaseDescriptorHelper to create rix_att when useDefaults is set.
	 */
	private final static String rix_attenuation_id = "ncsa.maeviz.hazard.attenuations.FernandezRix2005";
	private StandardAttenuation rix_att;
	private Map<String, AnalysisParameter> parameters;
	

    /**
     * On success, result holds one RasterDataset per band, in band order.
     */
    public void  execute( IProgressMonitor monitor ) throws TaskException
    {
    	// Get the embayment map
    	embayment = (FeatureDataset)DataUtil.findDatasetByType (embayment_polygon_type);
    	    	
    	// Add Attenuation Models
    	Iterator i = model_weights.keySet().iterator();
    	// Both arrays are sized for every key, but index only advances when a model is created.
    	// Failed keys therefore leave null slots at the end. For example, with three keys where
    	// the second is unknown, att becomes [A, C, null].
    	StandardAttenuation[] att = new StandardAttenuation[model_weights.size()];
    	double[] weights = new double[model_weights.size()];
    	for ( int index = 0; i.hasNext(); ) {
    		// Parse model key in model_weights
    		String key = (String)i.next();
    		// Parsed before the model is created, so a non-numeric weight throws
    		// NumberFormatException out of execute even for a model that would fail to load.
    		Double w = Double.parseDouble(model_weights.get(key));
    		// Add attenuation
    		try {
    			att[index] = (StandardAttenuation)BaseDescriptorHelper.createNewById 
				( key, "ncsa.maeviz.hazard.attenuationTypes" );
    			weights[index] = w;
    			index++;
    		} catch ( UnknownExtensionException e ) {
    			// The key is skipped, and its array slot is reused by the next model that loads.
    			logger.error("Could not find the attenuation with key = "+key);
    		}

    	}
    	// Drop the unused trailing slots left by models that could not be created.
    	int created = 0;
    	// Models are only stored from the front, so the first null marks the end of the loaded
    	// ones.
    	while (created < att.length && att[created] != null)
    		created++;
    	if (created < att.length) {
    		StandardAttenuation[] createdAtt = new StandardAttenuation[created];
    		double[] createdWeights = new double[created];
    		System.arraycopy(att, 0, createdAtt, 0, created);
    		System.arraycopy(weights, 0, createdWeights, 0, created);
    		att = createdAtt;
    		weights = createdWeights;
    	}
    	
    	// Add the Rix attenuation as needed...
        if (useDefaults)
        {
            try {
                rix_att = (StandardAttenuation)BaseDescriptorHelper.createNewById (rix_attenuation_id,"ncsa.maeviz.hazard.attenuationTypes");
            } catch ( UnknownExtensionException e ) {
                e.printStackTrace();
          }
               
        }
        
        // Parse each of the output map options
        Iterator j = outputmap.keySet().iterator();
      	original = new String[outputmap.size()]; 
      	conversion = new String[outputmap.size()];
      	period = new String[outputmap.size()];
      	input = new String[outputmap.size()];
        for ( int index = 0; j.hasNext(); ) {	
        	String key = (String)j.next();
        	// Splits each entry into source and target measure. For example, "0.2 SA -> SD" gives
        	// ["0.2 SA", "SD"], while "PGA" gives ["PGA"].
        	String[] haz_unit = outputmap.get(key).split(" -> ");
        	
        	// Peak measures have no spectral period, so the period is 0.0 and the measure name
        	// serves as both original and input.
        	if (haz_unit[0].equalsIgnoreCase("PGA") || haz_unit[0].equalsIgnoreCase("PGV") || haz_unit[0].equalsIgnoreCase("PGD"))
        	{
              	period[index] = "0.0";
              	original[index] = haz_unit[0];
              	input[index] = haz_unit[0];   		
        	}
        	else
        	{
	    		// Otherwise the first token is the period and the second the measure, so "0.2 SA"
	    		// gives period "0.2" and original "SA". A single token other than PGA, PGV or PGD
	    		// throws ArrayIndexOutOfBoundsException here, which execute does not catch.
	    		String[] parsed_period = haz_unit[0].split(" ");
	          	period[index] = parsed_period[0];
	          	input[index] = parsed_period[0];
	          	original[index] = parsed_period[1];       	
        	}

        	// Without an arrow the target is the source measure itself. "0.2 SA" gives "SA"; "PGA"
        	// has no second token, so the catch below keeps "PGA".
        	if (haz_unit.length==2)
              	conversion[index] = haz_unit[1];
        	else
        		try
        		{
        			conversion[index] = haz_unit[0].split(" ")[1];
        		}
        		catch (ArrayIndexOutOfBoundsException e)
        		{
        			conversion[index] = haz_unit[0];
        		}        	
        	index++;

        }

        
    	// Compute the Grid Points
    	double xSpan = Math.abs(maxX - minX);
    	// X is longitude and Y is latitude. Spans come from the
    	// difference of the bounds. For example, minX -90.5, maxX -89.5 and spacing 0.5 give
    	// a span of 1.0 and 3 columns.
    	double ySpan = Math.abs(maxY - minY);   	
    	float deltaX = gridSpacing;
    	// The division truncates and one is added, so both bounds fall inside cells. For example,
    	// a span of 1.0 at spacing 0.3 gives 3 + 1 = 4 columns, covering 1.2 degrees.
    	int xIndices = (int)(xSpan/deltaX) + 1;
    	int yIndices = (int)(ySpan/deltaX) + 1;
    	// Create the envelope
    	DefaultGeographicCRS geocsWGS84 = DefaultGeographicCRS.WGS84;
    	// The envelope covers whole cells rightward from minX and downward from maxY, so it can
    	// reach past maxX and below minY. In that example it is 1.5 wide for a span of 1.0.
    	Envelope2D grid_envelope = new Envelope2D(geocsWGS84,minX,maxY-yIndices*deltaX,xIndices*deltaX,yIndices*deltaX);
    	// Compute the intial position
    	float startingX = minX.floatValue() + deltaX/2.0f;
    	// Rows start at the north edge because raster row 0 is the top. startingY then serves as
    	// the current row's latitude and is lowered after each row.
    	float startingY = maxY.floatValue() - deltaX/2.0f;
   
    	// Create the raster
    	WritableRaster[] band = null;
    	// If computeSTDV is true, then triple the number of bands
    	if (computeSTDV)	
    		band = new WritableRaster[outputmap.size()*3];
    	else
    		band = new WritableRaster[outputmap.size()];
   	
    	// One single-band float raster per band, xIndices wide and yIndices tall.
    	for (int i2 = 0; i2 < band.length; i2++)
    		band[i2] = RasterFactory.createBandedRaster(DataBuffer.TYPE_FLOAT, xIndices, yIndices, 1, null);

    	// Null hints select the default coverage factory.
    	GridCoverageFactory factory = FactoryFinder.getGridCoverageFactory(null);
    	
        // Compute the raster
    	monitor.beginTask( Messages.getString( "ScenarioEarthquakeTask.HazardAnalysisTaskTitle" ), xIndices*yIndices );
        
        // j2 is both the loop counter and the raster row, running north to south.
        for (int j2 =0; j2 < yIndices; j2++)
        {
        	// Each row restarts at the westernmost cell centre.
        	float currentX = minX.floatValue() + deltaX/2.0f;
        	
        	for (int i2 = 0; i2 < xIndices; i2++)
        	{
        		// A cell that throws fails the task, so no raster is returned with cells left
        		// uncomputed.
        		try
        		{
        			List<Double> hazVal = null;
        		
        		if (this.computeSTDV)
        		{
        			// Latitude is passed before longitude: startingY first, then currentX.
        			hazVal = getHazardValueSTDV (att, startingY, currentX, parameters, weights);
        		}
        		else
        		{
                    hazVal = getHazardValue (att, startingY, currentX, parameters, weights);
        		}
        		
        		// Set the values in rasters based on the returned hazard values
        		int count = -1;
        		
        		// count maps value index h to its output slot. Without standard deviations count
        		// equals h. With them, h = 0, 1, 2 map to slot 0 and h = 3, 4, 5 to slot 1. The
        		// band index is always h.
        		for (int h = 0; h < hazVal.size(); h++)
        		{
        			String hazard = null;
        			
        			if (this.computeSTDV)
        			{
        				if (h%3==0)
        					count++; 				
        				hazard = period[count];
        			}
        			else
        			{
        				hazard = period[h];
        				count++; 
        			}
                    
        			// The value is converted from the original measure and its units to the target
        			// measure and its units, at that slot's period.
        			double computedAmplitude = HazardUtil.convertHazard(hazVal.get(h),this.getUnits(original[count]),this.getPeriod(hazard),original[count],this.getUnits(conversion[count]), conversion[count]);    					
        			// Needs hazVal to have exactly as many entries as there are bands. Extra
        			// entries would overrun band, and missing ones leave later bands at their
        			// initial values.
        			band[h].setSample(i2,j2,0,computedAmplitude);
        			
        		}
        		}
        		catch (Exception ex)
        		{
        			logger.error("Could not compute the hazard at "+currentX+", "+startingY, ex);
        			// Rethrown with the cell's coordinates so the caller sees where the grid
        			// failed.
        			throw new TaskException("Could not compute the hazard at "+currentX+", "+startingY, ex);
        		}
        		
        		// Moves one cell east.
        		currentX += deltaX;
            	monitor.worked(1);
        	}
    		
        	// Moves one row south.
        	startingY -= deltaX;
        }
             
     // convert to a dataset
        Color[] colortable = new Color[]{Color.BLUE,Color.CYAN,Color.WHITE,Color.YELLOW,Color.RED};
    	// One dataset per band.
    	this.result = new RasterDataset[band.length];
    	
    	String postFix = null;
    	
    	int count = -1;
    	
    	// Rebuilds the same band-to-slot mapping that the cell loop used.
    	for (int i2 = 0; i2 < result.length; i2++)
    	{
    		if (this.computeSTDV)
    		{
    			if (i2%3==0)
    				count++; 				
    		}
    		else
    			count++;
    		
    		this.result[i2] =  new RasterDataset();
    	    // Every band shares the envelope and the blue-to-red colour table.
    	    GridCoverage2D coverage = factory.create("Hazard Coverage",band[i2],grid_envelope,null,null,null,new Color[][] {colortable},null);
    	    result[i2].setGridCoverage(coverage);
    	    postFix = null;
    	    
    	    // The band index makes names differ. With resultName "Quake" and i2 = 2 the name
    	    // starts "Quake2".
    	    if (this.resultName!=null)
    	    	postFix = resultName+i2;
    	    else
    	    	postFix = "Hazard Output"+i2;

    	    // For a slot with period "0.2" and target "SD", this appends " 0.2 SD", giving "Quake2
    	    // 0.2 SD".
    	    String suffix = " "+Double.toString(getPeriod(this.period[count]))+" "+this.conversion[count];
    	    postFix=postFix.concat (suffix);
    	    
    	    // Within each group of three bands, the first carries no tag, the second is marked
    	    // "(-)" and the third "(+)".
    	    if (this.computeSTDV)
    	    {
    		    if (i2%3==1)
    		    {
    		    	postFix = postFix.concat("(-)");
    		    	result[i2].setAttrib("StandardDeviation",Messages.getString("ScenarioEarthquakeTask.41"));
    		    }
    		    else if (i2%3==2)
    		    {
    		    	postFix = postFix.concat("(+)");
    		    	result[i2].setAttrib("StandardDeviation","yes");
    		    }
    	    }

    	// set datasource attributes
			result[i2].setFriendlyName(postFix);
			result[i2].setTypeId("ncsa.maeviz.schemas.deterministicHazardRaster.v1.0");
			result[i2].setFeatureGeometryType("Raster");
			result[i2].setDataId (new DatasetId ());
			// The dataset key is derived from the friendly name built above.
			result[i2].getDataId().setKey( 
					DatasetId.generateSemiUniqueKey( result[i2].getFriendlyName() ) );
			// Throws NullPointerException if setMagnitude, setLatitude or setLongitude were never
			// called.
			result[i2].setAttrib ("magnitude",this.magnitude.toString());
			result[i2].setAttrib ("latitude",this.latitude.toString());
			result[i2].setAttrib ("longitude",this.longitude.toString());
			result[i2].setAttrib ("period",Double.toString(getPeriod(this.period[count])));
			result[i2].setAttrib ("hazard",this.conversion[count]);
			result[i2].setAttrib ("units",this.getUnits(conversion[count]));	
			result[i2].setStyle (StyleProvider.createStyle( result[i2] ));
	}
}
    
    /**
     * Scans the embayment features until a polygon contains the point (longitude as x, latitude as
     * y). Each feature's first attribute must be a MultiPolygon, otherwise a ClassCastException is
     * thrown. With no features the result is false. Needs embayment, which is set at the start of
     * execute.
     */
    private boolean insideEmbayment(double longitude, double latitude) throws IOException
    {	         
        FeatureCollection embayments = embayment.getFeatures();
        FeatureIterator features  = embayments.features();
        Feature nextFeature = null;
        boolean inside = false;
        GeometryFactory gf = new GeometryFactory();
        
        try
        {
        while ((features.hasNext()) && (!inside))
        {
        	nextFeature = features.next();
            // Getting all the multipolygons
        	MultiPolygon mult = (MultiPolygon)nextFeature.getAttribute(0);
           // Getting the polygons within the multipolygons
    	    int geoms = mult.getNumGeometries();
    	    for (int j = 0; j<geoms; j++)
    	    {
    	        Polygon poly = (Polygon) mult.getGeometryN(j);
    	        inside = poly.contains (gf.createPoint(new Coordinate(longitude,latitude)));
    	        // Setting j to geoms ends the inner loop, and the while test on inside stops the
    	        // outer scan.
    	        if (inside) 
    	    	    j = geoms; 
    	    }  
        }
        }
        finally
        {
        	// Runs on every exit, including a failed cast, so the feature iterator is always
        	// closed.
        	embayments.close(features);
        }
        return inside;
    	
    }
    
    // Computes the Hazard value...with consideration of the standard deviations...
    public List<Double> getHazardValueSTDV (StandardAttenuation[] att, double latitude, double longitude, Map map, double[] weights) throws Exception
    {
		// Adds the three entries of value for each output in order, which execute writes to bands
		// 3k, 3k+1 and 3k+2.
		List<Double> hazVal = new LinkedList<Double>();
		
		// Add the appropriate attenuations returning all three states in terms of standard deviations...
		for (int i = 0; i < period.length; i++)
		{
			double value[] = {0.0,0.0,0.0};
			
            for (int j = 0; j < att.length; j++)
            {
            	// Every model gets the current site class for each output.
            	att[j].setSiteClass(site_class);
            
            	if (useDefaults)
            		insideEmbayment (longitude, latitude);
            }

            hazVal.add(value[0]);
            hazVal.add(value[1]);
            hazVal.add(value[2]);
		}
		
		return hazVal;	
    }
    
    /**
     * Returns one amplitude per output slot, in slot order, for the point at longitude, latitude.
     */
    public List<Double> getHazardValue (StandardAttenuation[] att, double latitude, double longitude, Map map, double[] weights) throws Exception
    {
    	double amplification_factor = 1.0;
    	
    	// A topographic factor is only looked up when a slope dataset was set.
    	if (this.elevationSlopeDataset!=null)
    	{
    		// Get the topographic amplification factor.
    		amplification_factor = getTopographicAmplificationFactor(latitude, longitude);
    	}
    	
    	// Logs only when the factor departs from 1.0.
    	if (amplification_factor!=1.0)
    	{
    	    logger.debug("f_topo = "+amplification_factor);
    	}
    	
		List<Double> hazVal = new LinkedList<Double>();
		boolean inside = false;
		
		// When the only model is FernandezRix2005, the topographic factor is never applied.
		if ((att.length==1) && (att[0] instanceof FernandezRix2005))
			inside = true;
		
		for (int i = 0; i < period.length; i++)
		{
            double value = 0.0;
            for (int j = 0; j < att.length; j++)
            {
            	att[j].setSiteClass(site_class);
             	// Once the point is found inside the embayment, inside stays true for every later
             	// output at this cell, and the topographic factor is skipped.
             	if (useDefaults && insideEmbayment (longitude, latitude))
            		inside = true;
            }
            
            // map is the parameters map from execute, so setParameters must have been called. A
            // soil-geology entry suppresses the topographic factor.
            if (map.containsKey(PARAM_SOILGEOLOGY))
            {
            	// The stored amplitude is exp(value).
            	hazVal.add(Math.exp(value));
             }
            else 
            	if (inside)
            		hazVal.add(Math.exp(value));
            	else
	            	hazVal.add(Math.exp(value)*amplification_factor);
		}
		
		return hazVal;	
    }

    /**
     * Returns 1.2 when the hill height is at least 30 and the slope at least 15, otherwise 1.0.
     * For example, height 45 with slope 20 gives 1.2, and height 25 with slope 40 gives 1.0. A
     * read failure leaves values at {0, 0}, which gives 1.0.
     */
    private double getTopographicAmplificationFactor(double latitude, double longitude)
    {
    	double[] values = {0.0,0.0};
    	
    	// Try to figure out if we're within an area of amplification based on slope/hill height
    	try
    	{
    	    // Feature datasets are searched by polygon; any other dataset type goes to the raster
    	    // lookup.
    	    if (this.elevationSlopeDataset instanceof FeatureDataset)
    	        values = findSlopeAndHillHeightFromFeature(latitude,longitude);
    	    else
    	    	values = findSlopeAndHillHeightFromRaster(latitude,longitude);
    	}
    	catch (IOException ex)
    	{
    		logger.error("Could not read the slope dataset", ex);
    	}
    	  
    	double slope = values[0];
    	
    	// Default return value
    	double f_topo = 1.0;
    	
    	// A hill lower than 30 gets no amplification, whatever its slope.
    	if (values[1]<30)
    		return f_topo;
    	
    	// Both branches return 1.2, so any slope of 15 or more is amplified.
    	if (slope>=30.0)
    		return 1.2;
    	else if ((slope>=15)&&(slope<30))
    		return 1.2;
    	else
    		return f_topo;        	
 	}
    
    /**
     * Returns {slope, height} from the "Slope" and "H" attributes of the first feature whose
     * polygon contains the point. It returns {0, 0} when no feature matches, and 0 for either
     * attribute that is missing.
     */
    private double[] findSlopeAndHillHeightFromFeature (double latitude, double longitude) throws IOException
    {
    	double x = longitude, y = latitude;
    	
        FeatureCollection features = ((FeatureDataset)elevationSlopeDataset).getFeatures();
        FeatureIterator iter  = features.features();
        Feature nextFeature = null;
        Feature insideFeature = null;
        boolean inside = false;
        GeometryFactory gf = new GeometryFactory();
        
        try
        {
            while ((iter.hasNext()) && (!inside))
            {
        	    // get the next feature
        	    nextFeature = iter.next();
        	    // Non-Polygon geometries are cast to MultiPolygon, so any other geometry type
        	    // throws ClassCastException.
        	    Object geometry = nextFeature.getAttribute(0);
                // Is it a polygon?
        	    if (geometry instanceof Polygon)
        	    {
     	    	    Polygon poly = (Polygon)geometry;
     	    	    inside = poly.contains(gf.createPoint(new Coordinate(x,y)));
     	    	    
     	    	    if (inside)
     	    	    {
     	    	    	insideFeature = nextFeature;
     	    	    }
        	    }
        	    else // It is a multipolygon
        	    {
                    // Getting the polygons within the multipolygons
         	        MultiPolygon mult = (MultiPolygon)geometry;
        	        int geoms = mult.getNumGeometries();
        	        for (int j = 0; j<geoms; j++)
        	        {
        	            Polygon poly = (Polygon) mult.getGeometryN(j);
        	            inside = poly.contains (gf.createPoint(new Coordinate(x,y)));
        	            if (inside)
        	            {
        	            	insideFeature = nextFeature;
        	    	        j = geoms; 
        	            }
        	        }  
        	    }
         }
         }
         finally
         {
        	  // Closes the iterator even when the scan throws.
        	  features.close(iter);
         }
         
        double slope = 0.0;
        double height = 0.0;
        
        if (insideFeature != null)
        {
           // Look for the attribute named "Slope"
           int index = FeatureUtils.findColumn(insideFeature, "Slope");
           int heightIndex = FeatureUtils.findColumn(insideFeature, "H");
 
           // Parsed from the attribute's string form. A non-numeric value throws
           // NumberFormatException, which the IOException catch in the caller does not handle. It
           // reaches execute's cell loop and becomes a TaskException.
           if (index!=-1)
              	slope = Double.parseDouble(insideFeature.getAttribute(index).toString());
           
           if (heightIndex!=-1)
             	height = Double.parseDouble(insideFeature.getAttribute(heightIndex).toString());
           
           return new double[] {slope,height}; 
         }
        else
        	return new double[] {slope,height}; 
    }
    
    private double[] findSlopeAndHillHeightFromRaster (double latitude, double longitude)
    {
    	// With height 0, below 30, this always yields a factor of 1.0.
    	return new double[] {0.0,0.0};
    }
    
    private String getUnits(String conversion)
    {
    	// Case-insensitive lookup of the unit for a measure name; any other name gives "Unknown".
    	// Used both for conversion and for the "units" attribute.
    	if (conversion.equalsIgnoreCase("PGA"))
    		return "g";
    	else if (conversion.equalsIgnoreCase("PGD"))
    		return "m";
    	else if (conversion.equalsIgnoreCase("PGV"))
    		return "cm/s";
    	else if (conversion.equalsIgnoreCase("SA"))
    		return "g";
    	else if (conversion.equalsIgnoreCase("SD"))
    		return "cm";
    	else if (conversion.equalsIgnoreCase("SV"))
    		return "cm/s";
    	else
    		return "Unknown";
    }
    
    private double getPeriod(String period)
    {
    	// Peak measures have period 0.0. Any other string must parse as a number, or
    	// NumberFormatException is thrown.
    	if (period.equalsIgnoreCase("PGA"))
    		return 0.0;
    	else if (period.equalsIgnoreCase("PGV"))
    		return 0.0;
    	else if (period.equalsIgnoreCase("PGD"))
    		return 0.0;
    	else
    	    return Double.parseDouble(period);
    }

    public void setElevationMap( RasterDataset fds ) {
    	this.elevationDataset = fds;
    }
    
    public void setElevationSlopeMap (Dataset fds)
    {
    	this.elevationSlopeDataset = fds;
    }

	public void setAttenuationModels(Map map) {
		// Keys are attenuation extension ids and values are weight strings. Any Map that is not a
		// HashMap throws ClassCastException here.
		this.model_weights= (HashMap)map;
	}
	
    public Map<String,Dataset> getResults() {
        // Needs execute to have run first, since result is only assigned there.
        Map<String,Dataset> resultMap = new HashMap<String,Dataset>();
        for (int i = 0; i < result.length; i++)
        {
        	// The first raster goes under RESULT and the rest under "anonymousRaster" plus their
        	// index.
        	if (i==0)
        		resultMap.put (RESULT, result[i]);
        	else
        		resultMap.put ("anonymousRaster"+i,result[i]);
        }
    	return resultMap;
    }
    
	public void setMagnitude (Double magnitude)
	{
		this.magnitude = magnitude;
	}
	
	public void setLatitude (Double latitude)
	{
		this.latitude = latitude;
	}
	
	public void setLongitude (Double longitude)
	{
		this.longitude = longitude;
	}
	
	public void setFocalDepth (Double focaldepth)
	{
		this.focaldepth = focaldepth;
	}

	public void setMaxX (double value)
	{
		this.maxX = value;
	}
	
	public void setMaxY (double value)
	{
		this.maxY = value;
	}
	
	public void setMinX (double value)
	{
		this.minX = value;
	}
	
	public void setMinY (double value)
	{
		this.minY = value;
	}
	
	public void setOutputMap (Map outputmap)
	{
		this.outputmap = outputmap;
	}
	
	public void setFaultType (String faulttype)
	{
		this.faulttype = faulttype;
	}
	
	public void setSiteClass (String value)
	{
		// Convert value into int
		site_class = HazardUtil.getSiteClass(value);
	}
	
	public void setSiteClassMap (FeatureDataset fds)
	{
		this.siteclassMap = fds;
	}
	
	public void setUseDefaults (boolean value)
	{
		this.useDefaults = value;
	}
	
	// Set this to true if you want to add standard deviation bands to image...
	public void setUseStandardDeviation (String value)
	{
		// Case-sensitive: only exactly "Yes" turns bands on, so "yes" turns them off, and null
		// throws NullPointerException.
		if (value.equals("Yes"))
			computeSTDV = true;
		else
			computeSTDV = false;
	}
	
	public void setGridSpacing (Float grid_spacing)
	{
		// A null spacing makes execute fail when it unboxes gridSpacing.
		this.gridSpacing = grid_spacing;
	}
	
	public void setRegionOfInterest (FeatureDataset rg)
	{
		this.regionOfInterest = rg;
	}
	
	public void setParameters(Map<String, AnalysisParameter> params)
	{
		this.parameters = params;
	}
	
	public void setResultName (String resultName)
	{
		this.resultName = resultName;
	}	
}
