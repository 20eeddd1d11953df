/*
 * Holds the rows of one story-count/occupancy group, keyed by structural type; the map is stored
 * as given, is null until set, and an unknown type returns null.
 */
package ncsa.maeviz.buildings.uncertainty;

import java.util.Map;

public class BuildingUncertaintyTable {
    private Map<String,BuildingUncertaintyRow> uncertaintyRowMap;
    
    public BuildingUncertaintyTable() {
        
    }
    
    public Map<String,BuildingUncertaintyRow> getUncertaintyRowMap() {
    	return this.uncertaintyRowMap;
    }

    public void setUncertaintyRowMap(Map<String,BuildingUncertaintyRow> m) {
        uncertaintyRowMap = m;
    }

    public BuildingUncertaintyRow getUncertaintyRow( String structureType ) {
        return uncertaintyRowMap.get(structureType);
    }
}
