/*
 * Groups buildings by story count and occupancy type, then works out, within each group, the share
 * held by each structural type and how the rest of the group splits among the other types.
 * buildUncertaintyMap reads every feature once and records the distinct no_stories and occ_type
 * values and the tolerance. It then passes the features to generateUncertainties, which fills
 * tableMap with one BuildingUncertaintyTable per story-count/occupancy pair.
 * getBuildingUncertaintyTable only finds tables after that run.
 */
package ncsa.maeviz.buildings.uncertainty;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.util.FeatureUtils;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

public class BuildingUncertainty {
    private final Logger logger = Logger.getLogger(getClass());
    
    /**
     * Distinct values in the order first seen; generateUncertainties iterates both, so they must
     * be set before it is called.
     */
    private List<Integer> storiesList;
    private List<String> occupancyList;
    
    /**
     * Minimum share a structural type needs within its group; it is copied into every row, and
     * each row zeroes any share below it.
     */
    private double tolerance;
    
    /**
     * Keyed by story count, then occupancy type; a later run replaces the inner map for each story
     * count it sees.
     */
    private Map<Integer,Map<String,BuildingUncertaintyTable>> tableMap;
    
    public BuildingUncertainty() {
        tableMap = new HashMap<Integer,Map<String,BuildingUncertaintyTable>>();
    }
   
    /**
     * On an IOException the error is logged and no state changes. A non-numeric no_stories ends
     * the scan with a NumberFormatException, and the finally block still closes the iterator.
     */
    public void buildUncertaintyMap(FeatureDataset fds, double tolerance) {
        Map<String,Feature> featureMap = new HashMap<String,Feature>();
        List<Integer> storiesList = new LinkedList<Integer>();
        List<String> occupancyList = new LinkedList<String>();
        FeatureCollection fc = null;
        try {
            fc = fds.getFeatures();
        } catch ( IOException e1) {
            logger.error("Error accessing iterating dataset, analysis failed", e1);
            return;
        }
        FeatureIterator fi = fc.features();
        try {
            while( fi.hasNext() ) {
                Feature feature = fi.next();
                int stories = Integer.parseInt(FeatureUtils.getFieldValue(feature, "no_stories"));
                String occType = FeatureUtils.getFieldValue(feature, "occ_type");
                // Features sharing a GUID overwrite one another, so each GUID is counted once.
                featureMap.put(FeatureUtils.getGUID(feature), feature);
                if( !storiesList.contains(stories) ) {
                    storiesList.add(stories);
                }
                if( !occupancyList.contains(occType) ) {
                    occupancyList.add(occType);
                }
            }
        } finally {
            fc.close(fi);
        }
        
        this.setOccupancyList(occupancyList);
        this.setStoriesList(storiesList);
        this.setTolerance(tolerance);
        generateUncertainties(featureMap);
        featureMap.clear();
    }
    
    /**
     * Every pair gets a table, even one with no matching buildings, which then has an empty row
     * map. Each pair rescans all buildings.
     */
    public void generateUncertainties(Map<String,Feature> building_map) {
        for( Integer stories : storiesList ) {
            Map<String, BuildingUncertaintyTable> occupancyMap = new HashMap<String,BuildingUncertaintyTable>();
            tableMap.put(stories, occupancyMap);
            for( String occupancy : occupancyList ) {
                BuildingUncertaintyTable table = new BuildingUncertaintyTable();
                Map<String,BuildingUncertaintyRow> rowMap = new HashMap<String,BuildingUncertaintyRow>();
                int totalBuildings = 0;
                for( String guid : building_map.keySet() ) {
                    Feature feature = building_map.get(guid);
                    String strType = FeatureUtils.getFieldValue(feature, "struct_typ");
                    String occType = FeatureUtils.getFieldValue(feature, "occ_type");
                    if( (Integer.parseInt(FeatureUtils.getFieldValue(feature, "no_stories"))==stories) && (occType.equals(occupancy)) ) {
                        totalBuildings++;
                        /*
                         * Now find in the rowMap for the strType and add it
                         */
                        if( !rowMap.containsKey(strType) ) {
                        	BuildingUncertaintyRow row = new BuildingUncertaintyRow();
                        	row.setTolerance(tolerance);
                            row.setStructureType(strType);
                            row.addBuilding();
                            rowMap.put(strType, row);
                        } else {
                        	rowMap.get(strType).addBuilding();
                        }
                    }
                }
                // First pass: each row's share is its count over the group total, zeroed below
                // tolerance, and the shares are summed. Example: tolerance 0.2 and buildings 3 W1,
                // 2 S1, 1 C1 give shares 0.5, 0.333 and 0 (0.167 < 0.2), total 0.833.
                Iterator itr = rowMap.keySet().iterator();
                double totalUncertainty = 0.0d;
                Map<String, Double> fMap = new HashMap<String, Double>();
                while( itr.hasNext() ) {
                	String key = (String)itr.next();
                	BuildingUncertaintyRow row = rowMap.get(key);
                	/*
                	 *  Compute the structural type uncertainty
                	 */
                	row.computeUncertaintyFraction(totalBuildings);
                	fMap.put(key, row.getUncertaintyFraction());
                	totalUncertainty+=row.getUncertaintyFraction();
                }
                /*
                 *  Now compute remaining uncertainty fractions
                 */
                Iterator itr2 = rowMap.keySet().iterator();
                // This pass needs the complete share map and total from the first. In the example,
                // W1 gets S1 at 0.333/(0.833−0.5) = 1.0, S1 gets W1 at 1.0, and C1, whose own
                // share is 0, gets W1 0.6 and S1 0.4.
                while( itr2.hasNext() ) {
                	String strType = (String)itr2.next();
                	BuildingUncertaintyRow row = rowMap.get(strType);
                	row.computeOtherUncertaintyFractions(fMap, totalUncertainty );
                }
                table.setUncertaintyRowMap(rowMap);
                occupancyMap.put(occupancy, table);
            }
        }
    }
    
    /**
     * @param storiesList
     */
    public void setStoriesList(List<Integer> storiesList) {
        this.storiesList = storiesList;
    }
    /**
     * @return Returns the storiesList.
     */
    public List<Integer> getStoriesList() {
        return storiesList;
    }
    /**
     * @param occupancyList
     */
    public void setOccupancyList(List<String> occupancyList) {
        this.occupancyList = occupancyList;
    }
    /**
     * @return Returns the occupancyList.
     */
    public List<String> getOccupancyList() {
        return occupancyList;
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
     * The story count must be one the map was built with; an unknown occupancy under a known count
     * returns null.
     */
    public BuildingUncertaintyTable getBuildingUncertaintyTable( int stories, String occup) {
        return tableMap.get(stories).get(occup);
    }
}
