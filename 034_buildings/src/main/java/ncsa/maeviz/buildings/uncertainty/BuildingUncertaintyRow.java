/*
 * Holds the count of one structural type within a story-count/occupancy group, its share of that
 * group, and how the group's remaining share divides among the other types. The expected order is
 * addBuilding once per building, then computeUncertaintyFraction with the group total, then
 * computeOtherUncertaintyFractions with every row's share. The alternative lookups and print read
 * a map that exists only after that last call.
 */
package ncsa.maeviz.buildings.uncertainty;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class BuildingUncertaintyRow {
    private final Logger logger = Logger.getLogger(getClass());
    
    private String structureType;
    private int totalBuildings;
    private double uncertaintyFraction;
    private Map<String,Double> uncertaintyFractionMap;
    
    /**
     * Zero unless set, which leaves every share as computed.
     */
    private double tolerance;
    
    public BuildingUncertaintyRow() {
        totalBuildings = 0;
    }
    
    /**
     * The argument is the group total, which BuildingUncertainty makes at least this row's count.
     * Example: 1 of 6 gives 0.167, which a tolerance of 0.2 turns into 0.
     */
    public void computeUncertaintyFraction(int totalBuildingsStoriesOccupancyTotal) {
        uncertaintyFraction = ((double)totalBuildings) / ((double)totalBuildingsStoriesOccupancyTotal);
        if( uncertaintyFraction < tolerance ) {
            uncertaintyFraction = 0.0;
        }
    }

    /**
     * Each other type with a nonzero share gets that share divided by R, the sum of all shares
     * less this row's own, so the entries sum to 1 up to rounding. Zeroed types and this row's own
     * type are left out. Each call replaces the map.
     */
    public void computeOtherUncertaintyFractions(Map<String,Double> map, double totalR) {
    	uncertaintyFractionMap = new HashMap<String,Double>();
    	double R = totalR - uncertaintyFraction;
    	Iterator itr = map.keySet().iterator();
    	while( itr.hasNext() ) {
    		String structType = (String)itr.next();
    		double sf = map.get(structType);
    		if( sf == 0 ) {
    			continue;
    		}
    		if( structType.equals(this.structureType)) {
    			continue;
    		}
    		uncertaintyFractionMap.put(structType, sf/R);
    	}
    }
    
    public void addBuilding() {
        totalBuildings++;
    }
    /**
     * @param structureType
     */
    public void setStructureType(String structureType) {
        this.structureType = structureType;
    }
    /**
     * @return Returns the structureType.
     */
    public String getStructureType() {
        return structureType;
    }
    /**
     * @return Returns the totalBuildings.
     */
    public int getTotalBuildings() {
        return totalBuildings;
    }
    /**
     * @param tolerance
     */
    public void setTolerance(double tolerance) {
        this.tolerance = tolerance;
    }
    /**
     * @return Returns the tolerance.
     */
    public double getTolerance() {
        return tolerance;
    }
    /**
     * @return Returns the uncertaintyFraction.
     */
    public double getUncertaintyFraction() {
        return uncertaintyFraction;
    }

    /**
     * Unboxes the stored value, so the type must be one of the alternatives;
     * getAlternativeStructureUncertaintyFraction returns 0.0 for any other.
     */
    public double getUncertaintyFraction(String structureType) {
    	return uncertaintyFractionMap.get(structureType).doubleValue();
    }
    /**
     * @param uncertaintyFraction the uncertaintyFraction to set
     */
    public void setUncertaintyFraction(double uncertaintyFraction) {
        this.uncertaintyFraction = uncertaintyFraction;
    }
    
    public int getNumberOfAlternatives() {
    	return uncertaintyFractionMap.size();
    }
    
    public double getAlternativeStructureUncertaintyFraction(String alternative) {
    	if( uncertaintyFractionMap.containsKey(alternative) ) {
    		return uncertaintyFractionMap.get(alternative);
    	}
    	return 0.0;
    }
    
    /**
     * Builds a new list in the map's iteration order, so changing it leaves the row unchanged.
     */
    public List<String> getAlternativeStructureTypes() {
    	List<String> rtn = new LinkedList<String>();
    	Iterator itr = this.uncertaintyFractionMap.keySet().iterator();
    	while( itr.hasNext() ) {
    		String type = (String)itr.next();
    		rtn.add(type);
    	}
    	return rtn;
    }
    
    public void print() {
    	logger.warn(new StringBuilder("For structure type = ").append(this.structureType).append(" the other uncertainties fractions are").toString());
    	Iterator itr = uncertaintyFractionMap.keySet().iterator();
    	while( itr.hasNext() ) {
    		String type = (String)itr.next();
    		Double uncertainty = uncertaintyFractionMap.get(type);
    		logger.warn(new StringBuilder("Str Type: ").append(type).append(" uncertainty fraction = ").append(uncertainty).toString());
    	}
    }
}
