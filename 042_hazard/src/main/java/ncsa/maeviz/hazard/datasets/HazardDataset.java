package ncsa.maeviz.hazard.datasets;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.util.RasterUtils;
import ncsa.maeviz.hazard.ScenarioEarthquake;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.exceptions.UnsupportedHazardException;
import ncsa.maeviz.hazard.liquefaction.HazusLiquefaction;
import ncsa.maeviz.hazard.types.Liquefaction;
import ncsa.maeviz.hazard.types.SpectrumMethods;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.opengis.coverage.PointOutsideCoverageException;

/**
 * Raster dataset that answers hazard queries from an attached ScenarioEarthquake when one is set.
 * Otherwise it reads its own grid and converts the value to the requested hazard and units.
 */
public class HazardDataset extends RasterDataset {
	
	/**
	 * Constants
	 */
	public static final String FORMAT = "hazard";
	public static final String TYPE_ID = "ncsa.maeviz.hazard.schemas.hazard.v1.0";

	/**
	 * Instance variables
	 */
	ScenarioEarthquake scenarioEarthquake = null;
	private String lastConversion = null;

	
	/**
	 * Constructors
	 */
	public HazardDataset() {
		super();
	}
	/**
	 * Copies grid, attributes, style, names, metadata and data id from rds, but always retypes the
	 * result as TYPE_ID. No scenario is set, so queries take the raster path.
	 */
	public HazardDataset(RasterDataset rds) {
		super();
		setGridCoverage(rds.getGridCoverage());
		setAttribs(rds.getAttributes());
		this.style = rds.getStyle();
		this.featureGeometryType = rds.getFeatureGeometryType();
		this.friendlyName = rds.getFriendlyName();
		this.originalFriendlyName = rds.getOriginalFriendlyName();
		typeId = TYPE_ID;
		this.metadata = rds.getMetadata();
		this.dataId = rds.getDataId();
	}
	
	/**
	 * Gets a value of the primary hazard type (units specified by the ScenarioEarthquake object) for the given point.
     * This method uses the primary period of 0.0 and returns values in units of 'g'.
	 *  
	 * @param location
	 * @param hazardName
     *
	 * @return
	 */
	public double getValueAt(Point location, String hazardName) throws UnsupportedHazardException
	{
		// Uses spectrum id 0, the configured spectrum method, and period 0.0.
		return this.getValueAt(location, hazardName, SpectrumMethods.SPECTRUM_DEFAULT, 0.0, "g");
	}

    /**
     * Gets a value of the given hazard type for the given point, using the given period
     * and returning values in the given units.
     *
     * @param hazardName
     * @param period
     * @param location
     * @return
     * @throws UnsupportedHazardException
     */
    public double getValueAt(Point location, String hazardName, double period, String units) throws UnsupportedHazardException
    {
        return this.getValueAt(location, hazardName, SpectrumMethods.SPECTRUM_DEFAULT, period, units);
    }

	/**
	 * Gets a value of the given hazard type for the given point. If a scenario earthquake is set, the value
	 * comes from it; otherwise the raster value at the point is converted to the requested units. Returns 0
	 * for points outside the coverage.
	 *
	 * @param location
	 * @param hazardName
	 * @return
	 */
	public double getValueAt(Point location, String hazardName, int spectrumTypeId, double period, String units) throws UnsupportedHazardException {
		Site site = new Site(location);
		double value = 0;
		if(scenarioEarthquake != null ) { //scenario Earthquake is available
			value = scenarioEarthquake.getValueAtPoint(site, hazardName, period, spectrumTypeId, units);
            // Only this branch records lastConversion. The raster branch leaves any earlier value
            // in place.
            lastConversion = scenarioEarthquake.getAndClearLastConversion();
        }
		else { // no scenario available, treat dataset as normal raster dataset
			//we will need to convert output to g units

			Dataset[] dsArray = new Dataset[1];
			dsArray[0] = this;
			// Only this dataset is searched. Null means this raster cannot supply hazardName at
			// this period.
			RasterDataset hazard = HazardUtil.findHazard(dsArray, hazardName, period);

			if (hazard == null) {
				throw new UnsupportedHazardException("raster cannot support " + hazardName + ", " + "period of " + period);
			}

			// A NaN x coordinate marks an unsupported point. It yields 0 before any raster lookup.
			if (Double.isNaN(site.getLocation().getX()) ) {
				//selected point no supported, return 0
				return 0;
			}

			try {
				String inputUnits = getAttrib("units");
				String inputHazard = getAttrib("hazard");

				//TODO:  Consider stdDeviation here..but does it really improve anything..and also need to consider the distTofault as well
				value = RasterUtils.findRasterPoint(site.getLocation(), this);
				// The raw cell is read in this dataset's own "units" and "hazard" attributes, then
				// converted to the requested ones.
				value = HazardUtil.convertHazard(value, inputUnits, period, inputHazard, units, hazardName);
			} catch (PointOutsideCoverageException pe) {
				//return default value of 0..
				value = 0;
			}
			
		}

		return value;
	}

	/**
	 * Only a scenario earthquake provides a standard deviation. Plain raster datasets always
	 * report 0.0.
	 */
	public double getStdDev(Point location, String hazardName) throws UnsupportedHazardException {
		Site site = new Site(location);
		if(scenarioEarthquake != null ) { //scenario Earthquake is available
			return scenarioEarthquake.getStandardDeviationValueAtPoint(site, hazardName);
		}
		else { //no scenario earthquake ...return 0
			return 0.0;
		}
	}

	public boolean supportsHazard(String hazard, double period){
		// Non-strict lookup with spectrum id 0, the configured spectrum method.
		return supportsHazard(hazard, period, SpectrumMethods.SPECTRUM_DEFAULT, false);
	}

    /**
     * Answers by probing. If the scenario or findHazard rejects the hazard and period, the result
     * is false. strict only affects the raster branch.
     */
    public boolean supportsHazard(String hazard, double period, int spectrumTypeId, boolean strict){
        try {
            if (scenarioEarthquake != null ) { //scenario Earthquake is available
                GeometryFactory gf = new GeometryFactory();
                // The probe needs no real location, only whether the scenario throws for this
                // hazard and period.
                Point p = gf.createPoint(new Coordinate(Double.NaN, Double.NaN));
                Site site = new Site(p);
                scenarioEarthquake.getValueAtPoint(site, hazard, period, spectrumTypeId);
                return true;
            }
            else { // no scenario available, treat dataset as normal raster dataset
                Dataset[] dsArray = new Dataset[1];
                dsArray[0] = this;
                RasterDataset hazardDS = HazardUtil.findHazard(dsArray, hazard, period, strict);

                return hazardDS != null;
            }
        } catch (UnsupportedHazardException e) {
            //this is ok
            return false;
        }

    }
	
	/**
	 * Sets the scenario earthquake information.  If <i>eqscenario</i> wasn't modified, there is no need
	 * to call this since it is read in as a reference by the factory.
	 * 
	 * @param eqscenario
	 */
	public void setScenarioEarthquake(ScenarioEarthquake eqscenario) {
		// Passing null drops the scenario but keeps magnitude, longitude and latitude attributes
		// set by an earlier scenario.
		this.scenarioEarthquake = eqscenario;
		if (eqscenario != null) {
			// These attributes are copied into the dataset properties on ingestion. Source x is
			// stored as longitude and y as latitude.
			this.setAttrib("magnitude", Double.toString(eqscenario.getRuptureParameters().getMagnitude()));
			this.setAttrib("longitude", Double.toString(eqscenario.getSourceSite().getLocation().getX()));
			this.setAttrib("latitude",  Double.toString(eqscenario.getSourceSite().getLocation().getY()));
		}
	}
	/**
	 * Returns the ScenarioEarthquake for this dataset.  Will return null if one was not a part of this dataset.
	 * 
	 * @return
	 */
	public ScenarioEarthquake getScenarioEarthquake() {
		return scenarioEarthquake;
	}
	
	/**
	 * @see ncsa.gis.Dataset#getDataFormat()
	 */
	public String getDataFormat() {
		return FORMAT;
	}
	
	/**
	 * Gets a string representation of the last value conversion that was done with this dataset
	 * and clear the last conversion value.
	 * @return
	 */
	public String getAndClearLastConversion() {
		// Each conversion string is handed out once; a second call returns null until another
		// conversion is recorded.
		String last = lastConversion;
		lastConversion = null;
		return last;
	}

	/**
	 * Convenience method to return the Liquefaction object as the specified type.
	 * @param liquefactionType
	 * @return Liquefaction model associated with the ScenarioEarthquake or null if not set.
	 */
	public Liquefaction getLiquefaction(String liquefactionType) {
		// includesLiquefaction is false without a scenario, so scenarioEarthquake is non-null in
		// the true branch.
		if (this.includesLiquefaction(liquefactionType))
			return scenarioEarthquake.getLiquefaction();
		else
			return null;
	}

    public boolean includesLiquefaction() { return includesLiquefaction(null); }
    public boolean includesLiquefaction(String l_type) {
        if (scenarioEarthquake == null) return false;

        return scenarioEarthquake.includesLiquefaction(l_type);
    }

    /**
     * Returns -1 when neither a scenario model nor a "liquefactionPGD" raster is available.
     */
    public double getLiquefactionPermanentGroundDeformation(Point site) {
        if (scenarioEarthquake == null) {
            Dataset[] dsArray = new Dataset[1];
            dsArray[0] = this;
            RasterDataset hazard = HazardUtil.findHazard(dsArray, "liquefactionPGD", 0, false);
            if (hazard == null) return -1;

            //don't need to convert
            try {
                return RasterUtils.findRasterPoint(site, hazard);
            } catch (PointOutsideCoverageException pe) {
                //return default value of 0..
                return 0;
            }
        }
        else {
            //can use Hazus
            if (this.includesLiquefaction("hazus-liquefaction")) {
                // The cast relies on the "hazus-liquefaction" check above matching a
                // HazusLiquefaction model.
                HazusLiquefaction hazus = (HazusLiquefaction)this.getLiquefaction("hazus-liquefaction");
                return hazus.getPermanentGroundDeformation(site);
            }
            else return -1;
        }

    }

    public double[] getProbabilityOfGroundFailure(Point site) {
        if (scenarioEarthquake != null && includesLiquefaction()) {
            return scenarioEarthquake.getProbabilityOfGroundFailure(site);
        } else {
            //return pgf as arr
            return new double[] {0, 0, 0};
        }
    }
}
