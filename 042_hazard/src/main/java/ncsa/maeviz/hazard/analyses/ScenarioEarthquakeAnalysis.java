/*
 * Builds a ScenarioEarthquake from the wizard's parameters in initialize. execute then samples it
 * at the centre of every cell of a grid over the bounds and wraps each band in a styled WGS84
 * RasterDataset. The outputs map decides the bands: one per entry, or three per entry (median,
 * minus one sigma, plus one sigma) when standard deviations are on. initialize must run before
 * execute, which reads the fields it sets. getResults holds rasters only after execute, and each
 * execute clears and refills the same map.
 */
package ncsa.maeviz.hazard.analyses;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.awt.Color;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.media.jai.RasterFactory;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.types.Analysis;
import ncsa.gis.types.DatasetId;
import ncsa.maeviz.hazard.EqParameters;
import ncsa.maeviz.hazard.EqSiteFactorParameters;
import ncsa.maeviz.hazard.ScenarioEarthquake;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.exceptions.UnsupportedHazardException;
import ncsa.maeviz.hazard.tasks.Messages;
import ncsa.maeviz.hazard.tasks.ScenarioEarthquakeTask;
import ncsa.maeviz.hazard.types.SpectrumMethods;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.coverage.FactoryFinder;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.GridCoverageFactory;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;

/**
 * The scenario earthquake of the scenario earthquake wizard: a ScenarioEarthquake built from the
 * epicentre, magnitude, attenuation models and fault parameters, evaluated at the centre of each
 * cell of a grid over the bounds. Each requested output ("PGA", "0.2 SA", "0.2 SA -> SD") gives
 * one hazard raster, or three (median, minus and plus one standard deviation) when standard
 * deviations are asked for.
 * <p>
 * The parameter names and the results are those of ScenarioEarthquakeTask: the first raster is
 * "deterministicHazardRaster", the others "anonymousRaster" and their index.
 */
public class ScenarioEarthquakeAnalysis extends Analysis {

	private final Logger logger = Logger.getLogger(getClass());

	public static final String ID = ScenarioEarthquakeAnalysis.class.getName();

	/**
	 * The type id stamped on every result raster.
	 */
	public static final String TYPE_ID = "ncsa.maeviz.schemas.deterministicHazardRaster.v1.0";

	/** site factor method of the scenario */
	public static final String SITE_FACTOR_METHOD = "NEHRP";

	/**
	 * These parameter names are read only here; the remaining names are ScenarioEarthquakeTask's
	 * constants.
	 */
	private static final String RESULT_NAME = "resultName";
	private static final String DEFAULT_RESULT_NAME = "Hazard Output";
	private static final String PARAM_DIPANGLE = "dipangle";
	private static final String PARAM_AZIMUTHANGLE = "azimuthangle";
	private static final String PARAM_RAKEANGLE = "rakeangle";
	private static final String PARAM_SEISMOGENICDEPTH = "seismogenicdepth";
	private static final String PARAM_SHEARWAVEDEPTH = "shearwavedepth";
	private static final String PARAM_COSEISMICDEPTH = "coseismicdepth";
	private static final String PARAM_FAULTTYPEMAP = "faulttypemap";

	/**
	 * Built by initialize and read by execute, both for the values and for the source attributes
	 * of each raster.
	 */
	private ScenarioEarthquake scenarioEarthquake;

	private String resultName;
	private double minX, maxX, minY, maxY;
	private double gridSpacing;
	/**
	 * When true, each output gets three bands instead of one, and the earthquake is told to use
	 * standard deviations.
	 */
	private boolean computeStdDev;

	/** output name to hazard, e.g. "0.2 SA -> SD" */
	private Map<String, String> outputs;

	/**
	 * A LinkedHashMap keeps the results in band order, so the RESULT key (band 0) comes first.
	 */
	private Map<String, Dataset> results = new LinkedHashMap<String, Dataset>();

	@Override
	public void initialize(IProgressMonitor monitor) {
		monitor.beginTask("Initializing", 2);
		AnalysisParameters p = new AnalysisParameters(map);

		resultName = p.getString(RESULT_NAME);
		minX = p.getDouble(ScenarioEarthquakeTask.PARAM_MINX, 0);
		maxX = p.getDouble(ScenarioEarthquakeTask.PARAM_MAXX, 0);
		minY = p.getDouble(ScenarioEarthquakeTask.PARAM_MINY, 0);
		maxY = p.getDouble(ScenarioEarthquakeTask.PARAM_MAXY, 0);
		// The bounds default to 0 and the spacing to 0.1 when absent or not numeric.
		gridSpacing = p.getDouble(ScenarioEarthquakeTask.PARAM_GRIDSPACING, 0.1);
		computeStdDev = p.getBoolean(ScenarioEarthquakeTask.PARAM_COMPUTESTDV, false);
		outputs = p.getMap(ScenarioEarthquakeTask.PARAM_OUTPUTMAP);
		// A missing or empty outputs map falls back to a single PGA band.
		if (outputs == null || outputs.isEmpty()) {
			outputs = new HashMap<String, String>();
			outputs.put("PGA", "PGA");
		}

		// attenuation model ids and weights
		Map<String, Double> models = new HashMap<String, Double>();
		// Weights arrive as text keyed by attenuation id. A weight that does not parse is logged
		// and its model left out, so {"A":"0.5","B":"x"} keeps only A.
		Map<String, String> weights = p.getMap(ScenarioEarthquakeTask.KEY_ATTENUATIONIDS);
		if (weights != null) {
			for (Map.Entry<String, String> entry : weights.entrySet()) {
				try {
					models.put(entry.getKey(), Double.valueOf(entry.getValue()));
				} catch (NumberFormatException e) {
					logger.error("Weight of attenuation " + entry.getKey() + " is not a number: " + entry.getValue());
				}
			}
		}

		EqParameters eq = new EqParameters();
		eq.setMagnitude(p.getDouble(ScenarioEarthquakeTask.PARAM_MAGNITUDE, 0));
		// The dip defaults to 90 (vertical) when not given; the other rupture values default to 0.
		eq.setDipAngle(p.getDouble(PARAM_DIPANGLE, 90));
		eq.setAzimuthAngle(p.getDouble(PARAM_AZIMUTHANGLE, 0));
		eq.setRakeAngle(p.getDouble(PARAM_RAKEANGLE, 0));
		eq.setSeismogenicDepth(p.getDouble(PARAM_SEISMOGENICDEPTH, 0));
		eq.setDepth2p5KmPerSecShearWaveVelocity(p.getDouble(PARAM_SHEARWAVEDEPTH, 0));
		eq.setCoseismicRuptureDepth(p.getDouble(PARAM_COSEISMICDEPTH, 0));
		// A fixed fault type per model comes from the event; otherwise every model gets the one
		// chosen.
		Map<String, String> faultTypes = p.getMap(PARAM_FAULTTYPEMAP);
		// The fallback is filled from the keys of models, so it must come after the weights loop.
		// With no single fault type given, the map stays empty.
		if (faultTypes == null || faultTypes.isEmpty()) {
			faultTypes = new HashMap<String, String>();
			String faultType = p.getString(ScenarioEarthquakeTask.PARAM_FAULTTYPE);
			if (faultType != null) {
				for (String model : models.keySet())
					faultTypes.put(model, faultType);
			}
		}
		eq.setFaultTypeMap(faultTypes);
		// The same soil geology is given both to the rupture parameters and to the earthquake.
		FeatureDataset soilGeology = (FeatureDataset) p.get(ScenarioEarthquakeTask.PARAM_SOILGEOLOGY);
		eq.setSoilGeology(soilGeology);

		GeometryFactory factory = new GeometryFactory();
		// The source site takes longitude as x, latitude as y and the focal depth, each 0 when
		// absent.
		Site source = new Site(factory.createPoint(new Coordinate(p.getDouble(ScenarioEarthquakeTask.PARAM_LONGITUDE, 0), p.getDouble(
				ScenarioEarthquakeTask.PARAM_LATITUDE, 0))), p.getDouble(ScenarioEarthquakeTask.PARAM_FOCALDEPTH, 0));

		EqSiteFactorParameters siteFactors = new EqSiteFactorParameters();
		siteFactors.setSiteFactorMethod(SITE_FACTOR_METHOD);

		scenarioEarthquake = new ScenarioEarthquake();
		scenarioEarthquake.setSourceSite(source);
		scenarioEarthquake.setRuptureParameters(eq);
		scenarioEarthquake.setSiteFactorParameters(siteFactors);
		scenarioEarthquake.setSiteClass(p.getString(ScenarioEarthquakeTask.PARAM_SITECLASS));
		scenarioEarthquake.setSiteClassMap((FeatureDataset) p.get(ScenarioEarthquakeTask.PARAM_SITECLASSMAP));
		scenarioEarthquake.setSoilGeology(soilGeology);
		scenarioEarthquake.setElevationSlopeMap((Dataset) p.get(ScenarioEarthquakeTask.PARAM_ELEVATION_SLOPEMAP));
		scenarioEarthquake.setUseEmbaymentDefault(p.getBoolean(ScenarioEarthquakeTask.PARAM_USEDEFAULTS, false));
		scenarioEarthquake.setUseStandardDeviation(computeStdDev);
		// Two units of progress were declared; one is reported here and done() closes the task.
		monitor.worked(1);
		scenarioEarthquake.setAttenuationModels(models);
		monitor.done();
	}

	@Override
	public void execute(IProgressMonitor monitor) {
		// The cell counts include both edges. A range of 2 with spacing 0.5 gives (int)(2 / 0.5) +
		// 1 = 5 columns, and abs gives the same count for reversed bounds.
		int columns = (int) (Math.abs(maxX - minX) / gridSpacing) + 1;
		int rows = (int) (Math.abs(maxY - minY) / gridSpacing) + 1;
		int bandsPerOutput = computeStdDev ? 3 : 1;
		// The names are captured once, so the band index o * bandsPerOutput + b here and b /
		// bandsPerOutput in the result loop point at the same output.
		String[] names = outputs.keySet().toArray(new String[outputs.size()]);

		monitor.beginTask(Messages.getString("ScenarioEarthquakeTask.HazardAnalysisTaskTitle"), columns * rows);
		// For example, 2 outputs with standard deviations give 6 single-band float rasters, with
		// output 1 in bands 3, 4 and 5.
		WritableRaster[] bands = new WritableRaster[names.length * bandsPerOutput];
		for (int b = 0; b < bands.length; b++)
			bands[b] = RasterFactory.createBandedRaster(DataBuffer.TYPE_FLOAT, columns, rows, 1, null);

		GeometryFactory factory = new GeometryFactory();
		// row 0 is the northern edge; values are taken at the cell centres
		for (int row = 0; row < rows && !monitor.isCanceled(); row++) {
			// The centre of row 0 is at maxY - spacing / 2. With maxY 36 and spacing 0.5, row 1 is
			// at 36 - 0.5 - 0.25 = 35.25.
			double latitude = maxY - gridSpacing * row - gridSpacing / 2;
			for (int column = 0; column < columns; column++) {
				// Columns step east from minX, and column 0 is centred at minX + spacing / 2.
				double longitude = minX + gridSpacing * column + gridSpacing / 2;
				Site site = new Site(factory.createPoint(new Coordinate(longitude, latitude)));
				for (int o = 0; o < names.length; o++) {
					try {
						// values has 1 or 3 entries, matching bandsPerOutput.
						double[] values = computeValues(site, outputs.get(names[o]));
						for (int b = 0; b < bandsPerOutput; b++)
							bands[o * bandsPerOutput + b].setSample(column, row, 0, values[b]);
					} catch (UnsupportedHazardException e) {
						// The failing output is logged and its cell keeps the raster's initial
						// value; the other outputs at this site are still computed.
						logger.error("Could not compute " + outputs.get(names[o]) + " at " + longitude + ", " + latitude, e);
					}
				}
				// One unit of progress per cell. Cancellation is checked only between rows, and
				// the rasters below are still built from the rows already filled.
				monitor.worked(1);
			}
		}

		GridCoverageFactory coverageFactory = FactoryFinder.getGridCoverageFactory(null);
		// The envelope is anchored at minX and maxY - rows * spacing and spans columns * spacing
		// by rows * spacing degrees. For example, 5 columns at 0.5 span 2.5 degrees.
		Envelope2D envelope = new Envelope2D(DefaultGeographicCRS.WGS84, minX, maxY - rows * gridSpacing, columns * gridSpacing, rows
				* gridSpacing);
		// One five-colour ramp is shared by every coverage.
		Color[] colors = new Color[] { Color.BLUE, Color.CYAN, Color.WHITE, Color.YELLOW, Color.RED };
		// Clearing stops a repeated execute from keeping rasters of an earlier run.
		results.clear();
		for (int b = 0; b < bands.length; b++) {
			// b / bandsPerOutput maps a band back to its output; with three bands per output, band
			// 4 belongs to output 1.
			String[] hazard = parseOutput(outputs.get(names[b / bandsPerOutput]));
			RasterDataset result = new RasterDataset();
			GridCoverage2D coverage = coverageFactory.create("Hazard Coverage", bands[b], envelope, null, null, null,
					new Color[][] { colors }, null);
			result.setGridCoverage(coverage);
			// The name is the result name (or "Hazard Output"), then the band index, the period
			// and the converted hazard, e.g. "Hazard Output0 0.0 PGA".
			String name = (resultName != null && resultName.length() > 0 ? resultName : DEFAULT_RESULT_NAME) + b + " " + hazard[1] + " "
					+ hazard[2];
			// With one band per output, b % 1 is always 0. So only standard deviation runs get the
			// "(-)" and "(+)" suffixes and the attribute, on the second and third band of each
			// output.
			if (b % bandsPerOutput == 1) {
				name += "(-)";
				result.setAttrib("StandardDeviation", Messages.getString("ScenarioEarthquakeTask.41"));
			} else if (b % bandsPerOutput == 2) {
				name += "(+)";
				result.setAttrib("StandardDeviation", "yes");
			}
			result.setFriendlyName(name);
			result.setTypeId(TYPE_ID);
			result.setFeatureGeometryType("Raster");
			result.setDataId(new DatasetId());
			// The key is generated from the friendly name, so this line must follow
			// setFriendlyName.
			result.getDataId().setKey(DatasetId.generateSemiUniqueKey(result.getFriendlyName()));
			// Magnitude and epicentre come from the earthquake built in initialize, so they are
			// the same on every band.
			result.setAttrib("magnitude", Double.toString(scenarioEarthquake.getRuptureParameters().getMagnitude()));
			result.setAttrib("latitude", Double.toString(scenarioEarthquake.getSourceSite().getLocation().getY()));
			result.setAttrib("longitude", Double.toString(scenarioEarthquake.getSourceSite().getLocation().getX()));
			result.setAttrib("period", hazard[1]);
			result.setAttrib("hazard", hazard[2]);
			result.setAttrib("units", getUnits(hazard[2]));
			result.setStyle(StyleProvider.createStyle(result));
			// Band 0 is stored under RESULT and the others under "anonymousRaster" plus their band
			// index, e.g. "anonymousRaster2".
			results.put(b == 0 ? ScenarioEarthquakeTask.RESULT : "anonymousRaster" + b, result);
		}
		monitor.done();
	}

	/**
	 * The median of an output at the site, followed, with standard deviations, by the median
	 * divided and multiplied by exp(sigma).
	 */
	private double[] computeValues(Site site, String output) throws UnsupportedHazardException {
		String[] hazard = parseOutput(output);
		String original = hazard[0];
		double period = Double.parseDouble(hazard[1]);
		String conversion = hazard[2];

		double median;
		String stdDevType;
		// For spectral acceleration the standard deviation is looked up by the period text (e.g.
		// "0.2"); for other motions it is looked up by the motion's own name (e.g. "PGA").
		if (original.equalsIgnoreCase("SA")) {
			median = scenarioEarthquake.getValueAtPoint(site, "SA", period, SpectrumMethods.SPECTRUM_DEFAULT, getUnits(original));
			stdDevType = hazard[1];
		} else {
			median = scenarioEarthquake.getValueAtPoint(site, original, period, SpectrumMethods.SPECTRUM_DEFAULT, getUnits(original));
			stdDevType = original;
		}
		// The median is converted only when the target differs from the original, from the
		// original's units to the target's at the same period, e.g. SA in g to SD in cm.
		if (!conversion.equalsIgnoreCase(original))
			median = HazardUtil.convertHazard(median, getUnits(original), period, original, getUnits(conversion), conversion);
		if (!computeStdDev)
			return new double[] { median };
		double sigma = scenarioEarthquake.getStandardDeviationValueAtPoint(site, stdDevType);
		// With median 0.3 and sigma 0.5, the bands get 0.3, 0.3 * exp(-0.5) ≈ 0.182 and 0.3 *
		// exp(0.5) ≈ 0.495.
		return new double[] { median, median * Math.exp(-sigma), median * Math.exp(sigma) };
	}

	/**
	 * "0.2 SA -> SD" gives {"SA", "0.2", "SD"}, "PGA" gives {"PGA", "0.0", "PGA"}.
	 */
	private static String[] parseOutput(String output) {
		String[] parts = output.split(" -> ");
		String[] first = parts[0].trim().split("\\s+");
		String original;
		String period;
		if (first.length > 1) {
			// The period goes through Double, so "1" and "1.00" both become "1.0". That is the
			// text parsed in computeValues and written into the period attribute.
			period = Double.toString(Double.parseDouble(first[0]));
			original = first[1];
		} else {
			period = "0.0";
			original = first[0];
		}
		// Without " -> " the output keeps its original hazard, so it is not converted.
		String conversion = parts.length > 1 ? parts[1].trim() : original;
		// Upper case lets the comparisons and getUnits see "SA", "SD" and the like.
		return new String[] { original.toUpperCase(), period, conversion.toUpperCase() };
	}

	/**
	 * Units of the hazard rasters, as ScenarioEarthquakeTask gives them.
	 */
	private static String getUnits(String hazard) {
		if (hazard.equalsIgnoreCase("PGA") || hazard.equalsIgnoreCase("SA"))
			return "g";
		if (hazard.equalsIgnoreCase("PGD"))
			return "m";
		if (hazard.equalsIgnoreCase("PGV") || hazard.equalsIgnoreCase("SV"))
			return "cm/s";
		if (hazard.equalsIgnoreCase("SD"))
			return "cm";
		// Hazard names not listed above get "Unknown".
		return "Unknown";
	}

	@Override
	public Map<String, Dataset> getResults() {
		// This is the same map that each execute clears and refills.
		return results;
	}

	/**
	 * @return the scenario earthquake the rasters were computed from
	 */
	public ScenarioEarthquake getScenarioEarthquake() {
		// null until initialize has run.
		return scenarioEarthquake;
	}
}
