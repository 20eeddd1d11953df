package ncsa.maeviz.socialscience.extensionpoints;

import java.util.List;
import java.util.Map;

import org.geotools.feature.Feature;

/**
 * A way of estimating the households and people a building's damage dislocates within its census
 * block group. Methodologies are contributed to the extension point
 * ncsa.maeviz.socialscience.populationDislocationMethodologies as &lt;methodology tag name
 * class/&gt;; the population dislocation task creates the one whose tag it is given, hands it the
 * buildings, the block group and the analysis's map parameters, and asks for both numbers.
 */
public abstract class PopulationDislocationMethodology {

	/** the buildings whose damage dislocates the population */
	protected List<Feature> buildingList;

	/** the census block group the buildings stand in */
	protected Feature censusBlockGroup;

	/** the analysis's map parameters, by key */
	protected Map<String, Object> parameterMap;

	public void setBuildingList(List<Feature> buildingList) {
		this.buildingList = buildingList;
	}

	public void setCensusBlockGroup(Feature censusBlockGroup) {
		this.censusBlockGroup = censusBlockGroup;
	}

	public void setParameterMap(Map<String, Object> parameterMap) {
		this.parameterMap = parameterMap;
	}

	/**
	 * @return the number of households the buildings' damage dislocates
	 */
	public abstract double computeDislocatedHouseholds();

	/**
	 * @return the number of people the buildings' damage dislocates
	 */
	public abstract double computeDislocatedPopulation();
}
