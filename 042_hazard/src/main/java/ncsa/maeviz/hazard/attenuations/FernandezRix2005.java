/*
 * Estimates ground motion at a site by combining three attenuation models, each split into low,
 * median and high stress branches, with weights applied in log space. Each public call first
 * classifies the site: the geology comes from the shapefile polygon that contains it, and the
 * soil-depth bin comes from the site's depth. Coefficient rows are then looked up by model,
 * stress, geology, depth bin and period. Each branch yields a log value from one closed-form
 * formula. Branches are averaged 1/6, 2/3, 1/6, and models 1/3 each, or 0.5, 0, 0.5 for PGD.
 * Coefficients, the feature list and the last site's geology are loaded or cached lazily and
 * shared across methods.
 */
package ncsa.maeviz.hazard.attenuations;

import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.util.FeatureUtils;
import ncsa.gis.util.RasterUtils;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.util.DataUtil;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.GridCoverageFactory;
import org.geotools.coverage.grid.GridGeometry2D;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStore;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.gce.arcgrid.ArcGridFormat;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.coverage.PointOutsideCoverageException;
import org.opengis.coverage.grid.GridCoverage;

/**
 * Computes probabilistic ground motion hazard
 * 
 */
public class FernandezRix2005 extends StandardAttenuation {

	final private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * These three strings must match the model column of the coefficient table exactly, because
	 * they are concatenated into the rowMap key in getCoefficients.
	 */
	private static final String model0 ="Atkinson and Boore (1995) model";
	private static final String model1 ="Frankel et al. (1996) model";
	private static final String model2 ="Silva et al. (2003) model";
	
	/**
	 * Stress-branch weights of 1/6, 2/3 and 1/6 sum to 1, so weighting the branches keeps the log
	 * value on the same scale as a single branch.
	 */
	double weight_low = 0.166666666666666666;
	
	double weight_median = 0.6666666666666666666;
	
	double weight_high = 0.16666666666666666;
	
	/**
	 * Model weights of 1/3 each sum to 1. PGD paths override them with 0.5, 0 and 0.5 locally
	 * rather than changing these fields.
	 */
	double weight_frankel = 0.33333333333333333333;
	
	double weight_atkinson = 0.33333333333333333333;
	
	double weight_silva = 0.3333333333333333333;
	
	/**
	 * Column indices into the coefficient table. readCoefficients also uses literal columns 3 and
	 * 4 and reads the ten coefficients from columns 6 through 15.
	 */
	int model_column = 0;
	int stress_column = 1;
	int profile_column = 2;
	int depth_column = 4;
	int period_column = 5;
	
	private GridCoverage soilDepthRaster;
	
	/**
	 * Holds every soil-profile feature after the first load, so findGeology can scan a plain list
	 * instead of reopening a feature iterator for each site.
	 */
	private List<Feature> soilProfileFeatureList = new LinkedList<Feature>();
	private FeatureCollection soilProfileFeatureCollection;
	
	//cache for calculations. if last Site is same, then dont calculate GEOLOGY again
	private Site lastSite;
	/**
	 * lastSite is compared by reference, so only the very same Site object reuses this geology; an
	 * equal but distinct Site triggers a new polygon search.
	 */
	private String lastGeology;
	
	private double lastSoilDepth;
	
	/**
	 * Groups coefficient rows under the key model + stress + geology + depth bin. Each list still
	 * holds one row per period, and getCoefficients picks among them by period.
	 */
	private Map<String, List<RixCoefficientRow>> rowMap = new HashMap<String, List<RixCoefficientRow>>();
	
	/**
	 * Reads the ASCII grid twice: once through the grid format to get the image and sample
	 * dimensions, and once as raw text to rebuild the grid geometry from the header. It then
	 * recreates the coverage in WGS84. IO failures are printed and leave soilDepthRaster null.
	 */
	private void initRequiredRasterDataset() {
		try {
			URL inputFileURL = DataUtil.getInputFileURL("data/soildepth.txt");
			ArcGridFormat format = new ArcGridFormat();
			
			GridCoverage2D rgCov = (GridCoverage2D) format.getReader(inputFileURL).read(null);
			DefaultGeographicCRS crs= DefaultGeographicCRS.WGS84;
			GridCoverageFactory gFactory = new GridCoverageFactory();
			
            GridGeometry2D grid = null;
			try {
				grid = getGeomFromRasterFile(DataUtil.getInputFileStream("data/soildepth.txt"));
			} catch (DatasetCreationException e) {
				e.printStackTrace();
			}
			// The grid-to-world transform comes from the header-derived geometry, so the rebuilt
			// coverage's placement depends on the header values parsed by getGeomFromRasterFile.
			this.soilDepthRaster = gFactory.create(rgCov.getName(), rgCov.getRenderedImage(), crs, grid.getGridToCoordinateSystem(), rgCov.getSampleDimensions(), null, null);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
	}
	
	/**
	 * Loads the soil-profile shapefile and copies every feature into soilProfileFeatureList. URL
	 * and IO errors are only logged, which can leave the collection null or the list empty;
	 * findGeology then falls back to "Uplands".
	 */
	private void initRequiredGeologyDataset() {
		try {
			URL inputFileURL = DataUtil.getInputFileURL("data/SoilProfile_wgs84.shp");
			
			IndexedShapefileDataStore store = new IndexedShapefileDataStore(inputFileURL);
	        soilProfileFeatureCollection = store.getFeatureSource().getFeatures();
			
			FeatureIterator iterator = null;
			try
			{
				iterator = this.soilProfileFeatureCollection.features();
				while (iterator.hasNext()) {
					Feature feature = iterator.next();
					this.soilProfileFeatureList.add(feature);
				}
			}
			finally
			{
				if (iterator != null) {
					this.soilProfileFeatureCollection.close(iterator);
				}
			}
		} catch (MalformedURLException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}
	}

	@Override
	public double getValue(String choice, Site site) throws Exception {
		double returnValue = 0;
		String geology = null;
		double depth = site.getDepth();
		if ( site == lastSite ){
			geology = lastGeology;
		}
		else {
			lastSite = site;
			geology = findGeology(site);
			lastGeology = geology;
		}
		
		double magnitude = ruptureParameters.getMagnitude();
		double distance = HazardUtil.findDistance(site.getLocation(), sourceSite.getLocation());
		
		// Distances below 1 are raised to 1 before use, so the log terms in the formula see R >=
		// 1. For example, a distance of 0.3 is evaluated as 1.
		if (distance < 1) distance = 1;
		returnValue = getValue(choice,geology,magnitude,distance,depth);
		if ( choice.equalsIgnoreCase("PGD") ) {
			//Fernandez and Rix do PGD in cm. 
			returnValue = returnValue/100.0;
		}
		return returnValue;
	}
	
	/**
	 * Resolves the depth bin and period label, then adds each model's weighted log value and
	 * exponentiates once. The result is therefore a weighted geometric mean of the model medians.
	 * For non-PGD periods, three log values of 1.0, 1.3 and 0.7, each weighted 1/3, sum to 1.0,
	 * giving exp(1.0) ≈ 2.718.
	 */
	private double getValue(String period, String geology, double magnitude, double distance, double depth) {

		String bin = findSoilDepthBin(depth);
		
		String new_period = checkPeriod(period);
		
		double calculated_low = 0;
		double calculated_median = 0;
		double calculated_high = 0;
		
		double calculated_atkinson = 0;
		double calculated_frankel = 0;
		double calculated_silva = 0;
		
		// The test uses the caller's period string, not the label returned by checkPeriod. For
		// PGD, the second model's term stays 0, so only the first and third models contribute,
		// with 0.5 each.
		if ( period.equalsIgnoreCase("PGD") ) {
			
			//only use Atkinson and Silva with .50 contribution for PGD
			calculated_atkinson = .5*getHazardValue(model0, new_period, geology, magnitude, distance, bin);
			
			calculated_silva = .5*getHazardValue(model2, new_period, geology, magnitude, distance, bin);
			
		
		}
		else {
		
			//Atkinson and Boore
			calculated_atkinson = weight_atkinson*getHazardValue(model0, new_period, geology, magnitude, distance, bin);
			
			//Frankel et al.
			calculated_frankel = weight_frankel*getHazardValue(model1,new_period,geology,magnitude,distance,bin);
			
			//Silva et al.
			calculated_silva = weight_silva*getHazardValue(model2,new_period,geology,magnitude,distance,bin);
		}
		
		return Math.exp(calculated_atkinson + calculated_frankel + calculated_silva);

	}
	
	/**
	 * Each model contributes the stress-weighted mean of its squared sigmas. These are combined
	 * with the 1/3 model weights, and the square root gives a log standard deviation. If every
	 * branch sigma is 0.6, each model gives 0.36, the sum is 0.36, and the result is 0.6.
	 */
	public double getStandardDeviation( String period, String geology, double magnitude, double depth) {
		String bin = findSoilDepthBin(depth);
		double ln_sd = weight_atkinson*getHazardValueSTD(model0,period,geology,magnitude,bin) + weight_frankel*getHazardValueSTD(model1,period,geology,magnitude,bin)+weight_silva*getHazardValueSTD(model2,period,geology,magnitude,bin);
		return Math.sqrt(ln_sd);
	}
	
	/**
	 * Returns one model's log value as the stress-weighted mean of its three branch log values.
	 * For example, branch values of 0.9, 1.2 and 1.5 give 0.15 + 0.8 + 0.25 = 1.2.
	 */
	private double getHazardValue(String model, String period, String geology, double magnitude, double distance, String depth_bin) {
		double calculated_low = 0;
		double calculated_median = 0;
		double calculated_high = 0;
		double calculated_model = 0;
		
		double coeff_low[] = getCoefficients(model, "Low", geology, depth_bin, period);
		double coeff_median[] = getCoefficients(model, "Median", geology, depth_bin, period);
		double coeff_high[] = getCoefficients(model, "High", geology, depth_bin, period);
		
		calculated_low = getHazardValue(coeff_low, distance, magnitude);
		calculated_median = getHazardValue(coeff_median,distance, magnitude);
		calculated_high = getHazardValue(coeff_high, distance, magnitude);
		
		calculated_model = calculated_low*weight_low + calculated_median*weight_median + calculated_high*weight_high;
		
		return calculated_model;
	}
	
	/**
	 * Evaluates a single stress branch without weighting. getEpistemicVariance uses it to compare
	 * each branch against a supplied median.
	 */
	private double getHazardValue(String model, String period, String geology, double magnitude, double distance, String depth_bin, String stress_lvl) {
		
		double coeff[] = getCoefficients(model, stress_lvl, geology, depth_bin, period);
		return getHazardValue(coeff, distance, magnitude);
	}
	
	/**
	 * Returns a variance, not a deviation: each branch sigma is squared before the 1/6, 2/3, 1/6
	 * weighting. The caller takes the square root only after combining the models.
	 */
	private double getHazardValueSTD(String model, String period, String geology, double magnitude, String depth_bin) {
		double calculated_low = 0;
		double calculated_median = 0;
		double calculated_high = 0;
		double calculated_model = 0;
		
		double coeff_low[] = getCoefficients(model, "Low", geology, depth_bin, period);
		double coeff_median[] = getCoefficients(model, "Median", geology, depth_bin, period);
		double coeff_high[] = getCoefficients(model, "High", geology, depth_bin, period);
		
		calculated_low = Math.pow(getHazardValueSTD(coeff_low, magnitude),2);
		calculated_median = Math.pow(getHazardValueSTD(coeff_median, magnitude),2);
		calculated_high = Math.pow(getHazardValueSTD(coeff_high, magnitude),2);
		
		calculated_model = calculated_low*weight_low + calculated_median*weight_median + calculated_high*weight_high;
		
		return calculated_model;
	}
	
	/**
	 * Returns the square of one branch's sigma. The combined aleatoric method sums these weighted
	 * variances and takes the root once at the end.
	 */
	private double getAleatoricStandardDeviation(String model, String period, String geology, double magnitude, String depth_bin, String stress) {
		
		double variance = 0.0;
		double aleatoric_std_dev = 0.0;
		double coeff[] = getCoefficients(model, stress, geology, depth_bin, period);
		aleatoric_std_dev = computeAleatoricStandardDeviation(coeff, magnitude);
		
		//We want the variance, which is std^2
		variance = Math.pow(aleatoric_std_dev, 2);
			
		return variance;
	}
	
	/**
	 * Computes ln Y = c0 + c1*M + c2*(M-6)^2 + c3*ln(R') + c4*max(ln(R/70), 0) + c5*R', where R' =
	 * R + c6*exp(c7*M). The c4 term is active only beyond 70: R = 140 adds c4*ln 2 ≈ 0.693*c4,
	 * while R = 50 adds nothing. With an all-zero coefficient array the result is 0, so exp gives
	 * 1.
	 */
	private double getHazardValue(double[] coeffs, double distance, double magnitude) {
		double f_r = coeffs[6]*Math.exp(coeffs[7]*magnitude);
		double ln_r = distance + f_r;
		double ln_PGA = coeffs[0] + coeffs[1]*magnitude + coeffs[2]*Math.pow((magnitude - 6.0),2.0) + coeffs[3]*Math.log(ln_r) 
						+ coeffs[4]*Math.max(Math.log(distance/70.0),0.0) + coeffs[5]*ln_r;
		
		return ln_PGA;
	}
	
	/**
	 * Sigma is linear in magnitude. With c8 = -0.05, c9 = 0.9 and M = 7, sigma = 0.55.
	 * getHazardValueSTD uses the same formula.
	 */
	private double computeAleatoricStandardDeviation(double[] coeffs, double magnitude) {
		double sigma = coeffs[8]*magnitude + coeffs[9];
		return sigma;
	}
	
	private double getHazardValueSTD(double[] coeffs, double magnitude) {
		double sigma  = coeffs[8]*magnitude + coeffs[9];
		return sigma;
	}
	
	@Override
	protected void readCoefficients() {
		super.readCoefficients();
		
		DefaultTableModel model = coefficients.getTableModel();
		for ( int i = 0; i < model.getRowCount(); i++ ) {
			String coeff_model = model.getValueAt(i, model_column).toString();
			String coeff_stress = model.getValueAt(i, stress_column).toString();
			String coeff_geology = model.getValueAt(i, profile_column).toString();
			String coeff_prop = model.getValueAt(i, 3).toString();
			String coeff_depth = model.getValueAt(i, 4).toString();
			String coeff_period = model.getValueAt(i, period_column).toString();
			double coeff_0 = Double.parseDouble(model.getValueAt(i, 6).toString()); 
			double coeff_1 = Double.parseDouble(model.getValueAt(i, 7).toString()); 
			double coeff_2 = Double.parseDouble(model.getValueAt(i, 8).toString()); 
			double coeff_3 = Double.parseDouble(model.getValueAt(i, 9).toString()); 
			double coeff_4 = Double.parseDouble(model.getValueAt(i, 10).toString()); 
			double coeff_5 = Double.parseDouble(model.getValueAt(i, 11).toString()); 
			double coeff_6 = Double.parseDouble(model.getValueAt(i, 12).toString()); 
			double coeff_7 = Double.parseDouble(model.getValueAt(i, 13).toString()); 
			double coeff_8 = Double.parseDouble(model.getValueAt(i, 14).toString());
			double coeff_9 = Double.parseDouble(model.getValueAt(i, 15).toString());
			double[] coeffs = {coeff_0, coeff_1, coeff_2, coeff_3, coeff_4, coeff_5, coeff_6, coeff_7, coeff_8, coeff_9};
			RixCoefficientRow row = new RixCoefficientRow(coeff_model, coeff_stress, coeff_geology, coeff_prop, coeff_depth, coeff_period, coeffs);
			List<RixCoefficientRow> rowList = null;
			
			// The key is a plain concatenation with no separator and must be built the same way as
			// in getCoefficients, or no lookup will match.
			String rowID = coeff_model + coeff_stress + coeff_geology + coeff_depth;
			
			
			if ( rowMap.containsKey(rowID) ) {
				rowList = rowMap.get(rowID);
			}
			else {
				rowList = new LinkedList<RixCoefficientRow>();
				rowMap.put(rowID,rowList);
			}
			
			rowList.add(row);
		}
	}
	
	/**
	 * Finds the first row in the keyed list whose period starts with the requested period, so "1"
	 * can match "1.0". When nothing matches, it logs and returns a fresh all-zero array of ten
	 * values. The array returned on a match is the row's own, so callers must not modify it.
	 */
	private double[] getCoefficients(String model, String stress, String geology, String depth, String period) {
		if ( coefficients == null ) {
			readCoefficients();
		}
		
		DefaultTableModel tModel = coefficients.getTableModel();

		double[] coeffs = new double[10];
		
		RixCoefficientRow row = null;
		
		String tRowID = model + stress + geology + depth;
		List<RixCoefficientRow> rowList = rowMap.get(tRowID);
		
		for ( int i = 0; rowList != null && i < rowList.size(); i++ ) {
			RixCoefficientRow rRow = rowList.get(i);
			if ( rRow.getModel().equals(model) && rRow.getStress().equals(stress)
				 && rRow.getGeology().equals(geology) && rRow.getDepthRange().equals(depth) 
				 && rRow.getPeriod().startsWith(period) ) {
				row = rRow;
				// Setting i to the list size ends the loop, so the first matching row wins when
				// several periods share a prefix.
				i = rowList.size();
			}
		}
		
		if ( row != null ) {
			coeffs = row.getCoefficients();
		}
		else {
			logger.debug("could not find coefficients for " + period);
			logger.debug("model column is: " + model_column);
		}
		
		return coeffs;
	}
	
	/**
	 * Maps a depth in metres to the bin label used in the coefficient table. For example, 20 maps
	 * to "15 - 30 m". Depths below 6, negative depths and NaN fail every test and keep the default
	 * "6 - 15 m"; depths of 1220 or more reuse the deepest bin.
	 */
	private String findSoilDepthBin(double depth) {
		String soil_depth_bin = "6 - 15 m";

		if ( depth >= 6.0 && depth < 15.0 ) {
			soil_depth_bin = "6 - 15 m";
		}
		else if ( depth >= 15.0 && depth < 30.0 ) {
			soil_depth_bin = "15 - 30 m";
		}
		else if ( depth >= 30.0 && depth < 61.0 ) {
			soil_depth_bin = "30 - 61 m";
		}
		else if ( depth >= 61.0 && depth < 152.0 ) {
			soil_depth_bin = "61 - 152 m";
		}
		else if ( depth >= 152.0 && depth < 305.0) {
			soil_depth_bin = "152 - 305 m";
		}
		else if ( depth >= 305.0 && depth < 610.0 ) {
			soil_depth_bin = "305 - 610 m";
		}
		else if ( depth >= 610.0 && depth < 1220.0 ) {
			soil_depth_bin = "610 - 1220 m";
		}
		else if ( depth >= 1220.0 ) {
			soil_depth_bin = "610 - 1220 m";  //deeper sites use the deepest bin
		}
		
		return soil_depth_bin;
	}
	
	/**
	 * Comparison ignores case. Any period other than PGV or PGD, including spectral periods, is
	 * reported in g.
	 */
	public String getOutputType(String period) {
		String type = "g";
		if ( period.equalsIgnoreCase("pga") ) {
			type = "g";
		}
		else if ( period.equalsIgnoreCase("pgv") ) {
			type = "cm/s";
		}
		else if ( period.equalsIgnoreCase("pgd") ) {
			type = "m";
		}
		
		return type;
	}
	
	/**
	 * Returns the period unchanged if some table row holds exactly that value. Otherwise it
	 * returns the first table period that starts with it, or the input if none does. For example,
	 * "0.2" returns itself on an exact match, or the first longer label beginning with "0.2".
	 */
	private String checkPeriod(String period) {
		if ( coefficients == null ) {
			readCoefficients();
		}
		
		DefaultTableModel tModel = coefficients.getTableModel();
		boolean foundperiod = false;
		for ( int i = 0; i < tModel.getRowCount(); i++ ) {
			if ( tModel.getValueAt(i, period_column).equals(period) ) {
				i = tModel.getRowCount();
				foundperiod = true;
			}
		}
		if ( foundperiod ) return period;
		
		for ( int i = 0; i < tModel.getRowCount(); i++ ) {
			// The cast assumes the period column holds Strings; any other cell type throws
			// ClassCastException here.
			String tPeriod = (String)tModel.getValueAt(i, period_column);
			if ( tPeriod.startsWith(period) ) {
				return tPeriod;
			}
		}
		return period;
		
	}
	

	/**
	 * Scans features in list order and takes the first whose polygon, or any part of whose
	 * multipolygon, contains the site. Its GEOLOGY attribute then decides the result: "Holocene",
	 * in any case, becomes "Lowlands", and every other value becomes "Uplands". A site outside all
	 * polygons also gets "Uplands".
	 */
	private String findGeology(Site site) throws IOException {
		String geology ="Uplands";
		if ( soilProfileFeatureCollection == null ) {
			initRequiredGeologyDataset();
		}
		
		int column = 0;
		Feature foundFeature = null;
		for ( int i = 0; i < soilProfileFeatureList.size(); i++ ) {
			Feature feature = soilProfileFeatureList.get(i);
			// Attribute 0 is treated as the geometry. Anything that is not a Polygon is cast to
			// MultiPolygon, so any other geometry type throws ClassCastException.
			Object geometry = feature.getAttribute(0);
			
			if ( geometry instanceof Polygon ) {
				Polygon polygon = (Polygon) geometry;					
				if ( polygon.contains(site.getLocation()) ) { 
					foundFeature = feature;
					i = soilProfileFeatureList.size();
				}
				
			}
			else {
				MultiPolygon polygon = (MultiPolygon)geometry;
				
				for ( int j = 0; j < polygon.getNumGeometries(); j++ ) {
					Polygon sPolygon = (Polygon)polygon.getGeometryN(j);
					
					if ( sPolygon.contains(site.getLocation()) ) {
						foundFeature = feature;
						j = polygon.getNumGeometries();
						// Setting both counters to their limits ends the inner and outer loops
						// together, so the search stops at the first containing part.
						i = soilProfileFeatureList.size();
					}
				}
			}
		}
		if ( foundFeature != null ) {
			column = FeatureUtils.findColumn(foundFeature, "GEOLOGY");
			if ( column != -1 ) {
				String soilType = (String)foundFeature.getAttribute(column);
				if ( soilType.equalsIgnoreCase("Holocene") ) {
					geology = "Lowlands";
				}
				else {
					geology = "Uplands";
				}
			}
			else geology = "Uplands";
		}
		else logger.debug("feature is null for geology");		
		
		return geology;

	}
	
	/**
	 * Returns 0 both when the soil-depth grid cannot be loaded and when the site lies outside it,
	 * so a 0 does not distinguish those cases from a real depth of 0.
	 */
	private double findRasterPoint(Site site) {
		double val = 0;
		if ( soilDepthRaster == null ) {
			initRequiredRasterDataset();
			if ( soilDepthRaster == null ) return val;
		}
		
		try {
			val = RasterUtils.findRasterPoint(site.getLocation(), (GridCoverage2D)soilDepthRaster);
		
		} catch (PointOutsideCoverageException e) {
			val = 0.0;
		}
		return val;
	}
			

	
	@Override
	protected void initHazardOutputs() {
		hazardOutputTypes = new LinkedList<String>();
		
		if ( coefficients == null ) {
			readCoefficients();
		}
		
		DefaultTableModel tModel = coefficients.getTableModel();
		for ( int i = 0; i < tModel.getRowCount(); i++ ) {
			String per = (String) tModel.getValueAt(i, period_column);
			try {
				double periodValue = Double.parseDouble(per);
				if ( periodValue == .20092 ) per = "0.2 Sa";				
				else per = per + " Sa";
			} catch ( NumberFormatException e ) {
				
			}
			if ( !hazardOutputTypes.contains(per) ) {
				hazardOutputTypes.add(per);
			}
		}
		
	}
	
	@Override
	public boolean canProduceStandardDeviation() {
		return true;
	}
	
	@Override
	public double getStandardDeviation(double medianReturnPeriodValue, String choice, Site site)  throws Exception {
		String geology = findGeology(site);
		double depth = site.getDepth();
		return getStandardDeviation(choice, geology, ruptureParameters.getMagnitude(), depth);
	}
	
	
	/**
	 * Reads the first five header lines in a fixed order: columns, rows, lower-left x, lower-left
	 * y, cell size. It builds a pixel rectangle and a world envelope from them. For example, 100
	 * columns with cell size 0.01 give an envelope 1.0 wide.
	 */
	private GridGeometry2D getGeomFromRasterFile(InputStream stream) throws DatasetCreationException {
	
		BufferedReader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(stream));
			
			int ncolumns = this.parseIntFromReader(reader);
			int nrows = this.parseIntFromReader(reader);
			double xllcorner = this.parseDoubleFromReader(reader);
			double yllcorner = this.parseDoubleFromReader(reader);
			double cellsize = this.parseDoubleFromReader(reader);

			Rectangle gridCov = new Rectangle(0,0, ncolumns, nrows);
			Rectangle2D.Double envelope = new Rectangle2D.Double(xllcorner,yllcorner,ncolumns*cellsize,nrows*cellsize);
			
			return new GridGeometry2D(gridCov, envelope);
		} catch (FileNotFoundException e) {
			throw new DatasetCreationException(e);
		} catch (IOException e) {
			throw new DatasetCreationException(e);
		}
		
	}
	
	private double parseDoubleFromReader(BufferedReader reader) throws IOException {
		// Strips a leading keyword and the spaces or tabs after it, then parses the rest. For
		// example, "yllcorner -90.5" becomes -90.5. A keyword containing digits or underscores
		// would not be stripped and would fail to parse.
		return Double.parseDouble(reader.readLine().replaceFirst("[a-zA-Z]*[ \\t]*", ""));
	}
	
	private int parseIntFromReader(BufferedReader reader) throws IOException {
		return Integer.parseInt(reader.readLine().replaceFirst("[a-zA-Z]*[ \\t]*", ""));
	}
	
	/* (non-Javadoc)
	 * @see ncsa.maeviz.hazard.attenuations.StandardAttenuation#isAzimuthAngleRequired()
	 */
	@Override
	public boolean isAzimuthAngleRequired() {
		return false;
	}

	/* (non-Javadoc)
	 * @see ncsa.maeviz.hazard.attenuations.StandardAttenuation#isCoseismicRuptureDepthRequired()
	 */
	@Override
	public boolean isCoseismicRuptureDepthRequired() {
		return false;
	}

	/* (non-Javadoc)
	 * @see ncsa.maeviz.hazard.attenuations.StandardAttenuation#isDipAngleRequired()
	 */
	@Override
	public boolean isDipAngleRequired() {
		return false;
	}

	/* (non-Javadoc)
	 * @see ncsa.maeviz.hazard.attenuations.StandardAttenuation#isFaultTypeRequired()
	 */
	@Override
	public boolean isFaultTypeRequired() {
		return false;
	}

	/* (non-Javadoc)
	 * @see ncsa.maeviz.hazard.attenuations.StandardAttenuation#isGeologyRequired()
	 */
	@Override
	public boolean isGeologyRequired() {
		// Geology is not a required input because findGeology derives it internally from the
		// soil-profile shapefile.
		return false;
	}

	/* (non-Javadoc)
	 * @see ncsa.maeviz.hazard.attenuations.StandardAttenuation#isRakeAngleRequired()
	 */
	@Override
	public boolean isRakeAngleRequired() {
		return false;
	}

	/* (non-Javadoc)
	 * @see ncsa.maeviz.hazard.attenuations.StandardAttenuation#isShearWaveDepthRequired()
	 */
	@Override
	public boolean isShearWaveDepthRequired() {
		return false;
	}

	/* (non-Javadoc)
	 * @see ncsa.maeviz.hazard.attenuations.StandardAttenuation#isSeismogenicDepthRequired()
	 */
	@Override
	public boolean isSeismogenicDepthRequired() {
		return false;
	}
	
	@Override
	public String[] getFaultMechanisms() {
		// Only the single mechanism "Unspecified" is offered, consistent with isFaultTypeRequired
		// returning false.
		String[] mechanisms = {"Unspecified"};
		return mechanisms;
	}

	/* (non-Javadoc)
	 * @see ncsa.maeviz.hazard.attenuations.StandardAttenuation#isSoilMapRequired()
	 */
	@Override
	public boolean isSoilMapRequired() {
		return false;
	}

	/* (non-Javadoc)
	 * @see ncsa.maeviz.hazard.attenuations.StandardAttenuation#isSoilTypeRequired()
	 */
	@Override
	public boolean isSoilTypeRequired() {
		return false;
	}
	
	@Override
	public boolean isAlwaysEmbayment() {
		// Returning true marks every site as inside the embayment, regardless of location.
		return true;
	}
	
	@Override
	public double getAleatoricStdDev(String choice, Site site) throws Exception{
		return getCombinedAleatoricStandardDeviation(choice, site);
	}
	
	/**
	 * Sums nine weighted branch variances (model weight times stress weight times sigma squared)
	 * and returns their square root. Since the weights sum to 1, equal sigmas of 0.6 everywhere
	 * give 0.6. The initial 0.5 is always overwritten.
	 */
	private double getCombinedAleatoricStandardDeviation(String choice, Site site) throws Exception {
		double totalSD = .5;
		
		
		String geology = null;
		double depth = site.getDepth();
		if ( site == lastSite ){
			geology = lastGeology;
		}
		else {
			lastSite = site;
			geology = findGeology(site);
			lastGeology = geology;
		}
		
		double magnitude = ruptureParameters.getMagnitude();
		String bin = findSoilDepthBin(depth);
		double[] variance = new double[3];
		
		double[] coeffWeights =  new double[3];
		coeffWeights[0] = weight_atkinson;
		coeffWeights[1] = weight_frankel;
		coeffWeights[2] = weight_silva;
		
		// PGD gives the second model zero weight, so its branch terms below are computed but add
		// nothing.
		if ( choice.equalsIgnoreCase("PGD") ) {
			coeffWeights[0] = .5;
			coeffWeights[1] = 0.0;
			coeffWeights[2] = .5;
		}
		
		//Atkinson and Boore
		variance[0] = coeffWeights[0]*weight_low*getAleatoricStandardDeviation(model0,choice,geology,magnitude,bin,"Low");
		variance[1] = coeffWeights[0]*weight_median*getAleatoricStandardDeviation(model0,choice,geology,magnitude,bin,"Median");
		variance[2] = coeffWeights[0]*weight_high*getAleatoricStandardDeviation(model0,choice,geology,magnitude,bin,"High");
		
		
		//Frankel et al.
		double[] var2 = new double[3];
		var2[0] = coeffWeights[1]*weight_low*getAleatoricStandardDeviation(model1,choice,geology,magnitude,bin,"Low");
		var2[1] = coeffWeights[1]*weight_median*getAleatoricStandardDeviation(model1,choice,geology,magnitude,bin,"Median");
		var2[2] = coeffWeights[1]*weight_high*getAleatoricStandardDeviation(model1,choice,geology,magnitude,bin,"High");
		
		//Silva et al.
		double[] var3 = new double[3];
		var3[0] = coeffWeights[2]*weight_low*getAleatoricStandardDeviation(model2,choice,geology,magnitude,bin,"Low");
		var3[1] = coeffWeights[2]*weight_median*getAleatoricStandardDeviation(model2,choice,geology,magnitude,bin,"Median");
		var3[2] = coeffWeights[2]*weight_high*getAleatoricStandardDeviation(model2,choice,geology,magnitude,bin,"High");
		
		double totalVar = 0.0;
		for ( int i = 0; i < 3; i++ ) {
			totalVar += variance[i] + var2[i] + var3[i];
		}
		
		totalSD = Math.sqrt(totalVar);
		
		return totalSD;
	}
	
	@Override
	public double getEpistemicVariance(double medianReturnPeriodValue, String choice, Site site) throws Exception {
		double epistemicVariance = 0.0;
		
		String geology = null;
		double depth = site.getDepth();
		if ( site == lastSite ){
			geology = lastGeology;
		}
		else {
			lastSite = site;
			geology = findGeology(site);
			lastGeology = geology;
		}
		
		double magnitude = ruptureParameters.getMagnitude();
		double distance = HazardUtil.findDistance(site.getLocation(), sourceSite.getLocation());
		
		String bin = findSoilDepthBin(depth);
		
		if (distance < 1) distance = 1;
		
		double divide = 1.0;
		
		double[] coeffWeights =  new double[3];
		coeffWeights[0] = weight_atkinson;
		coeffWeights[1] = weight_frankel;
		coeffWeights[2] = weight_silva;
		
		if ( choice.equalsIgnoreCase("PGD") ) {
			divide = 100.0;
			coeffWeights[0] = .5;
			coeffWeights[1] = 0.0;
			coeffWeights[2] = .5;
		}
		
		double[] variance = new double[3];
		
		//Atkinson and Boore
		variance[0] = coeffWeights[0]*weight_low*Math.pow((Math.log(Math.exp(getHazardValue(model0,choice,geology,magnitude,distance,bin,"Low"))/divide) - Math.log(medianReturnPeriodValue)),2);
		variance[1] = coeffWeights[0]*weight_median*Math.pow((Math.log(Math.exp(getHazardValue(model0,choice,geology,magnitude,distance,bin,"Median"))/divide) - Math.log(medianReturnPeriodValue)),2);
		variance[2] = coeffWeights[0]*weight_high*Math.pow((Math.log(Math.exp(getHazardValue(model0,choice,geology,magnitude,distance,bin,"High"))/divide) - Math.log(medianReturnPeriodValue)),2);
		
		//Frankel et al. 
		double[] var2 = new double[3];
		var2[0] = coeffWeights[1]*weight_low*Math.pow((Math.log(Math.exp(getHazardValue(model1,choice,geology,magnitude,distance,bin,"Low"))/divide) - Math.log(medianReturnPeriodValue)),2);
		var2[1] = coeffWeights[1]*weight_median*Math.pow((Math.log(Math.exp(getHazardValue(model1,choice,geology,magnitude,distance,bin,"Median"))/divide) - Math.log(medianReturnPeriodValue)),2);
		var2[2] = coeffWeights[1]*weight_high*Math.pow((Math.log(Math.exp(getHazardValue(model1,choice,geology,magnitude,distance,bin,"High"))/divide) - Math.log(medianReturnPeriodValue)),2);
		
		//Silva et al. 
		double[] var3 = new double[3];
		var3[0] = coeffWeights[2]*weight_low*Math.pow((Math.log(Math.exp(getHazardValue(model2,choice,geology,magnitude,distance,bin,"Low"))/divide) - Math.log(medianReturnPeriodValue)),2);
		var3[1] = coeffWeights[2]*weight_median*Math.pow((Math.log(Math.exp(getHazardValue(model2,choice,geology,magnitude,distance,bin,"Median"))/divide) - Math.log(medianReturnPeriodValue)),2);
		var3[2] = coeffWeights[2]*weight_high*Math.pow((Math.log(Math.exp(getHazardValue(model2,choice,geology,magnitude,distance,bin,"High"))/divide) - Math.log(medianReturnPeriodValue)),2);
		
		
		for ( int i = 0; i < 3; i++ ) {
			epistemicVariance += variance[i] + var2[i] + var3[i];
		}
		
		return epistemicVariance;
	}
	
	/**
	 * Holds one parsed table row: the five lookup labels, an unused properties label, and the ten
	 * formula coefficients c0 through c9 in the order getHazardValue indexes them.
	 */
	public class RixCoefficientRow {
		String model;
		String stress;
		String geology;
		String properties;
		String depthRange;
		String period;
		double coefficients[];
		
		public RixCoefficientRow(String model, String stress, String geology, String properties, String depthRange, String period, double[] coefficients) {
			 this.model = model;
			 this.stress = stress;
			 this.geology = geology;
			 this.properties = properties;
			 this.depthRange = depthRange;
			 this.period = period;
			 // The coefficient array is stored by reference, so later changes to the caller's
			 // array also change this row.
			 this.coefficients = coefficients;
		}

		public String getModel() {
			return model;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public String getStress() {
			return stress;
		}

		public void setStress(String stress) {
			this.stress = stress;
		}

		public String getGeology() {
			return geology;
		}

		public void setGeology(String geology) {
			this.geology = geology;
		}

		public String getProperties() {
			return properties;
		}

		public void setProperties(String properties) {
			this.properties = properties;
		}

		public String getDepthRange() {
			return depthRange;
		}

		public void setDepthRange(String depthRange) {
			this.depthRange = depthRange;
		}

		public String getPeriod() {
			return period;
		}

		public void setPeriod(String period) {
			this.period = period;
		}

		public double[] getCoefficients() {
			return coefficients;
		}

		public void setCoefficients(double coefficients[]) {
			this.coefficients = coefficients;
		}
	}

	/* (non-Javadoc)
	 * @see ncsa.maeviz.hazard.attenuations.StandardAttenuation#isShearWaveDepth10Required()
	 */
	@Override
	public boolean isShearWaveDepth10Required() {
		// Like the other requirement flags here, this returns false because the formula uses only
		// magnitude, distance, geology and the soil-depth bin.
		return false;
	}
}
