/*
 * Builds a ScenarioEarthquake from script-task properties and publishes it in the script
 * environment. Setters fill the fields first. wrappedExecute then copies datasets and flags onto
 * the hazard and places the source site at the longitude/latitude point with the focal depth. It
 * takes attenuation model weights from the event that the AttenuationMgr singleton selects by
 * name, and bundles the rupture values into EqParameters. Site factor parameters come from
 * parameterInputMap through the HazardSiteFactor chosen by soilFactorMethod, and a liquefaction
 * model is attached only when that map names one; the finished object is stored under HAZARD_OBJ.
 */
package ncsa.maeviz.hazard.ogrescript.tasks;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ncsa.analysis.elf.tasks.AnalysisBaseTask;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.maeviz.hazard.EqParameters;
import ncsa.maeviz.hazard.EqSiteFactorParameters;
import ncsa.maeviz.hazard.ScenarioEarthquake;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.types.AttenuationEventInfo;
import ncsa.maeviz.hazard.types.AttenuationMgr;
import ncsa.maeviz.hazard.types.HazardSiteFactor;
import ncsa.maeviz.hazard.types.Liquefaction;
import ncsa.maeviz.hazard.types.SpectrumMethods;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class DefineHazard extends AnalysisBaseTask {
	
	/**
	 * Built from the runtime class, so a subclass instance logs under its own class name; here it
	 * records only the failed extension lookups.
	 */
	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Environment key under which wrappedExecute stores the finished ScenarioEarthquake; any task
	 * reading the hazard back must use this same string.
	 */
	public static final String HAZARD_OBJ = "hazard.hazardObj";
	
	private double latitude;
	private double longitude;
	private double magnitude;
	private double focaldepth;
	private double dipangle;
	private double azimuthangle;
	private double rakeangle;
	private double coseismicdepth;
	private double seismogenicdepth;
	private double shearwavedepth;
	private double shearwavedepth10;
	private String faulttype;
	/**
	 * Maps attenuation model name to fault type. When the script leaves it empty, execution
	 * replaces it with a map built from faulttype, and writes that map back to this field, so a
	 * later execution of the same instance keeps it even if the attenuation choice has changed.
	 */
	private Map<?,?> faulttypemap;
	private String defaultSiteClass;
	private Dataset elevationslopemap;
	private FeatureDataset soilgeology;
	private FeatureDataset siteClassMap;
	private TableDataset shortPeriodSiteFactors;
	private TableDataset longPeriodSiteFactors;
	private String attenuation;
	private RasterDataset soilDepthRaster;
	
	private double gridspacing;
	private String displayRaster;
	private double minx;
	private double miny;
	private double maxx;
	private double maxy;
	
	private boolean embaymentattenuation;
	private boolean standarddeviation;
	/**
	 * Holds the numeric id rather than the name, because the setter converts the script's string;
	 * there is no getter for it.
	 */
	private int spectrummethod;
	private String soilFactorMethod;
	/**
	 * Free-form inputs keyed by parameter name: values for the chosen site factor method, plus an
	 * optional "liquefaction-type" entry and whatever settings that liquefaction model reads; the
	 * liquefaction step tolerates null.
	 */
	private Map<String,Object> parameterInputMap;
	/* 
	 * 1. construct the source point in lat/lon
	 * 2. build the scenario earthquake from the task inputs
	 * 3. save hazard to env 
	 */
	
	protected void wrappedExecute(final IProgressMonitor monitor) throws ScriptExecutionException {

		// A fresh hazard on each execution, so only this task's own fields carry state between
		// runs.
		ScenarioEarthquake hazard = new ScenarioEarthquake();

		hazard.setElevationSlopeMap(elevationslopemap);
		hazard.setSiteClassMap(siteClassMap);
		hazard.setSoilGeology(soilgeology);
		hazard.setSiteClass(defaultSiteClass);
		
		hazard.setUseEmbaymentDefault(embaymentattenuation);
		hazard.setUseStandardDeviation(standarddeviation);
		hazard.setSpectrumMethod(spectrummethod);
		hazard.setShortPeriodSiteFactors(shortPeriodSiteFactors); 
		hazard.setLongPeriodSiteFactors(longPeriodSiteFactors);
		hazard.setSoilDepthRaster(soilDepthRaster);

		// Create a geometry factory
		GeometryFactory geometryFactory = new GeometryFactory();

		// Create a coordinate
		Coordinate epicenter = new Coordinate(longitude, latitude);

		// Create a point using the Coordinate
		Point p = geometryFactory.createPoint(epicenter);

		// Create the source site of the earthquake
		Site s = new Site(p, focaldepth);
		hazard.setSourceSite(s);

		// The selected event supplies a map from model name to weight, and its keys also drive
		// buildFaultTypeMap below, so a default fault type map is keyed by the same models.
		AttenuationMgr am = AttenuationMgr.getInstance();
		AttenuationEventInfo event = am.getSelectedEvent(attenuation);
		hazard.setAttenuationModels(event.attenuationWeightValues());

		// Only an empty supplied map triggers the default. Example: models A (0.5) and B (0.5)
		// with faulttype "Normal" give {A=Normal, B=Normal}. A non-empty supplied map is used as
		// is, even if its keys differ from the models.
		if (faulttypemap.size() == 0) {
			faulttypemap = buildFaultTypeMap(faulttype,
					event.attenuationWeightValues());
		}

		// create site factor parameters
		EqSiteFactorParameters eqSiteFactor = new EqSiteFactorParameters();
		// Set before the lookup below, so the holder carries the method name even when that lookup
		// fails.
		eqSiteFactor.setSiteFactorMethod(soilFactorMethod);

		// create rupture parameters
		EqParameters eq = new EqParameters();

		eq.setMagnitude(magnitude);
		eq.setCoseismicRuptureDepth(coseismicdepth);
		eq.setAzimuthAngle(azimuthangle);
		eq.setDipAngle(dipangle);
		eq.setSeismogenicDepth(seismogenicdepth);
		eq.setRakeAngle(rakeangle);
		eq.setDepth2p5KmPerSecShearWaveVelocity(shearwavedepth);
		// Raw cast because the field is declared Map<?,?>; its entries are passed on unchecked.
		eq.setFaultTypeMap((Map) faulttypemap);
		eq.setSoilGeology(soilgeology);
		eq.setShearWaveDepth10(shearwavedepth10);

		hazard.setRuptureParameters(eq);

		// Take the list of parameters from the selected site factor method and
		// fill them with the values that were passed in.
		try {
			// Resolves soilFactorMethod as an id under the siteFactorTypes extension point to
			// obtain that method's parameter list.
			HazardSiteFactor shf = (HazardSiteFactor) BaseDescriptorHelper.createNew(soilFactorMethod, "ncsa.maeviz.hazard.siteFactorTypes");
			eqSiteFactor.addParameters(shf.getParameterList(), parameterInputMap);
		} catch (UnknownExtensionException e) {
			// An unknown method is only logged. The hazard still receives eqSiteFactor with its
			// method name but no added parameters, and execution continues.
			logger.error(e);
		}
		hazard.setSiteFactorParameters(eqSiteFactor);
		
		// Liquefaction is optional. It is added only when parameterInputMap exists and holds a
		// non-empty "liquefaction-type" value, which is read through toString so any value type
		// works.
		String liqType = null;
		if (parameterInputMap != null && parameterInputMap.get("liquefaction-type") != null)
			liqType = parameterInputMap.get("liquefaction-type").toString();
		if (liqType != null && liqType.length() > 0){
			try {
				// The type string is an id under the liquefaction extension point, and the new
				// model reads its own settings from the same parameterInputMap.
				Liquefaction liq = (Liquefaction) BaseDescriptorHelper.createNew(liqType, "ncsa.maeviz.hazard.liquefaction");
				liq.initializeFromParameterMap(parameterInputMap);
				hazard.setLiquefaction(liq);
			} catch (UnknownExtensionException e) {
				// An unknown type is logged and passed to warning(), and the hazard is still
				// published, without liquefaction.
				logger.error("Could not instantiate liquefaction type " + liqType, e);
				warning(Messages.getString("DefineHazard.unknownLiqType") + liqType + Messages.getString("DefineHazard.liqNotIncluded"));
			}
		}

		try {
			// A failure to store the hazard is rethrown as ScriptExecutionException, failing the
			// task; until this call succeeds the hazard exists only in this method.
			environment.addEntry(HAZARD_OBJ, hazard, true, true);
		} catch (EnvironmentAccessException e) {
			throw new ScriptExecutionException(e);
		}
		
	}
	
	/**
	 * Gives every attenuation model the same fault type: one entry per key of attenuationmap, with
	 * the weights ignored. An empty model map yields an empty fault type map.
	 */
	private Map<String,String> buildFaultTypeMap(String faulttypemapping, Map<String,Double> attenuationmap) {
		Map<String,String> map = new HashMap<String, String>();
		for (Iterator<String> it = attenuationmap.keySet().iterator(); it.hasNext(); ) {
			String key = it.next();
			map.put(key, faulttypemapping);
		}
		return map;
	}
	
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getMagnitude() {
		return magnitude;
	}

	public void setMagnitude(double magnitude) {
		this.magnitude = magnitude;
	}

	public double getFocaldepth() {
		return focaldepth;
	}

	public void setFocaldepth(double focaldepth) {
		this.focaldepth = focaldepth;
	}
	
	public double getGridspacing() {
		return gridspacing;
	}

	public void setGridspacing(double gridspacing) {
		this.gridspacing = gridspacing;
	}

	public String getDisplayRaster() {
		return displayRaster;
	}

	public void setDisplayRaster(String displayRaster) {
		this.displayRaster = displayRaster;
	}

	public double getMinx() {
		return minx;
	}

	public void setMinx(double minx) {
		this.minx = minx;
	}

	public double getMiny() {
		return miny;
	}

	public void setMiny(double miny) {
		this.miny = miny;
	}

	public double getMaxx() {
		return maxx;
	}

	public void setMaxx(double maxx) {
		this.maxx = maxx;
	}

	public double getMaxy() {
		return maxy;
	}

	public void setMaxy(double maxy) {
		this.maxy = maxy;
	}


	public double getDipangle() {
		return dipangle;
	}

	public void setDipangle(double dipangle) {
		this.dipangle = dipangle;
	}

	public double getAzimuthangle() {
		return azimuthangle;
	}

	public void setAzimuthangle(double azimuthangle) {
		this.azimuthangle = azimuthangle;
	}

	public double getRakeangle() {
		return rakeangle;
	}

	public void setRakeangle(double rakeangle) {
		this.rakeangle = rakeangle;
	}

	public double getCoseismicdepth() {
		return coseismicdepth;
	}

	public void setCoseismicdepth(double coseismicdepth) {
		this.coseismicdepth = coseismicdepth;
	}

	public double getShearwavedepth() {
		return shearwavedepth;
	}

	public void setShearwavedepth(double shearwavedepth) {
		this.shearwavedepth = shearwavedepth;
	}


	public String getDefaultSiteClass() {
		return defaultSiteClass;
	}

	public void setDefaultSiteClass(String defaultSiteClass) {
		this.defaultSiteClass = defaultSiteClass;
	}

	public Dataset getElevationslopemap() {
		return elevationslopemap;
	}

	public void setElevationslopemap(Dataset elevationslopemap) {
		this.elevationslopemap = elevationslopemap;
	}

	public Dataset getSoilgeology() {
		return soilgeology;
	}

	public void setSoilgeology(FeatureDataset soilgeology) {
		this.soilgeology = soilgeology;
	}

	public Dataset getSiteClassMap() {
		return siteClassMap;
	}

	public void setSiteClassMap(FeatureDataset siteClassMap) {
		this.siteClassMap = siteClassMap;
	}

	public double getSeismogenicdepth() {
		return seismogenicdepth;
	}

	public void setSeismogenicdepth(double seismogenicdepth) {
		this.seismogenicdepth = seismogenicdepth;
	}


	public String getAttenuation() {
		return attenuation;
	}


	public void setAttenuation(String attenuation) {
		this.attenuation = attenuation;
	}


	public String getFaulttype() {
		return faulttype;
	}


	public void setFaulttype(String faulttype) {
		this.faulttype = faulttype;
	}


	public Map<?,?> getFaulttypemap() {
		return faulttypemap;
	}


	public void setFaulttypemap(Map<?,?> faulttypemap) {
		this.faulttypemap = faulttypemap;
	}

	public boolean isDefaultattenuation() {
		return embaymentattenuation;
	}

	public void setEmbaymentattenuation(boolean embaymentattenuation) {
		this.embaymentattenuation = embaymentattenuation;
	}

	public boolean isStandarddeviation() {
		return standarddeviation;
	}

	public void setStandarddeviation(boolean standarddeviation) {
		this.standarddeviation = standarddeviation;
	}

	/**
	 * Takes a spectrum method name but keeps only the id returned by
	 * SpectrumMethods.spectrumNameToId; the name itself is not retained.
	 */
	public void setSpectrummethod(String spectrummethod) {
		this.spectrummethod = SpectrumMethods.spectrumNameToId(spectrummethod);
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

	public String getSoilFactorMethod() {
		return soilFactorMethod;
	}

	public void setSoilFactorMethod(String soilFactorMethod) {
		this.soilFactorMethod = soilFactorMethod;
	}

	public RasterDataset getSoilDepthRaster() {
		return soilDepthRaster;
	}

	public void setSoilDepthRaster(RasterDataset soilDepthRaster) {
		this.soilDepthRaster = soilDepthRaster;
	}

	
	public Map<String,Object> getParameterInputMap() {
		return parameterInputMap;
	}

	public void setParameterInputMap(Map<String,Object> paramMap) {
		this.parameterInputMap = paramMap;
	}

	public double getShearwavedepth10() {
		return shearwavedepth10;
	}

	public void setShearwavedepth10(double shearwavedepth10) {
		this.shearwavedepth10 = shearwavedepth10;
	}

}
