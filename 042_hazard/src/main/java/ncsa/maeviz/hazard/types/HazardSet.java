/*
 * Collects raster hazard datasets and reads a hazard value or its standard deviation at a point.
 * getHazardVal and getStdDev first look for a dataset that supports the hazard and period exactly.
 * Otherwise they fall back to the last loosely matching dataset, whose value may be shaped by the
 * NEHRP or HAZUS spectrum and is then converted to the requested hazard and units. Conversion
 * notices collect in a shared warnings list that callers read through getWarnings.
 */
package ncsa.maeviz.hazard.types;

import com.vividsolutions.jts.geom.Point;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.datasets.RasterDataset;
import ncsa.maeviz.hazard.datasets.HazardDataset;
import ncsa.maeviz.hazard.exceptions.UnsupportedHazardException;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;

/**
 * This class is designed to encapsulate methods for finding the appropriate hazard dataset and reading hazard values from it.
 * 
 * In case no hazard dataset supports the selected hazard directly, the value is converted from the best matching dataset.
 * 
 */
public class HazardSet {

	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Searched in insertion order. For exact matches the first dataset wins, while the fallback
	 * and spectrum searches keep the last match.
	 */
	protected List<HazardDataset> hazardDatasets = new LinkedList<HazardDataset>();

	/**
	 * Holds each distinct conversion message once. Nothing in this class removes entries, so the
	 * list grows across calls.
	 */
	protected List<String> warnings = new LinkedList<String>();

	protected static final String MOTION_CONVERSION_WARNING = Messages.getString("HazardSet.groundMotionConverted");

	/**
	 * A plain raster dataset is wrapped in a new HazardDataset, so every list entry offers the
	 * hazard query methods.
	 */
	public void addDataset(RasterDataset ds) {
		if (!(ds instanceof HazardDataset)) {
			HazardDataset haz = new HazardDataset(ds);
			hazardDatasets.add(haz);
		}
		else
			hazardDatasets.add((HazardDataset) ds);
	}

	/**
	 * Replaces the current datasets rather than adding to them.
	 */
	public void setDatasets(List<RasterDataset> ds) {
		hazardDatasets.clear();
		addDatasets(ds);
	}

	public void setDatasets(RasterDataset ds) {
		hazardDatasets.clear();
		addDataset(ds);
	}

	/**
	 * Returns the live internal list, so changes made through it affect later lookups.
	 */
	public List<HazardDataset> getDatasets() {
		return hazardDatasets;
	}

	public void addDatasets(List<RasterDataset> ds) {
		Iterator<RasterDataset> itr = ds.iterator();
		while (itr.hasNext()) {
			addDataset(itr.next());
		}
	}

	// UTILITY METHODS
	/**
	 * Do not add duplicate warnings
	 * 
	 * @param warning
	 */
	protected void addWarning(String warning) {
		if (warnings.contains(warning))
			return;
		warnings.add(warning);
	}

	/**
	 * Only exact lowercase "pga" and "pgv" change: "pga" becomes "PGA", but "Pga" is left as is.
	 */
	protected String upperCaseOnPGVandPGA(String hazard) {
		return hazard.replace("pga", "PGA").replace("pgv", "PGV");
	}

	/**
	 * Takes the 0.2 s value and the 1.0 s value divided by the period, and returns the smaller.
	 * With 1.0 at 0.2 s, 0.6 at 1.0 s and period 2.0, the second term is 0.3, so 0.3 is returned;
	 * with period 0.5 it is 1.2, so 1.0 is returned. Returns 0 when either period has no dataset
	 * or a read fails.
	 */
	protected double getNEHRPAdjustedHazardValue(Point p, String hazard, double period, String reqUnits) {
		double retVal = 0;

		HazardDataset asSet = null;
		HazardDataset avSet = null;
		for (HazardDataset dataset : hazardDatasets) {
			// The loop never stops early, so the last dataset supporting each period is used.
			if (dataset.supportsHazard(hazard, 0.2))
				asSet = dataset;
			if (dataset.supportsHazard(hazard, 1.0))
				avSet = dataset;
		}
		if (asSet == null || avSet == null) {
			logger.error(hazard + " at period 0.2 or 1.0 not supported, returning 0");
			return 0;
		}

		try {
			double asValue = asSet.getValueAt(p, hazard, SpectrumMethods.SPECTRUM_BEST_FIT, 0.2, reqUnits);
			double avValue = avSet.getValueAt(p, hazard, SpectrumMethods.SPECTRUM_BEST_FIT, 1.0, reqUnits) / period;
			retVal = Math.min(asValue, avValue);
		} catch (UnsupportedHazardException uhe) {
			logger.error(hazard + " at period 0.2 or 1.0 not supported, returning 0");
			retVal = 0;
		}

		return retVal;
	}

	/**
	 * Same as the NEHRP form, but the short-period point is 0.3 s instead of 0.2 s.
	 */
	protected double getHAZUSAdjustedHazardValue(Point p, String hazard, double period, String reqUnits) {
		double retVal = 0;

		HazardDataset asSet = null;
		HazardDataset avSet = null;
		for (HazardDataset dataset : hazardDatasets) {
			if (dataset.supportsHazard(hazard, 0.3))
				asSet = dataset;
			if (dataset.supportsHazard(hazard, 1.0))
				avSet = dataset;
		}
		if (asSet == null || avSet == null) {
			logger.error(hazard + " at period 0.3 or 1.0 not supported, returning 0");
			return 0;
		}

		try {
			double asValue = asSet.getValueAt(p, hazard, SpectrumMethods.SPECTRUM_BEST_FIT, 0.3, reqUnits);
			double avValue = avSet.getValueAt(p, hazard, SpectrumMethods.SPECTRUM_BEST_FIT, 1.0, reqUnits) / period;
			retVal = Math.min(asValue, avValue);
		} catch (UnsupportedHazardException uhe) {
			logger.error(hazard + " at period 0.2 or 1.0 not supported, returning 0");
			retVal = 0;
		}

		return retVal;
	}

	public List<String> getWarnings() {
		return warnings;
	}

	public Liquefaction retrieveLiquefaction(String liquefaction) {
		for (HazardDataset dataset : hazardDatasets) {
			if (dataset.includesLiquefaction(liquefaction))
				return dataset.getLiquefaction(liquefaction);
		}

		return null;
	}

	public boolean supportsLiquefaction(String liquefaction) {
		for (HazardDataset dataset : hazardDatasets) {
			if (dataset.includesLiquefaction(liquefaction))
				return true;
		}

		return false;
	}

	public boolean supportsLiquefaction() {
		return supportsLiquefaction(null);
	}

	/**
	 * Only the first dataset that includes liquefaction is asked. With none, four zero
	 * probabilities are returned.
	 */
	public double[] getProbabilitiesOfGroundFailure(Point p) {
		for (HazardDataset dataset : hazardDatasets) {
			if (dataset.includesLiquefaction()) {
				return dataset.getProbabilityOfGroundFailure(p);
			}
		}

		// empty value
		return new double[] { 0, 0, 0, 0 };
	}

	/**
	 * -1 marks no value. The first dataset that gives anything else wins, and an empty list yields
	 * -1.
	 */
	public double getLiquefactionPermanentGroundDeformation(Point p) {
		double retVal = -1;
		for (HazardDataset dataset : hazardDatasets) {
			retVal = dataset.getLiquefactionPermanentGroundDeformation(p);
			if (retVal != -1)
				return retVal;
		}

		return retVal;
	}

	/**
	 * PGA, PGD and PGV are looked up by hazard name; any other hazard is looked up by the period
	 * as a string, such as "0.3". Without an exact match, the last loose match is asked by period.
	 * No match or a failed read gives 0.
	 */
	public double getStdDev(Point p, double period, String requiredHazard, String requiredF, int spectrumMethod) {
		double retVal = 0;
		boolean unsupported = true;
		HazardDataset best = null;
		for (HazardDataset dataset : hazardDatasets) {
			if (dataset.supportsHazard(requiredHazard, period, spectrumMethod, true)) {
				try {
					if (requiredHazard.equalsIgnoreCase("PGA") || requiredHazard.equalsIgnoreCase("PGD") || requiredHazard.equalsIgnoreCase("PGV")) {
						retVal = dataset.getStdDev(p, requiredHazard);
					}
					else {
						retVal = dataset.getStdDev(p, Double.toString(period));
					}
					unsupported = false;
					// Stops at the first dataset that answers. A dataset that throws is skipped
					// and the next one is tried.
					break;
				} catch (UnsupportedHazardException uhe) {

				}
			}
		}

		if (unsupported) {
			for (HazardDataset dataset : hazardDatasets) {
				if (dataset.supportsHazard(requiredHazard, period, spectrumMethod, false))
					best = dataset;
			}
			if (best == null)
				return 0;
			String hazard = best.getAttrib("hazard");
			String f = best.getAttrib("units");
			hazard = hazard == null ? requiredHazard : hazard;
			f = f == null ? requiredF : f;

			try {
				retVal = best.getStdDev(p, Double.toString(period));
			} catch (UnsupportedHazardException uhe) {
				retVal = 0;
			}
		}
		return retVal;
	}

	/**
	 * A null unit defaults to "g". An exact match returns the dataset value directly. Otherwise
	 * the last loose match supplies the hazard name and units, or the requested ones where its
	 * attributes are absent, and the value read is converted to the requested hazard and units.
	 */
	public double getHazardVal(Point p, double period, String requiredHazard, String requiredF, int spectrumMethod) {
		if (requiredF == null)
			requiredF = "g";
		boolean unsupported = true;
		HazardDataset best = null;
		for (HazardDataset dataset : hazardDatasets) {
			if (dataset.supportsHazard(requiredHazard, period, spectrumMethod, true)) {
				try {
					double retVal = dataset.getValueAt(p, requiredHazard, spectrumMethod, period, requiredF);
					// log any warnings about conversion of hazard units
					String hazardConversion = dataset.getAndClearLastConversion(); // put any inner conversion warnings out
					if (hazardConversion != null) {
						addWarning(MOTION_CONVERSION_WARNING + ": " + hazardConversion);
					}
					return retVal;
				} catch (UnsupportedHazardException uhe) {

				}
			}
		}

		// If control reaches here, we don't support the hazard at desired period.
		for (HazardDataset dataset : hazardDatasets) {
			if (dataset.supportsHazard(requiredHazard, period, spectrumMethod, false))
				best = dataset;
		}
		if (best == null)
			return 0;
		String units = best.getAttrib("units");
		String hazard = best.getAttrib("hazard");
		// A warning is added only when the dataset names a different hazard; differing units alone
		// add none here.
		if (hazard != null && ! hazard.equalsIgnoreCase(requiredHazard)) {
			addWarning(MOTION_CONVERSION_WARNING + ": " + hazard + " to " + requiredHazard);
		}
		hazard = hazard == null ? requiredHazard : hazard;
		units = units == null ? requiredF : units;

		double retVal = 0;
		try {
			// The HAZUS and NEHRP helpers search all datasets again rather than reading from best
			// alone.
			if (spectrumMethod == SpectrumMethods.SPECTRUM_HAZUS) {
				retVal = getHAZUSAdjustedHazardValue(p, hazard, period, units);
			}
			else if (spectrumMethod == SpectrumMethods.SPECTRUM_NEHRP) {
				retVal = getNEHRPAdjustedHazardValue(p, hazard, period, units);
			}
			else {
				retVal = best.getValueAt(p, hazard, SpectrumMethods.SPECTRUM_BEST_FIT, period, units);
			}
		} catch (UnsupportedHazardException uhe) {
			// An unsupported read is logged and leaves the value at 0.
			logger.error(uhe);
		}

		// A NaN read becomes 0 before conversion.
		if (Double.isNaN(retVal))
			retVal = 0;
		return HazardUtil.convertHazard(retVal, units, 0.0, hazard, requiredF, requiredHazard);
	}
}
