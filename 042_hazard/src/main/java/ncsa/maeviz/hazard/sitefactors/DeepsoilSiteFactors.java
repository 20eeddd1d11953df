/*
 * Computes deep-soil site amplification factors for a site, intensity and period. It reads the
 * soil depth from a raster and the local geology from a cached list of soil-geology features,
 * choosing Lowlands for Holocene and Uplands otherwise. It then interpolates bilinearly over
 * intensity and depth in the short- or long-period factor table. The distinct intensity and depth
 * bins are built lazily from the inherited table datasets on the first amplification call, so
 * those tables must be set before that call. setSoilGeologyDataset also refills the feature cache.
 */
package ncsa.maeviz.hazard.sitefactors;

import com.vividsolutions.jts.geom.Geometry;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.util.FeatureUtils;
import ncsa.gis.util.RasterUtils;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.types.HazardSiteFactor;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.coverage.PointOutsideCoverageException;

public class DeepsoilSiteFactors extends HazardSiteFactor
{
	private final Logger logger = Logger.getLogger(this.getClass());
	private RasterDataset soilDepthRaster;
	private FeatureDataset soilGeologyDataset;
	/**
	 * Filled by initSoilProfileFeatureList whenever the geology dataset is set; findLocalGeology
	 * scans it linearly.
	 */
	private List<Feature> soilProfileFeatureList = new LinkedList<Feature>(); // cached shape file
    
    //these are filled lazily in initializeTableAttributes, once the table models are available
    private List<Double> depthBins;
    /**
     * Distinct intensity values, kept in first-seen table row order; getInterval expects them
     * ascending.
     */
    private List<Double> shortPeriodIntervals;
    private List<Double> longPeriodIntervals;

	
	private void initSoilProfileFeatureList(){
		// A fresh list is created every time, so setting a null dataset leaves the cache empty and
		// every site falls back to Uplands.
		this.soilProfileFeatureList = new LinkedList();
		if(this.soilGeologyDataset != null){
			FeatureCollection features = null;
			FeatureIterator iter = null;
			try{
				features = soilGeologyDataset.getFeatures();
				iter = features.features();
				
				while(iter.hasNext()){
					Feature feature = iter.next();
					this.soilProfileFeatureList.add(feature);
				}
				
			}catch(IOException e){
				// A read failure keeps whatever features were copied before it, so lookups run
				// against a partial list.
				logger.error("Error reading soil geology features; feature list is incomplete", e);
			}finally{
				// The iterator is closed through its collection even after a failure.
				if(features != null)
					features.close(iter);
			}
		}
	}
	
	@Override
	public double getSiteAmplification(Site site, double intensity, int siteClass, String period) 
	{
		// This only does work on the first call, while shortPeriodIntervals is still null.
		this.initializeTableAttributes(); //need to create private fields for all of the table model information
		
		if(period.equalsIgnoreCase("PGA")){
			period = "0.0";
		}
		
		double soilDepth = this.findSoilDepth( site ); //for this site
		
		// Clamping to the first and last depth bins keeps getInterval inside the table. A site
		// with no depth (0.0) therefore uses the smallest depth bin.
		if(soilDepth < this.depthBins.get(0)){
			soilDepth = this.depthBins.get(0);
		}else if(soilDepth > this.depthBins.get(this.depthBins.size()-1)){
			soilDepth = this.depthBins.get(this.depthBins.size()-1);
		}
		String localGeol = this.findLocalGeology( site );
		
		double siteFactor = 1.0;
		
		// PGA has already been mapped to "0.0" and uses the short-period table, as do "0.2" and
		// "0.3". "1.0" or "1" use the long-period table. Any other period keeps the factor 1.0.
		if(period.equalsIgnoreCase( "0.0") || period.equalsIgnoreCase( "0.2") || period.equals("0.3"))
			siteFactor = this.getSiteAmplification(this.shortPeriodSiteFactors, this.shortPeriodIntervals, intensity, localGeol, soilDepth );
		else if (period.equalsIgnoreCase( "1.0") || period.equalsIgnoreCase( "1"))
			siteFactor =  this.getSiteAmplification(this.longPeriodSiteFactors, this.longPeriodIntervals, intensity, localGeol, soilDepth );

		
		return siteFactor;
	}
	
	/**
	 * This finds the upper and lower bins for given site and intensity.
	 * 	
	 * @param tableData - short or long period site factor table
	 * @param bins - list of upper and lower bins
	 * @param intensity - site intensity
	 * @param localGeol - local geology of the site
	 * @param soilDepth - soil depth at the site
	 * @return the amplification value
	 */
	private double getSiteAmplification(TableDataset tableData, List<Double> bins, double intensity, String localGeol, double soilDepth )
	{		
		// Intensity is not clamped. Below the first bin or above the last, both indices are equal,
		// so the edge value is used without extrapolation.
		int[] intensityBins = this.getInterval(bins, intensity );
		
		double intensityLower = bins.get( intensityBins[0] );
		double intensityUpper = bins.get( intensityBins[1] );
		
		int[] soilDepthBins = this.getInterval( this.depthBins,  soilDepth);
		double soilDepthUpper = this.depthBins.get(soilDepthBins[0]);
		// soilDepthBins[0] is the smaller depth index, so "Upper" holds the shallower bin here.
		double soilDepthLower = this.depthBins.get(soilDepthBins[1]);
	
		DefaultTableModel model = tableData.getTableModel();
		
		double[] lowerBin = new double[2];
		lowerBin[0] = this.getCoefficient( model, intensityLower, soilDepthUpper, localGeol );
		lowerBin[1] = this.getCoefficient( model, intensityLower, soilDepthLower, localGeol );
		
		double[] upperBin = new double[2];
		upperBin[0] = this.getCoefficient( model, intensityUpper, soilDepthUpper, localGeol );
		upperBin[1] = this.getCoefficient( model, intensityUpper, soilDepthLower, localGeol );
	
		
		///INTERPOLATION
		double amp1 = lowerBin[0];
		double amp2 = upperBin[0];
		
		// Interpolating over depth is skipped when both depth bins are the same. This avoids a
		// zero denominator in linearInterpolateAmplification.
		if(soilDepthLower != soilDepthUpper)
		{
			//interpolate over soil depth first
			amp1 = this.linearInterpolateAmplification( soilDepthUpper, lowerBin[0], soilDepthLower, lowerBin[1], soilDepth );
			amp2 = this.linearInterpolateAmplification( soilDepthUpper, upperBin[0], soilDepthLower, upperBin[1], soilDepth );
		}
		
		
		
		
		
		
		/////////	
		double coefficient = 0.0;
		
		if(intensityLower == intensityUpper)
		{
			coefficient = amp1;
		}else
		{
			  // Example: bins 0.1 and 0.2 with amplifications 1.2 and 1.0 at intensity 0.15 give p
			  // = 0.5 and a coefficient of 1.1.
			  coefficient = this.linearInterpolateAmplification( intensityLower, amp1, intensityUpper, amp2, intensity);
		}
		
		return coefficient;
	
	}
	

	/**
	 * The if statements is to account for the different schemas of the DeepSoil datasets, LowLands use a different model than the UpLands. 
	 * @param model the site factor table
	 * @param key the hazard value to look up
	 * @param depth the soil depth to look up
	 * @param localGeo the local geology
	 * @return the coefficient, or 0.0 if no row matches
	 */
	private double getCoefficient(DefaultTableModel model, double key, double depth, String localGeo ){
		
		double coeff = 0.0;
		
		int geologyColumn = -1;
		if(localGeo.equalsIgnoreCase("Lowlands")){
			// Column names always come from the short-period table's mapping, even when the
			// long-period model is searched.
			geologyColumn = model.findColumn(this.shortPeriodSiteFactors.getMapping().mapTo("lowland"));
		}else{	
			geologyColumn = model.findColumn(this.shortPeriodSiteFactors.getMapping().mapTo("upland"));
		}
		
		int colDepth = model.findColumn(this.shortPeriodSiteFactors.getMapping().mapTo("depth"));
		int colKey = model.findColumn(this.shortPeriodSiteFactors.getMapping().mapTo("hazard"));
		
		for(int i = 0; i < model.getRowCount(); i++){
			double tableKey = Double.parseDouble( model.getValueAt(i, colKey).toString() );
			double tableDepth = Double.parseDouble( model.getValueAt(i, colDepth).toString() );
			
			// Values are matched within 0.001 to absorb parse rounding. The first matching row
			// wins, and setting i to the row count ends the loop.
			if(Math.abs(tableKey-key) < .001 && Math.abs( tableDepth- depth) < .001 )
			{
				coeff = Double.parseDouble(model.getValueAt(i, geologyColumn).toString());
				i = model.getRowCount();
			}
		}
		
		return coeff;
		
	}
	
	private int[] getInterval(List<Double> bins, double value)
	{
		int[] indexes = new int[2];
	
		// Example with bins [0.1, 0.2, 0.3]. A value of 0.25 matches only at i = 1, giving [1, 2].
		// A value of 0.05 gives [0, 0], and 0.5 gives [2, 2]. A value equal to a bin, such as 0.2,
		// falls in the interval it closes, giving [0, 1].
		for(int i = 0; i < bins.size(); i++)
		{
			double lower = bins.get(i);
			if(i == 0)
			{
				double upper = bins.get(i + 1);
				
				if(value <= lower)
				{
					indexes[0] = i;
					indexes[1] = i;
				}else if(value > lower && value <= upper)
				{
					indexes[0] = i;
					indexes[1] = i+1;
				}
			}else if(i == bins.size()-1)
			{
				if(value > lower)
				{
					indexes[0] = i;
					indexes[1] = i;
				}
				
			}else
			{
				double upper = bins.get(i + 1);
								
				if(value > lower && value <= upper)
				{
					indexes[0] = i;
					indexes[1] = i + 1;
				}
			}
		}
		return indexes;
	}
	
	public static double linearInterpolateAmplification( double lower, double amp_1, double upper, double amp_2, double value )
	{
		double amp = 0.0;		
		
		// p is 0 at lower and 1 at upper. The caller must ensure upper differs from lower.
		double p = (value-lower)/(upper-lower);
		
		amp = (1-p)*amp_1 + p*amp_2;
		return amp;
	}
	
	
	private void initializeTableAttributes(){
		
		if(this.shortPeriodIntervals == null){
			this.shortPeriodIntervals = new LinkedList();
			this.longPeriodIntervals = new LinkedList();
			this.depthBins = new LinkedList();
			
			//Initialize the short period intervals and depth bins
			DefaultTableModel shortPeriodModel = this.shortPeriodSiteFactors.getTableModel();
			for(int i = 0; i < shortPeriodModel.getRowCount(); i++){
				// Column 0 is read as the intensity and column 1 as the depth by position, not
				// through the column mapping.
				double interval = Double.parseDouble( shortPeriodModel.getValueAt(i, 0).toString() );
				double depth = Double.parseDouble( shortPeriodModel.getValueAt(i, 1).toString() );
				
				if(!this.shortPeriodIntervals.contains(interval)){
					this.shortPeriodIntervals.add(interval);
				}
				
				// Depth bins come only from the short-period table and are shared with the
				// long-period lookups.
				if(!this.depthBins.contains(depth))
					this.depthBins.add(depth);
			}
			
			DefaultTableModel longPeriodModel = this.longPeriodSiteFactors.getTableModel();
			for(int i = 0; i < longPeriodModel.getRowCount(); i++){
				double interval = Double.parseDouble( longPeriodModel.getValueAt(i, 0).toString() );
				if(!this.longPeriodIntervals.contains(interval))
					this.longPeriodIntervals.add(interval);
			}
		}
	}
	
	private String findLocalGeology( Site site )
	{
		String geologicLocation = "Uplands";
		boolean found = false;
		Feature theFeature = null;
		
		//THIS IS AN EXPENSIVE OPERATION
		for(int i = 0; i < this.soilProfileFeatureList.size() && !found; i++){
			Feature feature = this.soilProfileFeatureList.get(i);
			// Attribute 0 is assumed to be the feature's geometry. Only the first feature
			// containing the site is used.
			Geometry featureGeom = (Geometry) feature.getAttribute(0);
			
			if(featureGeom.contains(site.getLocation())){
				found = true;
				theFeature = feature;
				i = this.soilProfileFeatureList.size();
			}
		}
		
		if(theFeature != null){
			int colIdx = FeatureUtils.findColumn(theFeature, "GEOLOGY");
			if(colIdx != -1){
				String geology = (String) theFeature.getAttribute(colIdx);
				// Only a "Holocene" value, ignoring case, marks Lowlands. A missing GEOLOGY column
				// or an uncovered site stays Uplands.
				if(geology.equalsIgnoreCase("Holocene")){
					geologicLocation = "Lowlands";
				}else{
					geologicLocation = "Uplands";
				}
			}else{
				geologicLocation = "Uplands"; //if its another classification treated it as UpLands
			}
		}else{
			logger.debug("feature is null for geology");
		}
		
		return geologicLocation;
	}
	
	private double findSoilDepth( Site site )
	{
		double soilDepth = 0.0;
		if(this.soilDepthRaster != null){
			try{
				// A point outside the raster's coverage leaves the depth at 0.0.
				soilDepth = RasterUtils.findRasterPoint(site.getLocation(), soilDepthRaster);
			}catch(PointOutsideCoverageException e){
				// outside the raster the depth stays 0.0
			}
		}
		return soilDepth;
	}
	
	public RasterDataset getSoilDepthRaster() {
		return soilDepthRaster;
	}

	public void setSoilDepthRaster(RasterDataset soilDepthRaster) {
		this.soilDepthRaster = soilDepthRaster;
	}

	public FeatureDataset getSoilGeologyDataset() {
		return soilGeologyDataset;
	}

	public void setSoilGeologyDataset(FeatureDataset soilGeologyDataset) {
		this.soilGeologyDataset = soilGeologyDataset;
		this.initSoilProfileFeatureList();
	}

	
}
