package ncsa.maeviz.decisionsupport.types;

import ncsa.gis.datasets.TableDataset;

import org.geotools.feature.Feature;

/**
 * Decision attribute of the expected indoor deaths of a building (the Death rows of the indoor
 * casualty fraction table; see IndoorCasualties).
 */
public class IndoorDeaths extends IndoorCasualties {

	protected String getSeverity() {
		return "Death";
	}

	public void setDeathFractionTable(TableDataset deathFractionTable) {
		setCasualtyFractionTable(deathFractionTable);
	}

	/**
	 * @return the expected deaths among the building's occupants at the time of the event
	 */
	public double computeExpectedDeaths(Feature building, String timeOfEvent) {
		return computeExpectedCasualties(building, timeOfEvent);
	}
}
