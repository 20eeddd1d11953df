/*
 * Computes scenario-earthquake ground motion at a site by taking a weighted geometric mean of
 * several attenuation models, then scaling it by a site amplification factor and a topographic
 * factor. Inside an embayment polygon it uses a single fallback model instead. Configuration comes
 * from setters or from initializeFromElement, and asElement writes the state back to the same XML
 * form. Attenuation models must be built from the model weights, and siteFactorParameters must be
 * set, before the first value query. Each query also rewrites shared state: the site class (from a
 * site class map), the site's Vs30 and depth, and lastConversion.
 */
package ncsa.maeviz.hazard;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.image.Raster;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.util.DatasetUtils;
import ncsa.gis.util.FeatureUtils;
import ncsa.gis.util.RasterUtils;
import ncsa.maeviz.hazard.attenuations.FernandezRix2005;
import ncsa.maeviz.hazard.attenuations.StandardAttenuation;
import ncsa.maeviz.hazard.exceptions.UnsupportedHazardException;
import ncsa.maeviz.hazard.sitefactors.DeepsoilSiteFactors;
import ncsa.maeviz.hazard.sitefactors.NEHRPSiteFactors;
import ncsa.maeviz.hazard.sitefactors.ToroSilvaSiteFactors;
import ncsa.maeviz.hazard.types.HazardMotionResult;
import ncsa.maeviz.hazard.types.HazardSiteFactor;
import ncsa.maeviz.hazard.types.Liquefaction;
import ncsa.maeviz.hazard.types.SpectrumMethods;
import ncsa.maeviz.hazard.util.DataUtil;
import ncsa.maeviz.hazard.util.HazardUtil;
import ncsa.tools.common.UserFacing;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.coverage.PointOutsideCoverageException;

public class ScenarioEarthquake implements UserFacing {
    @SuppressWarnings("unused")
	private static final String EARTHQUAKE_PARAMETERS = "earthquake-parameters";
    @SuppressWarnings("unused")
	private static final String EARTHQUAKE_SITE_PARAMETERS = "earthquake-site-parameters";
    @SuppressWarnings("unused")
	private static final String SOURCE_SITE = "source-site";
    /**
     * Names of the dataset properties and XML elements and attributes that initializeFromElement
     * reads and asElement writes.
     */
    private static final String ELEVATION_SLOPE = "elevation_slope";
    
    private static final String SITE_CLASSMAP = "site_classmap";
    private static final String SOIL_GEOLOGY = "soil-geology";
    private static final String ATTR_MODEL_WEIGHT = "model-weight";
    private static final String ATTR_MODEL_ID = "model-id";
    private static final String ELEM_MODEL = "model";
    private static final String ELEM_ATTENUATION_MODELS = "attenuation-models";
    private static final String ATTR_PARAM_VALUE = "param-value";
    private static final String ATTR_PARAM_NAME = "param-name";
    private static final String ELEM_PARAM = "param";
    private static final String ELEM_FAULT_TYPE_MAP = "fault-type-map";
    private static final String ATTR_MODEL_MECHANISM = "model-mechanism";
    /**
     * Param names read by readDoubleProperty; the rupture values among them are used only when the
     * element has no nested earthquake-parameters element.
     */
    private static final String DEPTH_Z25 = "depth_z25";
    public static final String MAGNITUDE = "magnitude";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    private static final String FOCAL_DEPTH = "focal_depth";
    private static final String DIP_ANGLE = "dip_angle";
    private static final String AZIMUTH_ANGLE = "azimuth_angle";
    private static final String Z_TOR = "z_tor";
    private static final String RAKE_ANGLE = "rake_angle";
    private static final String USE_STD_DEV= "use_std_dev";
    private static final String USE_DEFAULT_EMBAYMENT= "use_embayment_defaults";
    private static final String SPECTRUM_METHOD = "spectrum-method";
    private static final String SOIL_DEPTH_RASTER = "soil-depth-raster";
    private static final String SHORT_PERIOD_SITE_FACTOR_DATASET = "short-period-factors";
    private static final String LONG_PERIOD_SITE_FACTOR_DATASET = "long-period-factors";
    private static final String TAG_LIQUEFACTION = "liquefaction";
    
    
    private final Logger logger = Logger.getLogger(getClass());
	 
	/**
	 * Dataset type looked up in the instance initializer to find the embayment border polygons.
	 */
	public static final String embayment_polygon_type = "embaymentBorder";
	public static final String TAG_SELF = "scenario-earthquake";
	/** the attenuation weights for each model */
	private Map<String, Double> model_weights;
	
	/**
	 * Polygons whose "VS" column gives the site's Vs30; also handed to Deepsoil site factors and
	 * to ruptureParameters, where isHazardAdjusted reads it.
	 */
	private FeatureDataset soilGeology = null;
	
	/**
	 * The two tables are passed to the site factor object only when both are non-null.
	 */
	private TableDataset shortPeriodSiteFactors;
	private TableDataset longPeriodSiteFactors;
	
	/**
	 * When set, every ground-motion query overwrites siteClass with the class found at the queried
	 * site, and that value stays in place for later calls.
	 */
	private FeatureDataset siteClassMap;
	/**
	 * Either a FeatureDataset with Slope and H columns or a RasterDataset of slopes; the
	 * topographic factor picks its reader by this type.
	 */
	private Dataset elevationSlopeDataset;
	/**
	 * Parallel to attenuation_weights: index i of one array matches index i of the other, and both
	 * have the same length after initAttenuationModels.
	 */
	private StandardAttenuation[] attenuations;
    private HazardSiteFactor hazardSiteFactors;
	private double[] attenuation_weights;
	private boolean useStandardDeviation;
	/**
	 * Spectrum method used whenever a request passes SPECTRUM_DEFAULT.
	 */
	private int spectrumMethod = 0;
	/**
	 * Pushed into every attenuation by createAnalysisParameters before each computation.
	 */
	private Site sourceSite = null;
	
	private EqParameters ruptureParameters;
	private EqSiteFactorParameters siteFactorParameters;
	
	/**
	 * fall back model
	 */
	private StandardAttenuation rix_attenuation;
	
	/**
	 * this is the id of the model we use 
	 * when a polygon of embayment is provided
	 * and the embayment consideration is used
	 */
	private static final String rix_attenuation_id = "ncsa.maeviz.hazard.attenuations.FernandezRix2005";
	
	/**
	 * Must be true for isInsideEmbayment to return true at all.
	 */
	private boolean useEmbaymentDefault;
	
	/**
	 * index of the site class used for site amplification
	 */
	private int siteClass;
	/**
	 * Resolved once per instance; when null, no site is ever treated as inside the embayment.
	 */
	private FeatureDataset embaymentDataset;
    private RasterDataset soilDepthRaster;
    /**
     * Pixel data of the elevation raster, loaded on the first raster slope lookup and reused for
     * the life of the instance.
     */
    private Raster raster;
    private Liquefaction liquefaction;
	
	{
	    // Instance initializers run before the constructor body, so the embayment lookup happens
	    // at construction, before any setter is called.
	    embaymentDataset = (FeatureDataset) DataUtil.findDatasetByType(embayment_polygon_type);
	}
	
	public ScenarioEarthquake(){
		// The default site class, D, holds until setSiteClass or a site class map supplies another.
		siteClass = HazardUtil.DEFAULT_SITE_CLASS;
	}
	
	/** 
	 * creates the attenuation objects and their weights from the model ids,
	 * plus the embayment attenuation
	 */
	private void initAttenuationModels(){
		// Arrays are sized to the map and then cut to the models created, so a model that cannot
		// be created is left out. Slot order follows the map's key iteration, which decides which
		// model is attenuations[0] for the embayment and FernandezRix2005 checks.
		this.attenuation_weights= new double[model_weights.size()];
		this.attenuations = new StandardAttenuation[model_weights.size()];
		int i = 0;
		for(String model_key : model_weights.keySet()){	
			try {
				// Looked up by extension id under the attenuation type extension point; on failure
				// i is not advanced, so the next model takes the same slot.
				attenuations[i] = (StandardAttenuation)BaseDescriptorHelper.createNewById(model_key, "ncsa.maeviz.hazard.attenuationTypes");
				attenuation_weights[i] = model_weights.get(model_key);
				i++;
			} catch (UnknownExtensionException e) {
			    logger.error("Error creating attenuation object with id "+model_key, e);
			}
		}
		// Example: three keys with the second failing gives i = 2, so both arrays are trimmed to
		// two entries and weights stay aligned with their models.
		attenuations = Arrays.copyOf(attenuations, i);
		attenuation_weights = Arrays.copyOf(attenuation_weights, i);
		// Created separately from the weighted models; it stays null if its extension cannot be
		// found.
		try {
			rix_attenuation = (StandardAttenuation)BaseDescriptorHelper
					.createNewById(rix_attenuation_id, "ncsa.maeviz.hazard.attenuationTypes");
		} catch (UnknownExtensionException e) {
		    logger.error("Error creating attenuation object with id "+rix_attenuation_id, e);
		}
	}
	
	/**
	 * Pushes the current source site and rupture parameters into each model on every computation,
	 * so setter changes take effect on the next query; the fallback model receives only the source
	 * site.
	 */
	private void createAnalysisParameters(){
		for(StandardAttenuation attenuation : attenuations){
			attenuation.setSourceSite(sourceSite);
			attenuation.setRuptureParameters(ruptureParameters);
		}	
		if(rix_attenuation != null){
			rix_attenuation.setSourceSite(sourceSite);
		}
	}
	
	/**
	 * Builds a named parameter for String, Double, Boolean or Integer values; any other type,
	 * including null, yields null.
	 */
	protected AttributeParameter createAttributeParameter(Object initial, String name){
		AttributeParameter param = null;
		if(initial instanceof String){
			param = new AttributeParameter((String)initial);
			param.setName(name);
		}else{
			if(initial instanceof Double){
				param = new AttributeParameter(((Double)initial).doubleValue());
				param.setName(name);
			}
			else{ 
				if(initial instanceof Boolean){
					param = new AttributeParameter((Boolean)initial);
					param.setName(name);
				}else{
					if(initial instanceof Integer){
						param = new AttributeParameter(((Integer)initial).intValue());
						param.setName(name);
					}
				}
			}
		}  
		return param;
	}
	

	public double getStandardDeviationValueAtPoint(Site source, String valueType) throws UnsupportedHazardException{

		// Writes the depth into the caller's Site object, so the site passed in is changed.
		if(soilDepthRaster != null) 
            source.setDepth(findSiteDepth(source));
        
		double aleatoric_std_dev = 0;
		double epistemic_std_dev = 0;
		double spectral_accel = 0;
		
		//first get spectral acceleration
		//store our site class and change to firm soil for std deviation calculations
		int old_site_class = siteClass;
		// The mean passed to the epistemic term is computed for site class B. The old class is
		// restored when the method returns or throws.
		this.setSiteClass("B");
		try {
		// Uses the two-argument overload, so the instance spectrum method applies and site factors
		// are included.
		spectral_accel = getValueAtPoint(source, valueType);
		
		int i = 0;
        HazardMotionResult hazardResult;
        HazardMotionResult epistemic;
		for(StandardAttenuation attenuation : attenuations){
			try {
				hazardResult = attenuation.getAleatoricStdDevClosestMatch(valueType, source);
				epistemic = attenuation.getEpistemicVarianceClosestMatch(spectral_accel, valueType, source);
				// Accumulates the weighted aleatoric variance. Example: weights 0.6 and 0.4 with
				// sigmas 0.5 and 0.7 give 0.6*0.25 + 0.4*0.49 = 0.346; the weighted epistemic
				// variances are added to this before the square root.
				aleatoric_std_dev += (attenuation_weights[i]*Math.pow(hazardResult.hazardValue, 2));
				epistemic_std_dev += (epistemic.hazardValue * attenuation_weights[i]);
			} catch (UnsupportedHazardException e) {
				// Unsupported hazard types go back to the caller. Any other failure is logged and
				// that model adds nothing, while i still advances below so the later weights stay
				// matched.
				throw e;
			} catch (Exception e) {
			    logger.error("Error executing attenuation "+ attenuation.getClass(), e);
			}		
			++i;
		}	
		
		/**
		 * total std deviation is the square root of the epistemic variance
		 * and the aleatoric variance added together
		 */
		return Math.sqrt(Math.pow(Math.sqrt(aleatoric_std_dev), 2)+epistemic_std_dev);
		} finally {
		//reset site class
		this.setSiteClass(HazardUtil.getSiteClass(old_site_class));
		}
	}
	
	/**
	 * Assumes g units when calculating spectrums
	 * 
	 * 
	 */
	public double getValueAtPoint(Site source, String valueType, double spectrumPeriod, int spectrumTypeId) throws UnsupportedHazardException {
	    // Delegates with "g" as the target units.
	    return getValueAtPoint(source, valueType, spectrumPeriod, spectrumTypeId, "g");
	}
	
	public double getValueAtPoint(Site source, String valueType) throws UnsupportedHazardException {
		// valueType is passed through unchanged; for example, "0.3 sec Sa" is reduced to "0.3"
		// inside getGroundMotionAtPoint.
		return getGroundMotionAtPoint(source, valueType, SpectrumMethods.SPECTRUM_DEFAULT, true).hazardValue;
	}
	
	/**
	 * returns the hazard value of the given type at the site,
	 * converted to the target units where needed
	 */
	public double getValueAtPoint(Site source, String valueType, double period, int spectrumTypeId, String targetUnits) throws UnsupportedHazardException {
	    double result;
	    HazardMotionResult storedHazard;
		// The period becomes the type string, so 0.3 becomes "0.3". The value comes back as the
		// models produce it.
		if("SA".equalsIgnoreCase(valueType)){
			return getGroundMotionAtPoint(source, Double.toString(period), spectrumTypeId, true).hazardValue;
		}else if("SD".equalsIgnoreCase(valueType)){
		    storedHazard = getGroundMotionAtPoint(source, Double.toString(period), spectrumTypeId, true);
            result = storedHazard.hazardValue;
            // Uses the period the models actually matched, which can differ from the requested one
            // under closest-match lookup.
            double sourcePeriod = HazardUtil.getPeriod(storedHazard.period);
			
			// calculate displacement from acceleration
			lastConversion = "SD from SA";
			return HazardUtil.convertHazard(result, storedHazard.units, sourcePeriod, "SA", targetUnits, "SD");

		}else{
			// Tries PGV directly first. If the models cannot produce it, PGV is derived from 1.0 s
			// SA instead, and lastConversion records that so callers can report it.
			if("PGV".equalsIgnoreCase(valueType)) {
				 try {
					 storedHazard = getGroundMotionAtPoint(source, valueType, spectrumTypeId, true);
		                result = storedHazard.hazardValue;
		                double sourcePeriod = HazardUtil.getPeriod(storedHazard.period);
		                 return HazardUtil.convertHazard(result, storedHazard.units, sourcePeriod, "PGV", targetUnits, "PGV");
			        }catch (UnsupportedHazardException e){
			        	lastConversion = "PGV from 1.0 Sec Sa";
			        	storedHazard = getGroundMotionAtPoint(source, "1.0", spectrumTypeId, true);
		                result = storedHazard.hazardValue;
		                double sourcePeriod = HazardUtil.getPeriod(storedHazard.period);
		                 return HazardUtil.convertHazard(result, storedHazard.units, sourcePeriod, "SA", targetUnits, "PGV");
			        }
			}
		}
		/**
		 * it's already in the right units, just return the value
		 */
		return getGroundMotionAtPoint(source, valueType, spectrumTypeId, true).hazardValue;
	}
	
	/**
	 * Set only by the SD branch and the PGV fallback; only getAndClearLastConversion resets it, so
	 * a value can carry over from an earlier query.
	 */
	private String lastConversion = null;
	
	private HazardMotionResult getGroundMotionAtPoint(Site source, String valueType, int spectrumTypeId, boolean applyHazardFactors) throws UnsupportedHazardException {
		/*
		 * create the site factors on first use
		 */
		
		if(hazardSiteFactors == null){
			try {
			    // siteFactorParameters must be set before the first query; a null method id
			    // selects NEHRP.
			    String siteFactorId = siteFactorParameters.getSiteFactorMethod();
			    if(siteFactorId == null){
			        siteFactorId = "NEHRP";
			    }
				hazardSiteFactors = (HazardSiteFactor)BaseDescriptorHelper.createNew(siteFactorId,"ncsa.maeviz.hazard.siteFactorTypes");
				hazardSiteFactors.setSiteFactorParameters(siteFactorParameters);
				// Deepsoil factors also receive the soil depth raster and soil geology that are
				// current at creation time; later setter calls do not reach this object.
				if(hazardSiteFactors instanceof DeepsoilSiteFactors){
					((DeepsoilSiteFactors)hazardSiteFactors).setSoilDepthRaster(soilDepthRaster);
					((DeepsoilSiteFactors)hazardSiteFactors).setSoilGeologyDataset(soilGeology);
				}
				boolean toroSilvaSiteFactor = hazardSiteFactors instanceof ToroSilvaSiteFactors;
				
				// When either coefficient table is missing, Toro-Silva and Deepsoil factors are
				// replaced by a new NEHRPSiteFactors object.
				if(shortPeriodSiteFactors != null && longPeriodSiteFactors != null){
					hazardSiteFactors.setShortPeriodSiteFactors(shortPeriodSiteFactors);
					hazardSiteFactors.setLongPeriodSiteFactors(longPeriodSiteFactors);
				}else{
					if(toroSilvaSiteFactor | hazardSiteFactors instanceof DeepsoilSiteFactors){
						hazardSiteFactors = new NEHRPSiteFactors();
						logger.warn("No site factor coefficients were set, so MAEviz is defaulting to NEHRP site factors.");
					}
				}
			} catch (UnknownExtensionException e) {
			    // hazardSiteFactors stays null here, so creation is tried again on the next query.
			    e.printStackTrace();
			}
		}
		
		// Trace: "0.3 sec Sa" becomes "0.3 Sa" here and "0.3" after the second replace below;
		// "PGA" is left unchanged.
		String groundMotionType = valueType.replaceFirst(" sec", "");
		
		if(spectrumTypeId == SpectrumMethods.SPECTRUM_DEFAULT){
			spectrumTypeId = this.spectrumMethod;
		}
		
		// Only when some model cannot output the type exactly: an unsupported spectrum is logged
		// and falls through to closest match, while a supported actual spectrum is computed by
		// spectrumValue.
		if(!supportsExactGroundMotion(groundMotionType)){
			if(!supportsHazardSpectrum(groundMotionType, spectrumTypeId)){
				logger.error(groundMotionType+" with spectrum "+spectrumTypeId+ "not supported...using closest match");
			}else{
				if(SpectrumMethods.isActualSpectrum(spectrumTypeId)){
					return new HazardMotionResult(spectrumValue(source, groundMotionType, spectrumTypeId), groundMotionType);
				}
			}
		}
		
		groundMotionType = groundMotionType.replaceFirst(" Sa", "");
		double hazardValue = 0;
        HazardMotionResult storedHazard;
		// A site whose X coordinate is NaN gets 0 without running any model.
		if(Double.isNaN(source.getLocation().getX())) {
		    return new HazardMotionResult(hazardValue, groundMotionType);
		}
		
		double log_mean = 0;

		createAnalysisParameters();
		int i = 0;
        StandardAttenuation attenuation;
        double spec_amp_factor = 1;
        double recordedPGA;
        // Starts as the requested type and is replaced by each successful model's matched period,
        // so the last model to succeed decides the reported period.
        String resultPeriod = groundMotionType;
		
		if(!isInsideEmbayment(source.getLocation())){
			
			if(elevationSlopeDataset!= null){
				spec_amp_factor = getTopographicAmplificationFactor(source);
			}
			
			if(siteClassMap != null){
				try{
					// If reading the map fails, the previous siteClass is kept.
					siteClass = HazardUtil.findSiteClass(siteClassMap.getFeatures(), source.getLocation());
				}catch(IOException ioe){
				}
			}
			
			if(soilGeology!=null){
				// Writes Vs30 into the caller's Site before the models read it.
				source.setVs_30(findShearVelocity(source));
			}
			
			if(soilDepthRaster != null){
				source.setDepth(findSiteDepth(source));
			}
			
			// weighted mean of the log hazard values of all attenuations
			for(i = 0; i < attenuations.length; ++i){
				attenuation = attenuations[i];
				try {
					storedHazard = attenuation.getValueClosestMatch(groundMotionType, source);
					// Weighted log mean. Example: weights 0.5 and 0.5 with values 0.2 and 0.8 give
					// 0.5*(-1.609) + 0.5*(-0.223) = -0.916, and exp gives 0.4.
					log_mean += Math.log(storedHazard.hazardValue)*attenuation_weights[i];
					resultPeriod = storedHazard.period;
				} catch (UnsupportedHazardException e) {
					throw e;
				} catch (Exception e) {
				    logger.error("Error executing attenuation "+ attenuation.getClass(), e);
				}
			}
			
			hazardValue = Math.exp(log_mean);
			if(applyHazardFactors){
				// Site amplification is skipped when the soil geology carries a VS column or when
				// the first model is FernandezRix2005.
				if(!isHazardAdjusted() && !(attenuations[0] instanceof FernandezRix2005)) {
					if(hazardSiteFactors instanceof ToroSilvaSiteFactors) {
						// Recurses with applyHazardFactors false to get the unamplified PGA at the
						// same site; the false flag prevents further recursion. The result is
						// divided by 1.52 before the amplification lookup.
						recordedPGA = getGroundMotionAtPoint(source, "PGA", spectrumTypeId, false).hazardValue;
						recordedPGA = recordedPGA/1.52;
						hazardValue = hazardValue * hazardSiteFactors.getSiteAmplification(source, recordedPGA, siteClass, resultPeriod);
					}else{
						// Other site factor methods use the mean hazard value itself as the input
						// level.
						hazardValue = hazardValue * hazardSiteFactors.getSiteAmplification(source, hazardValue, siteClass,resultPeriod);
					}
				}
				// Applied even when site amplification was skipped; it is 1 when no elevation
				// dataset is set.
				hazardValue = hazardValue * spec_amp_factor;
			}
		}else{
			// Inside the embayment only the fallback model runs: no weighted mean and no site or
			// topographic factors.
			hazardValue = getEmbaymentHazard(source, groundMotionType);
		}

		return new HazardMotionResult(hazardValue, resultPeriod);
	}
	
	private double findSiteDepth(Site site) {
        // Reads the soil depth raster at the site, giving 0 outside the raster's coverage.
        return findRasterPoint(site);
    }
	
	/**
	 * True only when ruptureParameters has soil geology whose first feature has a "VS" column;
	 * missing, unreadable or empty data gives false. This is read again on every query.
	 */
	private boolean isHazardAdjusted(){
		boolean isHazardAdjusted = false;
		if(ruptureParameters.getSoilGeology() == null){
			return isHazardAdjusted;
		}
		
		FeatureIterator iterator = null;
		Feature source = null;
		int columnIndex = -1;
		FeatureCollection collection = null;
		
		try {
			collection = ruptureParameters.getSoilGeology().getFeatures();
		} catch (IOException e) {
			return isHazardAdjusted;
		}
		
		iterator  = collection.features();
		try {
			if(!iterator.hasNext()){
				return isHazardAdjusted;
			}
			source = iterator.next();
		} finally {
			collection.close(iterator);
		}
		
		columnIndex = FeatureUtils.findColumn(source, "VS");
		
		if(columnIndex!=-1){
			isHazardAdjusted = true;
		}
		
		return isHazardAdjusted;
	}
	
	/**
	 * this method gives us the spectral value for spectrum types that are not given in 
	 * this version of the data.
	 */
	private double spectrumValue(Site source, String groundMotionType, int spectrumTypeId){
		// Gets the pair of hazard types that make up the spectrum. Both are computed with best-fit
		// and site factors, and the result is the smaller of v1 and v2 divided by the period.
		// Example: v1 0.9, v2 0.6 and period 2.0 give min(0.9, 0.3) = 0.3. Either failure returns
		// 0.
		String [] types = SpectrumMethods.spectrumHazards(spectrumTypeId);
		double v1 = 0, v2 = 0;
		
		try {
			v1 = getGroundMotionAtPoint(source,types[0], SpectrumMethods.SPECTRUM_BEST_FIT, true).hazardValue;
			v2 = getGroundMotionAtPoint(source, types[1], SpectrumMethods.SPECTRUM_BEST_FIT, true).hazardValue;
		} catch (UnsupportedHazardException e) {
		    logger.error(
		            "Could not get the period spectrum hazard for "+groundMotionType+", spectrum: "+spectrumTypeId);
		    return 0.0;
		}
		
		return Math.min(v1,v2/HazardUtil.getPeriod(groundMotionType));
	}

	
	
	/**
	 * tells us whether it's necessary to use the spectrumValue method or not
	 */
	
	public boolean supportsHazardSpectrum(String groundMotionType, int spectrumTypeId){
		// Best-fit and default are always accepted. Otherwise, each model that cannot output the
		// type directly must output both spectrum component types; with no models the answer is
		// true.
		if(spectrumTypeId == SpectrumMethods.SPECTRUM_BEST_FIT || spectrumTypeId == SpectrumMethods.SPECTRUM_DEFAULT){
			return true;
		}else{
			groundMotionType = groundMotionType.replaceFirst(" sec", "");
			for(StandardAttenuation attenuation : attenuations){
				if(!attenuation.canOutput(groundMotionType)){
					String [] types = SpectrumMethods.spectrumHazards(spectrumTypeId);
					if(! (attenuation.canOutput(types[0]) && attenuation.canOutput(types[1]))) {
						return false;
					}
				}
			}
		}
		return true;
	}
	/**
	 * checks to see whether the requested ground motion hazard type is supported by all attenuations 
	 * or not
	 * @param groundMotionType
	 * @return
	 */
	private boolean supportsExactGroundMotion(String groundMotionType) {
		// Returns true when there are no models.
		for(StandardAttenuation attenuation : attenuations) {
			if(!attenuation.canOutput(groundMotionType)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * here we want to run whatever value we get through
	 * the Rix and Fernandez 2005 attenuation
	 * 
	 * @param source
	 * @param groundMotionType
	 * @return
	 */
	private double getEmbaymentHazard(Site source, String groundMotionType) {
		double spectral_accel = 0;
		
		try {
			 // Any exception, including one caused by a fallback model that was never created, is
			 // logged, and 0 is returned.
			 spectral_accel = rix_attenuation.getValueClosestMatch(groundMotionType, source).hazardValue;
		} catch (Exception e) {
			logger.error("Error excecuting Rix and Fernandez attenuation", e);
		} 
		return spectral_accel;
	}
		
	/**
	 * returns a factor to amplify the predicted hazard value based upon topography
	 * @param source
	 * @return
	 */
	private double getTopographicAmplificationFactor(Site source){
		// Stays {0, 0} when the feature read fails, which gives a factor of 1.0.
		double[] result = new double[]{0.0,0.0};
		
		try {
			if(elevationSlopeDataset instanceof FeatureDataset){
				result = findSlopeAndHillHeightFromFeature(source);
			}else{
				result = findSlopeAndHillHeightFromRaster(source);
			}
		} catch (IOException ioe){
		}
		
		double slope = result[0];
		double hillHeight = result[1];
		// Hills lower than 30 get no amplification whatever the slope. Example: slope 20 with
		// height 45 gives 1.2, while slope 10 with height 100 gives 1.0.
		if(hillHeight < 30) return 1.0;
		
		// TODO: make this a configurable amplification...right now it's on by itself or not.
		if(slope >= 30) return 1.2;
		if(slope >= 15 && slope < 30) return 1.2;
		
		return 1.0;
	}
	
	
	/*
	 * slope is the 1st entry in these arrays, hill height the 2nd
	 */
	
	
	private double[] findSlopeAndHillHeightFromFeature(Site source) throws IOException{
		double slope = 0.0, height = 0.0;
		
		Feature match = null;
		// The first feature whose polygon contains the site wins. Attribute 0 is taken as the
		// geometry, and anything that is not a Polygon is cast to MultiPolygon.
		FeatureCollection collection = ((FeatureDataset)elevationSlopeDataset).getFeatures();
		FeatureIterator iterator = collection.features();
		Feature f = null;
		boolean contains = false;
		
		try{
			while(iterator.hasNext() && !contains){
				f = iterator.next();
				Object obj = f.getAttribute(0);
				if(obj instanceof Polygon ){
					Polygon p = (Polygon)obj;
					contains = p.contains(source.getLocation());
					if(contains)
						match=f;
	
				}else{
					MultiPolygon multi = (MultiPolygon)obj;
					for(int pNum = 0; pNum < multi.getNumGeometries(); pNum++){
						Polygon p = (Polygon)multi.getGeometryN(pNum);
						contains = p.contains(source.getLocation());
						if(contains){
							match = f;
							// Setting pNum to the count ends the inner loop, and contains being
							// true ends the outer one.
							pNum = multi.getNumGeometries();
						}
					}
				}
			}
		}finally{
			collection.close(iterator);
		}
		
		if(match != null){
			// A missing Slope or H column leaves that value at 0.
			int slopeColumn = FeatureUtils.findColumn(match,"Slope");
			int heightColumn = FeatureUtils.findColumn(match,"H");
			
			if(slopeColumn != -1)
				slope = Double.parseDouble(match.getAttribute(slopeColumn).toString());
			
			if(heightColumn != -1)
				height = Double.parseDouble(match.getAttribute(heightColumn).toString());
		}
		
		return new double[]{slope,height};
	}
	
	private double[] findSlopeAndHillHeightFromRaster(Site source){
		double slope = 0.0;
		double height = 0.0;
		try{
			// Loads the raster pixels once; later calls reuse the cached data.
			if(raster == null){
				GridCoverage2D coverage = ((RasterDataset)elevationSlopeDataset).getGridCoverage();
				raster = coverage.getRenderedImage().getData();
			}
			// getting the slope of the hill...
			slope = RasterUtils.findRasterPoint(source.getLocation(), (RasterDataset)elevationSlopeDataset);
    		
    		// finding the height of the hill
    		height = RasterUtils.findHillHeight(source.getLocation(), raster, slope, (RasterDataset)elevationSlopeDataset);
		}catch(PointOutsideCoverageException e){
		}
		
		return new double[]{slope, height};
	}
	
	private boolean isInsideEmbayment(final Point source){ 
	    // Checks run in order: no dataset or the flag off gives false. If the first model reports
	    // it is always embayment, the answer is true with no geometry test, which needs at least
	    // one model. Otherwise the site is tested against the border polygons.
	    if(embaymentDataset == null){    
	        return false;
	    }
	    
	    if(!useEmbaymentDefault){
            return false;
        }
	    
        if(attenuations[0].isAlwaysEmbayment()){
            return true;
        }
        
        FeatureIterator iterator = null;
        Feature f = null;
        FeatureCollection collection = null;
        
        try {
            collection = embaymentDataset.getFeatures();
        } catch (IOException e) {
            logger.error("Error locating the embayment dataset");
            return false;
        }
        
        iterator  = collection.features();
        Feature match = null;
        boolean contains = false;
            
        try{   
	        while(iterator.hasNext() && !contains){
	            f = iterator.next();
	            Object obj = f.getAttribute(0);
	            // Features whose geometry is neither MultiPolygon nor Polygon are skipped.
	            if(obj instanceof MultiPolygon){
		            MultiPolygon g = (MultiPolygon)f.getAttribute(0);
		            for(int i = 0; i < g.getNumGeometries(); i++){
		            	Polygon p = (Polygon) g.getGeometryN(i);    
		            	contains = p.contains(source);
		                if(contains) {
		                    match = f;
		                    i = g.getNumGeometries();
		                }
		            }
	            }else{
	            	if(obj instanceof Polygon){
	            		Polygon p = (Polygon) obj;
	            		contains = p.contains(source);
	            		if(contains)
	            			match = f;
	            	}
	            }
	        }
        }finally{
           collection.close(iterator); 
        }
        
       if(match == null){
           return false;
       }
       
       return true;
	}

	/**
	 * Rebuilds the model and weight arrays and the fallback model at once.
	 */
	public void setAttenuationModels(Map<String, Double> models){
		this.model_weights = models;
		initAttenuationModels();
	}

    public void setSoilGeology(FeatureDataset featureDataset){
		this.soilGeology = featureDataset;
	}

	public void setSiteClassMap(FeatureDataset featureDataset){
		this.siteClassMap = featureDataset;
	}

	public void setSiteClass(String index){
		// Converts the class letter, such as "B", to its index through HazardUtil.
		this.siteClass = HazardUtil.getSiteClass(index);
	}
	
	public void setElevationSlopeMap(Dataset dataset){
		this.elevationSlopeDataset = dataset;
	}
	
	
	

	public Element asElement() {
		// Requires model_weights, sourceSite, ruptureParameters and siteFactorParameters to be set.
		Element result = new DefaultElement(TAG_SELF);
		// Written as a param element so readIntProperty can read it back.
		addIntProperty(result, SPECTRUM_METHOD, spectrumMethod);
		result.addAttribute(USE_STD_DEV, Boolean.toString(useStandardDeviation));
		result.addAttribute(USE_DEFAULT_EMBAYMENT, Boolean.toString(useEmbaymentDefault));
		DatasetUtils.addDatasetProperty(result, SOIL_DEPTH_RASTER, soilDepthRaster);
		
		DatasetUtils.addDatasetProperty(result, SOIL_GEOLOGY, soilGeology);
		DatasetUtils.addDatasetProperty(result, SITE_CLASSMAP, siteClassMap);
		DatasetUtils.addDatasetProperty(result, ELEVATION_SLOPE, elevationSlopeDataset);
		
		DatasetUtils.addDatasetProperty(result, SHORT_PERIOD_SITE_FACTOR_DATASET, shortPeriodSiteFactors);
		DatasetUtils.addDatasetProperty(result, LONG_PERIOD_SITE_FACTOR_DATASET, longPeriodSiteFactors);
		
		Element models = result.addElement(ELEM_ATTENUATION_MODELS);
		String model;
		Double weight;
		Element model_element;
		// Model elements follow the map's iteration order.
		for(String key : model_weights.keySet()){
			weight = model_weights.get(key);
			model_element = models.addElement(ELEM_MODEL);
			model = key;
			model_element.addAttribute(ATTR_MODEL_ID, model);
			model_element.addAttribute(ATTR_MODEL_WEIGHT, weight.toString());
		}
	
		result.addElement(SOURCE_SITE).add(sourceSite.asElement());
		// Because the nested parameters element is always written, reading it back never uses the
		// flat rupture params or the fault-type map.
		result.addElement(EARTHQUAKE_PARAMETERS).add(ruptureParameters.asElement());
		
		if(liquefaction != null)
	        result.addElement(TAG_LIQUEFACTION).add(liquefaction.asElement());
		
		result.addElement(EARTHQUAKE_SITE_PARAMETERS).add(siteFactorParameters.asElement());
		
		return result;
	}

	
	
	/**
	 * Uses the same param/param-name/param-value shape that readDoubleProperty looks for.
	 */
	private void addIntProperty(Element result, String name, int value) {
        Element p = new DefaultElement(ELEM_PARAM);
        
        p.addAttribute(ATTR_PARAM_NAME, name);
        p.addAttribute(ATTR_PARAM_VALUE, Integer.toString(value));
        
        result.add(p);
    }

    @SuppressWarnings("unchecked")
	public void initializeFromElement(Element e) {
    	/*
    	 * init fault parameters
    	 */
    	double rakeAngle 	= readDoubleProperty(e, RAKE_ANGLE);
    	// Missing or unparseable params read as 0.
    	double azimuthAngle = readDoubleProperty(e, AZIMUTH_ANGLE);
    	double depthz25 	= readDoubleProperty(e, DEPTH_Z25);
    	double dipAngle 	= readDoubleProperty(e, DIP_ANGLE);
    	double focalDepth 	= readDoubleProperty(e, FOCAL_DEPTH);
    	double longitude 	= readDoubleProperty(e, LONGITUDE);
    	double latitude 	= readDoubleProperty(e, LATITUDE);
    	double magnitude 	= readDoubleProperty(e, MAGNITUDE);
    	double zTor 		= readDoubleProperty(e, Z_TOR);
    	
    	
    	// Rounded, so a stored "2.6" becomes 3.
    	this.spectrumMethod = readIntProperty(e, SPECTRUM_METHOD);
		// These flags are changed only when their attribute is present; otherwise the current
		// values stay.
		String useStdDev = e.attributeValue(USE_STD_DEV);
		if(useStdDev != null)
			this.useStandardDeviation = Boolean.parseBoolean(useStdDev);
		
		String useDefaultEmbayment = e.attributeValue(USE_DEFAULT_EMBAYMENT);
		if(useDefaultEmbayment != null)
			this.useEmbaymentDefault = Boolean.parseBoolean(useDefaultEmbayment);
		
		// The casts require each stored dataset to have the matching type.
		soilDepthRaster = (RasterDataset) DatasetUtils.readDatasetProperty(e, SOIL_DEPTH_RASTER);
        soilGeology = (FeatureDataset) DatasetUtils.readDatasetProperty(e, SOIL_GEOLOGY);
        siteClassMap = (FeatureDataset) DatasetUtils.readDatasetProperty(e, SITE_CLASSMAP);
        elevationSlopeDataset = DatasetUtils.readDatasetProperty(e, ELEVATION_SLOPE);
        
        shortPeriodSiteFactors = (TableDataset) DatasetUtils.readDatasetProperty(e, SHORT_PERIOD_SITE_FACTOR_DATASET);
        longPeriodSiteFactors = (TableDataset) DatasetUtils.readDatasetProperty(e, LONG_PERIOD_SITE_FACTOR_DATASET);
        
        Element model_element;
        // Replaces the weight map. The attenuation-models element must exist; a weight that does
        // not parse skips its model, and a repeated model id keeps the last weight.
        model_weights = new HashMap<String, Double>(); 
		Element models = e.element(ELEM_ATTENUATION_MODELS);
		
		for(Element child : (List<Element>)models.elements(ELEM_MODEL)){
			model_element = child;
			String model = model_element.attributeValue(ATTR_MODEL_ID);
			String weight = model_element.attributeValue(ATTR_MODEL_WEIGHT);
			try{
				Double value = Double.parseDouble(weight); 
				model_weights.put(model, value);			
			}catch(NumberFormatException ne){
				logger.error("Could not parse the weight of model "+model+":"+weight);
			}
		}
		
		// Read every time, but used only in the fallback branch without nested earthquake
		// parameters.
		Element faultTypeMap = e.element(ELEM_FAULT_TYPE_MAP);
		Element child;
		Map<String, String> fault_type_map = new HashMap<String, String>();
		
		if(faultTypeMap != null) {
    		for(Object obj : faultTypeMap.elements(ELEM_MODEL)){
    			child = (Element)obj;
    			fault_type_map.put(child.attributeValue(ATTR_MODEL_ID), 
    					child.attributeValue(ATTR_MODEL_MECHANISM));
    		}
		}
    	
		sourceSite = new Site();
		if(e.element(SOURCE_SITE) != null){
			Element r = e.element(SOURCE_SITE);
			// The nested site is read from its site-parameters child.
			sourceSite.initializeFromElement(r.element("site-parameters"));
		}else{
		    // this only runs if the source site tag isn't present in the element
			sourceSite.setDepth(focalDepth);
            GeometryFactory factory1 = 
                new GeometryFactory();
            // x is longitude and y is latitude.
            Point point = factory1.createPoint(new Coordinate(longitude, latitude));
			sourceSite.setLocation(point);
		}
		
		ruptureParameters = new EqParameters();
		if(e.element(EARTHQUAKE_PARAMETERS) != null){
			Element r = e.element(EARTHQUAKE_PARAMETERS);
			ruptureParameters.initializeFromElement(r.element("rupture-parameters"));
		}else{
		    // this section only runs if the element has no earthquake parameters tag
            ruptureParameters.setMagnitude(magnitude);
            
            ruptureParameters.setCoseismicRuptureDepth(zTor);
            ruptureParameters.setDipAngle(dipAngle);
            ruptureParameters.setAzimuthAngle(azimuthAngle);
            ruptureParameters.setRakeAngle(rakeAngle);
            ruptureParameters.setDepth2p5KmPerSecShearWaveVelocity(depthz25);
            ruptureParameters.setFaultTypeMap(fault_type_map);
		}
		
		// Set in both branches, so isHazardAdjusted sees the soil geology read just above.
		ruptureParameters.setSoilGeology(soilGeology);
		
		Element liq = e.element(TAG_LIQUEFACTION);
        if(liq != null){
            liquefaction = initializeLiquefaction(liq);
        }
		
		// With no site-parameters element, an empty parameter object is kept, and its method id
		// then selects the site factor type on first use.
		siteFactorParameters = new EqSiteFactorParameters();
		if(e.element(EARTHQUAKE_SITE_PARAMETERS) != null){
			Element r = e.element(EARTHQUAKE_SITE_PARAMETERS);
			siteFactorParameters.initializeFromElement(r.element("sitefactor-parameters"));
		}
		
		// Runs last because it reads the model_weights built above.
		initAttenuationModels();
	}

    /**
     * Only the first child element is used, and its element name is the liquefaction extension id.
     * No children, or an unknown id, gives null.
     */
    private Liquefaction initializeLiquefaction(Element liq) {
        List l = liq.elements();
        Liquefaction result = null;
        
        if(l.size() > 0){
            liq = (Element)l.get(0);
            try{
                result = (Liquefaction)
                    BaseDescriptorHelper.createNew(liq.getName(), "ncsa.maeviz.hazard.liquefaction");
                result.initializeFromElement(liq);
                result.setScenarioEarthquake(this);
            }catch(UnknownExtensionException e){
                logger.error("Could not initialize liquefaction", e);
                return null;
            }
        }
        
        return result;
    }
    
    @SuppressWarnings("unchecked")
	private double readDoubleProperty(Element e, String name){
    	if(name == null) return 0;
		for(Object obj : e.elements(ELEM_PARAM)){
			Element p = (Element)obj;
			
			if(name.equals(p.attributeValue(ATTR_PARAM_NAME))){
				String d = p.attributeValue(ATTR_PARAM_VALUE);
				try{
					return Double.parseDouble(d);
				}catch(NumberFormatException e1){
					
				}
				return 0.0;
			}
		}
		return 0.0;
	}

    private int readIntProperty(Element e, String name) {
        // Example: "2.4" gives 2 and "2.5" gives 3.
        return (int) Math.round(readDoubleProperty(e, name));
    }

	private double findShearVelocity(Site site){
		FeatureIterator iterator = null;
		Feature source = null;
		int columnIndex = -1;
		// Default Vs30, kept when no polygon contains the site or when the matching feature has no
		// "VS" column.
		double vs30 = 760;
		FeatureCollection collection = null;
		
		if(soilGeology == null){
			return vs30;
		}
		
		try {
			collection = soilGeology.getFeatures();
		} catch (IOException e) {
		}
		
		iterator  = collection.features();
		
		Feature match = null;
		boolean contains = false;
		Point searchTarget = site.getLocation();
		
		
		
		try{
			// Stops at the first containing polygon; features that are neither Polygon nor
			// MultiPolygon are skipped.
			while(iterator.hasNext() && !contains){
				source = iterator.next();
	            Object obj = source.getAttribute(0);
	            if(obj instanceof Polygon ){
	                contains = ((Polygon)obj).contains(searchTarget);
	                if(contains){
	                    match=source;
	                }
	            }else if(obj instanceof MultiPolygon){
	                MultiPolygon multi = (MultiPolygon)obj;
	                for(int pNum = 0; pNum < multi.getNumGeometries(); pNum++){
	                    Polygon p = (Polygon)multi.getGeometryN(pNum);
	                    contains = p.contains(searchTarget);
	                    if(contains){
	                        match = source;
	                        pNum = multi.getNumGeometries();
	                    }
	                }
	            }
			}
		}finally{
			collection.close(iterator);
		}
		
		if(match != null){
			columnIndex = FeatureUtils.findColumn(match, "VS");
			if(columnIndex != -1){
				String vs30String = match.getAttribute(columnIndex).toString();
				vs30 = Double.parseDouble(vs30String);
			}
		}
		
		return vs30;
	}
	
	
	/**
	 * reads the soil depth raster at the site location, 0 if the site is outside the raster
	 * @param site
	 * @return
	 */
	
	private double findRasterPoint(final Site site){
        double depth25 = 0;
        try{
	        // soilDepthRaster must be non-null; both callers check this first.
	        depth25 = RasterUtils.findRasterPoint(site.getLocation(),soilDepthRaster.getGridCoverage());
        }catch(PointOutsideCoverageException e){
        }
        return depth25;
	}	
	
	public boolean isUseEmbaymentDefault() {
		return useEmbaymentDefault;
	}

	public void setUseEmbaymentDefault(boolean useEmbaymentDefault) {
		// Takes effect on the next isInsideEmbayment check.
		this.useEmbaymentDefault = useEmbaymentDefault;
	}
	
	public void setUseStandardDeviation(boolean usestddev){
		this.useStandardDeviation = usestddev;
	}

	public void setSpectrumMethod(int spectrumMethod){
		// Used for requests that pass SPECTRUM_DEFAULT.
		this.spectrumMethod = spectrumMethod;
	}
	
	public int getSpectrumMethod(){
		return this.spectrumMethod;
	}
	
	public int getSiteClass() {
		return siteClass;
	}

	public boolean isUseStandardDeviation() {
	    return useStandardDeviation;
	}

	public Site getSourceSite() {
		return sourceSite;
	}

	public void setSourceSite(Site sourceSite) {
		// Reaches the models on the next query through createAnalysisParameters.
		this.sourceSite = sourceSite;
	}

	public EqParameters getRuptureParameters() {
		return ruptureParameters;
	}

	public void setRuptureParameters(EqParameters ruptureParameters) {
		// Pushed to the models on the next query. isHazardAdjusted reads this object's soil
		// geology.
		this.ruptureParameters = ruptureParameters;
	}

    public void setLiquefaction(Liquefaction liquefaction) {
        // The argument must be non-null; it gets a back-reference to this earthquake before it is
        // stored.
        liquefaction.setScenarioEarthquake(this);
        this.liquefaction = liquefaction;
    }

    public String getAndClearLastConversion() {
        // Returns the conversion note and resets it, so a second call returns null until another
        // conversion happens.
        String result = lastConversion;
        lastConversion = null;
        return result;
    }

    public TableDataset getShortPeriodSiteFactors() {
        return shortPeriodSiteFactors;
    }

    public void setShortPeriodSiteFactors(TableDataset shortPeriodSiteFactors) {
        this.shortPeriodSiteFactors = shortPeriodSiteFactors;
    }

    public TableDataset getLongPeriodSiteFactors() {
        return longPeriodSiteFactors;
    }

    public void setLongPeriodSiteFactors(TableDataset longPeriodSiteFactors) {
        this.longPeriodSiteFactors = longPeriodSiteFactors;
    }

    public RasterDataset getSoilDepthRaster() {
        return soilDepthRaster;
    }

    public void setSoilDepthRaster(RasterDataset soilDepthRaster) {
        this.soilDepthRaster = soilDepthRaster;
    }

    public Liquefaction getLiquefaction() {
        return liquefaction;
    }

    public boolean includesLiquefaction(String liquefactionTypeId) {
       if(liquefaction == null){
           return false;
       }
       
       // A null id matches any configured liquefaction model.
       if(liquefactionTypeId != null){
           if(!liquefactionTypeId.equals(liquefaction.getLiquefactionTypeId())){
               return false;
           }
       }
       
       return true;
    }

    public double[] getProbabilityOfGroundFailure(Point site) {
        if(liquefaction == null){
            // Returns three zeros when no liquefaction model is set.
            return new double[]{0,0,0};
        }
        return liquefaction.getProbabilityOfGroundFailure(site, this);
    }

    public EqSiteFactorParameters getSiteFactorParameters() {
        return siteFactorParameters;
    }

    public void setSiteFactorParameters(EqSiteFactorParameters siteFactorParameters) {
        // Read only when the site factor object is first created, so changes after the first query
        // do not reach it.
        this.siteFactorParameters = siteFactorParameters;
    }
    
}
