package ncsa.maeviz.hazard.types;

import java.util.ArrayList;

import ncsa.gis.datasets.TableDataset;
import ncsa.maeviz.hazard.EqSiteFactorParameters;
import ncsa.maeviz.hazard.Site;

/**
 * Base for site amplification models. Subclasses implement getSiteAmplification for a site, hazard
 * value, site class and period, and may use the short-period and long-period factor tables and the
 * earthquake parameters set here. It also keeps an ordered list of parameter names without
 * duplicates.
 */
public abstract class HazardSiteFactor {
	protected TableDataset shortPeriodSiteFactors;
	protected TableDataset longPeriodSiteFactors;
	protected EqSiteFactorParameters siteFactorParameters;
	
	/**
	 * Names keep the order in which they were first added. getParameterList returns this list
	 * itself, so callers share it.
	 */
	private ArrayList<String> parameterList = new ArrayList<String>();
	public static final String EXT_PT = "ncsa.maeviz.hazard.siteFactorTypes";
	
	public abstract double getSiteAmplification(Site site, double hazard, int siteClass, String period);

	/*
	 * @return the shortPeriodSiteFactors
	 */
	public TableDataset getShortPeriodSiteFactors() {
		return shortPeriodSiteFactors;
	}

	/**
	 * @param shortPeriodSiteFactors
	 *            the shortPeriodSiteFactors to set
	 */
	public void setShortPeriodSiteFactors(TableDataset shortPeriodSiteFactors) {
		this.shortPeriodSiteFactors = shortPeriodSiteFactors;
	}

	/**
	 * @return the longPeriodSiteFactors
	 */
	public TableDataset getLongPeriodSiteFactors() {
		return longPeriodSiteFactors;
	}

	/**
	 * @param longPeriodSiteFactors
	 *            the longPeriodSiteFactors to set
	 */
	public void setLongPeriodSiteFactors(TableDataset longPeriodSiteFactors) {
		this.longPeriodSiteFactors = longPeriodSiteFactors;
	}

	/**
	 * A name already in the list, compared with equals, is not added again.
	 */
	public boolean addParameter(String parameter) {
		if (!parameterList.contains(parameter))
			this.parameterList.add(parameter);
		
		return false;
	}

	public ArrayList<String> getParameterList() {
		return parameterList;
	}
	/**
	 * @return the siteFactorParameters
	 */
	public EqSiteFactorParameters getSiteFactorParameters() {
		return siteFactorParameters;
	}

	/**
	 * @param siteFactorParameters the siteFactorParameters to set
	 */
	public void setSiteFactorParameters(
			EqSiteFactorParameters siteFactorParameters) {
		this.siteFactorParameters = siteFactorParameters;
	}
}
