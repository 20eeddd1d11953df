/*
 * Samples a set of hazard rasters at each feature's centroid and records the results in resultMap
 * under fixed field names. handleFeature reads the id attribute, queries the shared HazardSet for
 * hazard values and standard deviations at four spectral periods, and fetches ground-failure
 * probabilities. The rasters must be supplied through setHazard, and the id attribute name through
 * setIdfield, before any feature is handled.
 */
package ncsa.maeviz.hazard.tasks;

import com.vividsolutions.jts.geom.Point;

import java.util.List;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.RasterDataset;
import ncsa.maeviz.hazard.types.HazardSet;
import ncsa.maeviz.hazard.types.SpectrumMethods;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

/** 
 * Computes hazard values, standard deviations and ground failure probabilities
 * at the centroid of each feature.
 */
public class ComputeHazardValuesTask extends SimpleFeatureTask {

	public static final String FIELD_ID = "id";
	public static final String FIELD_LAT = "lat";
	public static final String FIELD_LON = "lon";
	public static final String FIELD_PGA = "pga";
	public static final String FIELD_02SA = "02sa";
	public static final String FIELD_03SA = "03sa";
	public static final String FIELD_1SA = "1sa";
	public static final String FIELD_PGA_STDV = "pga_stdv";
	public static final String FIELD_02SA_STDV = "02sa_stdv";
	public static final String FIELD_03SA_STDV = "03sa_stdv";
	public static final String FIELD_1SA_STDV = "1sa_stdv";
	public static final String FIELD_PROB_GF0 = "prob_gf0";
	public static final String FIELD_PROB_GF1 = "prob_gf1";

	/**
	 * Name of the feature attribute whose string form is written to the id field.
	 */
	private String idField;
	
	private HazardSet hazardSet;

	public ComputeHazardValuesTask () {
		this.hazardSet = new HazardSet();
	}
	
	@Override
	protected void handleFeature(IProgressMonitor monitor) throws ScriptExecutionException {
		// Every value for the feature is sampled at one point, the centroid of its default
		// geometry.
		Point centroid = feature.getDefaultGeometry().getCentroid();
		String id = feature.getAttribute(idField).toString();
		
		// The type label and the numeric period are passed together; PGA uses period 0.0.
		double pgaHazard = computeHazardValueFor("pga", 0.0, centroid);
		double sa02Hazard = computeHazardValueFor("0.2 sa", 0.2, centroid);
		double sa03Hazard = computeHazardValueFor("0.3 sa", 0.3, centroid);
		double sa10Hazard = computeHazardValueFor("1.0 sa", 1.0, centroid);
		
		double pgaSD = computeStdDevFor("pga", 0.0, centroid);
		double sa02SD = computeStdDevFor("0.2 sa", 0.2, centroid);
		double sa03SD = computeStdDevFor("0.3 sa", 0.3, centroid);
		double sa10SD = computeStdDevFor("1.0 sa", 1.0, centroid);
		
		// The first element of this array is stored as prob_gf0 and the last as prob_gf1; if the
		// array holds a single value, both fields get it.
		double gfProbs[] = hazardSet.getProbabilitiesOfGroundFailure(centroid);

		resultMap.put(FIELD_ID, id);
		// The centroid's y coordinate is stored as latitude and x as longitude.
		resultMap.put(FIELD_LAT, centroid.getCoordinate().y);
		resultMap.put(FIELD_LON, centroid.getCoordinate().x);
    	resultMap.put(FIELD_PGA, pgaHazard);
    	resultMap.put(FIELD_02SA, sa02Hazard);
    	resultMap.put(FIELD_03SA, sa03Hazard);
    	resultMap.put(FIELD_1SA, sa10Hazard);

    	resultMap.put(FIELD_PGA_STDV, pgaSD);
    	resultMap.put(FIELD_02SA_STDV, sa02SD);
    	resultMap.put(FIELD_03SA_STDV, sa03SD);
    	resultMap.put(FIELD_1SA_STDV, sa10SD);    	

    	resultMap.put(FIELD_PROB_GF0, gfProbs[0]);
    	resultMap.put(FIELD_PROB_GF1, gfProbs[gfProbs.length - 1]);
	}
	
	protected double computeHazardValueFor(String type, double period, Point location) {
    	// The same null argument and default spectrum method are used for every period, and
    	// computeStdDevFor below uses them too.
    	return hazardSet.getHazardVal(location, period, type, null, SpectrumMethods.SPECTRUM_DEFAULT);
	}

	protected double computeStdDevFor(String type, double period, Point location) {
		return hazardSet.getStdDev(location, period, type, null, SpectrumMethods.SPECTRUM_DEFAULT);
	}

	/**
	 * Replaces the datasets of the one HazardSet that all later handleFeature calls use.
	 */
	public void setHazard (List<RasterDataset> dataList) {
		hazardSet.setDatasets(dataList);
	}
	
	public void setIdfield (String idField) {
		this.idField =idField;
	}
}
