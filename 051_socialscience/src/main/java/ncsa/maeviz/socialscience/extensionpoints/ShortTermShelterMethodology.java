package ncsa.maeviz.socialscience.extensionpoints;

import ncsa.gis.util.FeatureUtils;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;

/**
 * A way of estimating how many people of a census block group need short-term shelter, given the
 * households dislocated in it. Methodologies are contributed to the extension point
 * ncsa.maeviz.socialscience.shortTermShelterMethodologies as &lt;methodology tag name class/&gt;; the
 * short-term shelter task creates the one whose tag it is given.
 */
public abstract class ShortTermShelterMethodology {
	private final Logger logger = Logger.getLogger(getClass());

	/** the census block group being computed */
	protected Feature censusBlock;

	/**
	 * @param censusBlock the census block group
	 * @param damageLevel the households dislocated in it
	 * @return the number of its people who need short-term shelter
	 */
	public abstract int computeShortTermShelterNeeds(Feature censusBlock, double damageLevel);

	/**
	 * @param censusBlock the census block group
	 * @param damageLevel the households dislocated in it
	 * @return the percent of its people who need short-term shelter
	 */
	public abstract double computePercentShortTermShelterNeeds(Feature censusBlock, double damageLevel);

	/**
	 * @return the census block group's value of the field (matched ignoring case) as a number; 0
	 *         when it has no such field or the field is empty
	 */
	protected double getDoubleAttribute(String field) {
		int index = FeatureUtils.findColumn(censusBlock, field);
		if (index == -1 || censusBlock.getAttribute(index) == null) {
			logger.warn("No " + field + " in census block group " + censusBlock.getID());
			return 0;
		}
		return Double.parseDouble(censusBlock.getAttribute(index).toString());
	}
}
