package ncsa.maeviz.decisionsupport.types;

import ncsa.gis.datasets.TableDataset;

import org.geotools.feature.Feature;

/**
 * Decision attribute of the expected indoor injuries of a building (the Injury rows of the indoor
 * casualty fraction table; see IndoorCasualties).
 */
public class IndoorInjuries extends IndoorCasualties {

	protected String getSeverity() {
		return "Injury";
	}

	public void setInjuryFractionTable(TableDataset injuryFractionTable) {
		setCasualtyFractionTable(injuryFractionTable);
	}

	/**
	 * @return the expected injuries among the building's occupants at the time of the event
	 */
	public double computeExpectedInjuries(Feature building, String timeOfEvent) {
		return computeExpectedCasualties(building, timeOfEvent);
	}
}
