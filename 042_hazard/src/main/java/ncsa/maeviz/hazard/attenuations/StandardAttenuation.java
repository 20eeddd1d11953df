package ncsa.maeviz.hazard.attenuations;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.maeviz.hazard.EqParameters;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.exceptions.UnsupportedHazardException;
import ncsa.maeviz.hazard.types.HazardMotionResult;
import ncsa.maeviz.hazard.types.SpectrumMethods;
import ncsa.maeviz.hazard.util.HazardUtil;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * Base of the ground motion attenuation models contributed to EXT_PT.
 * <p>
 * A model gets the earthquake's source site and rupture parameters and predicts a ground motion
 * at a site for a hazard type: "PGA", "PGV", "PGD" or a spectral period such as "0.2". Its
 * coefficients are read from the comma separated file that the extension names in its
 * "coefficients" attribute: the first line holds the column names, the second line is a comment
 * and is skipped, and each further line is one row. Column 1 holds the period label; most models
 * read their coefficients from column 2 on.
 * <p>
 * The hazard types a model can output are the period labels of its table ("PGA", "PGV" or "0.2
 * Sa" for a numeric period). The ...ClosestMatch methods evaluate the model at the requested
 * period, or at the nearest period it has when it has not that one.
 */
public abstract class StandardAttenuation implements IExecutableExtension {

	private final Logger logger = Logger.getLogger(StandardAttenuation.class);

	public static final String EXT_PT = "ncsa.maeviz.hazard.attenuationTypes";

	/** attribute of the extension that names the coefficient file */
	public static final String ATTR_COEFFICIENTS = "coefficients";

	private static final String SA_SUFFIX = " Sa";

	protected EqParameters ruptureParameters;

	protected Site sourceSite;

	/** the coefficient table, read on first use */
	protected TableDataset coefficients;

	/** column of the coefficient table that holds the period label */
	protected int period_column = 1;

	/** the hazard types this model can output, built on first use */
	protected List<String> hazardOutputTypes;

	/** site class index (0 is A, 3 is D) */
	protected int siteClass = HazardUtil.DEFAULT_SITE_CLASS;

	private BaseDescriptor descriptor;

	// ---------------------------------------------------------------------------------------
	// The model
	// ---------------------------------------------------------------------------------------

	/**
	 * @return the median ground motion at the site for the period label
	 */
	public abstract double getValue(String period, Site site) throws Exception;

	public abstract boolean canProduceStandardDeviation();

	public abstract double getStandardDeviation(double motion, String period, Site site) throws Exception;

	/**
	 * @return the aleatoric standard deviation (natural log units) for the period label
	 */
	public abstract double getAleatoricStdDev(String period, Site site) throws Exception;

	/**
	 * The epistemic variance of a motion as the squared misfit of its natural log from this model's
	 * median: (ln median - ln motion)^2.
	 */
	public double getEpistemicVariance(double motion, String period, Site site) throws Exception {
		return Math.pow(Math.log(getValue(period, site)) - Math.log(motion), 2);
	}

	public abstract String[] getFaultMechanisms();

	public abstract boolean isAzimuthAngleRequired();

	public abstract boolean isCoseismicRuptureDepthRequired();

	public abstract boolean isDipAngleRequired();

	public abstract boolean isFaultTypeRequired();

	public abstract boolean isGeologyRequired();

	public abstract boolean isRakeAngleRequired();

	public abstract boolean isShearWaveDepthRequired();

	public abstract boolean isShearWaveDepth10Required();

	public abstract boolean isSeismogenicDepthRequired();

	public abstract boolean isSoilMapRequired();

	public abstract boolean isSoilTypeRequired();

	/**
	 * Whether every site counts as inside the embayment for this model.
	 */
	public boolean isAlwaysEmbayment() {
		return false;
	}

	// ---------------------------------------------------------------------------------------
	// Closest match
	// ---------------------------------------------------------------------------------------

	/**
	 * @return the median motion for the hazard type, or for the nearest period the model has, with
	 *         the period label used
	 * @throws UnsupportedHazardException when the model has neither the type nor a period near it
	 */
	public HazardMotionResult getValueClosestMatch(String hazardType, Site site) throws Exception {
		String period = findClosestPeriod(hazardType);
		return new HazardMotionResult(getValue(period, site), period);
	}

	public HazardMotionResult getAleatoricStdDevClosestMatch(String hazardType, Site site) throws Exception {
		String period = findClosestPeriod(hazardType);
		return new HazardMotionResult(getAleatoricStdDev(period, site), period);
	}

	public HazardMotionResult getEpistemicVarianceClosestMatch(double motion, String hazardType, Site site) throws Exception {
		String period = findClosestPeriod(hazardType);
		return new HazardMotionResult(getEpistemicVariance(motion, period, site), period);
	}

	/**
	 * @return whether the model outputs the hazard type itself ("PGA", "0.2", "0.2 Sa", "1 sec Sa")
	 */
	public boolean canOutput(String hazardType) {
		String key = periodKey(hazardType);
		for (String output : getHazardOutputTypes()) {
			if (periodKey(output).equals(key))
				return true;
		}
		return false;
	}

	/**
	 * @return whether the model outputs both periods of a spectrum method; methods that are not
	 *         spectra are always supported
	 */
	public boolean supportsSpectrum(int spectrumMethod) {
		if (!SpectrumMethods.isActualSpectrum(spectrumMethod))
			return true;
		String[] hazards = SpectrumMethods.spectrumHazards(spectrumMethod);
		return canOutput(hazards[0]) && canOutput(hazards[1]);
	}

	/**
	 * The period label of this model for the hazard type: its own label when it outputs the type,
	 * otherwise, for PGA and spectral periods, the label of its nearest PGA or spectral period.
	 */
	private String findClosestPeriod(String hazardType) throws UnsupportedHazardException {
		String key = periodKey(hazardType);
		String closest = null;
		double gap = Double.MAX_VALUE;
		double wanted = motionPeriod(key);
		for (String output : getHazardOutputTypes()) {
			String outputKey = periodKey(output);
			if (outputKey.equals(key))
				return periodLabel(output);
			double outputPeriod = motionPeriod(outputKey);
			if (!Double.isNaN(wanted) && !Double.isNaN(outputPeriod) && Math.abs(outputPeriod - wanted) < gap) {
				gap = Math.abs(outputPeriod - wanted);
				closest = periodLabel(output);
			}
		}
		if (closest == null)
			throw new UnsupportedHazardException(getClass().getName() + " does not support " + hazardType);
		logger.debug(getClass().getName() + " has no " + hazardType + ", using " + closest);
		return closest;
	}

	/**
	 * A comparable key for a hazard type: the period as a number for "0.2", "0.20", "0.2 Sa" or
	 * "0.2 sec", otherwise the name in upper case.
	 */
	private static String periodKey(String hazardType) {
		String type = hazardType.trim();
		String first = type.split("\\s+")[0];
		try {
			return Double.toString(Double.parseDouble(first));
		} catch (NumberFormatException e) {
			return type.toUpperCase(Locale.ENGLISH);
		}
	}

	/**
	 * The period in seconds of PGA (0) or a spectral key; NaN for other motions such as PGV.
	 */
	private static double motionPeriod(String key) {
		if ("PGA".equals(key))
			return 0;
		try {
			return Double.parseDouble(key);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/**
	 * The table's period label of an output type: "0.2 Sa" gives "0.2".
	 */
	private static String periodLabel(String outputType) {
		if (outputType.endsWith(SA_SUFFIX))
			return outputType.substring(0, outputType.length() - SA_SUFFIX.length());
		return outputType;
	}

	/**
	 * @return the units of a motion: cm/s for PGV and SV, m for PGD, cm for SD, g otherwise
	 */
	public static String getUnits(String period) {
		String key = (period == null ? "" : period).trim().toUpperCase(Locale.ENGLISH);
		if (key.endsWith("PGV") || key.endsWith("SV"))
			return "cm/s";
		if (key.endsWith("PGD"))
			return "m";
		if (key.endsWith("SD"))
			return "cm";
		return "g";
	}

	// ---------------------------------------------------------------------------------------
	// Coefficients and outputs
	// ---------------------------------------------------------------------------------------

	public List<String> getHazardOutputTypes() {
		if (hazardOutputTypes == null)
			initHazardOutputs();
		return hazardOutputTypes;
	}

	/**
	 * One output type per distinct period label of the coefficient table: numeric labels become
	 * "label Sa", others (PGA, PGV, PGD) stay as they are.
	 */
	protected void initHazardOutputs() {
		hazardOutputTypes = new LinkedList<String>();
		if (coefficients == null)
			readCoefficients();
		DefaultTableModel model = coefficients.getTableModel();
		for (int row = 0; row < model.getRowCount(); row++) {
			Object cell = model.getValueAt(row, period_column);
			if (cell == null)
				continue;
			String type = cell.toString().trim();
			try {
				Double.parseDouble(type);
				type = type + SA_SUFFIX;
			} catch (NumberFormatException e) {
				// PGA, PGV and PGD keep their name
			}
			if (!hazardOutputTypes.contains(type))
				hazardOutputTypes.add(type);
		}
	}

	/**
	 * Reads the coefficient table from the file named by the extension. Without one the table is
	 * empty and the model outputs nothing.
	 */
	protected void readCoefficients() {
		coefficients = new TableDataset();
		coefficients.setFriendlyName(getClass().getName());
		Vector<String> columns = new Vector<String>();
		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		URL url = descriptor == null ? null : BaseDescriptorHelper.getResourceUrl(ATTR_COEFFICIENTS, descriptor);
		if (url == null) {
			logger.error("No coefficient file for attenuation " + getClass().getName());
		} else {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
				try {
					String line = reader.readLine();
					if (line != null) {
						for (String column : line.split(","))
							columns.add(column.trim());
						// the second line describes the table
						reader.readLine();
						while ((line = reader.readLine()) != null) {
							if (line.trim().length() == 0)
								continue;
							Vector<String> row = new Vector<String>();
							for (String cell : line.split(","))
								row.add(cell.trim());
							rows.add(row);
						}
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				logger.error("Could not read the coefficients of " + getClass().getName() + " from " + url, e);
			}
		}
		coefficients.setTableModel(new DefaultTableModel(rows, columns));
	}

	/**
	 * The first count coefficients of the row of a period label, from column 2 on. The row whose
	 * label equals the period is taken, else the first whose label starts the period. No row, or a
	 * cell that is not a number, gives 0 there.
	 */
	protected double[] getCoefficients(String period, int count) {
		if (coefficients == null)
			readCoefficients();
		DefaultTableModel model = coefficients.getTableModel();
		double[] values = new double[count];
		int row = -1;
		for (int i = 0; i < model.getRowCount() && row == -1; i++) {
			Object label = model.getValueAt(i, period_column);
			if (label != null && label.toString().equalsIgnoreCase(period))
				row = i;
		}
		for (int i = 0; i < model.getRowCount() && row == -1; i++) {
			Object label = model.getValueAt(i, period_column);
			if (label != null && period.startsWith(label.toString()))
				row = i;
		}
		if (row == -1) {
			logger.debug("Failed to find the coefficients for period: " + period);
			return values;
		}
		for (int i = 0; i < count && i + 2 < model.getColumnCount(); i++) {
			Object cell = model.getValueAt(row, i + 2);
			try {
				values[i] = Double.parseDouble(cell.toString());
			} catch (RuntimeException e) {
				logger.warn("Coefficient " + i + " of period " + period + " is not a number: " + cell);
			}
		}
		return values;
	}

	// ---------------------------------------------------------------------------------------
	// Settings
	// ---------------------------------------------------------------------------------------

	/**
	 * Called by the extension registry when the model is created from its extension.
	 */
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		descriptor = new BaseDescriptor(config);
	}

	/**
	 * @return the extension this model was created from, or null when it was not
	 */
	public BaseDescriptor getDescriptor() {
		return descriptor;
	}

	public void setSourceSite(Site sourceSite) {
		this.sourceSite = sourceSite;
	}

	public void setRuptureParameters(EqParameters ruptureParameters) {
		this.ruptureParameters = ruptureParameters;
	}

	public void setSiteClass(int siteClass) {
		this.siteClass = siteClass;
	}
}
