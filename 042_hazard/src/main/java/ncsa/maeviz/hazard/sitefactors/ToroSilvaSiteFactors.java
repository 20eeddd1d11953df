/*
 * Computes a soil amplification factor for a site from two site-factor tables, one for short
 * periods and one for long periods, and a geology feature dataset supplied as a parameter. On the
 * first call to getSiteAmplification, the distinct hazard levels are read from both tables and the
 * geology features are cached. Each call then finds the first polygon that contains the site and
 * reads its depth and geology codes, falling back to defaults when none matches. Those codes pick
 * a depth bin and a table column, and the factor is interpolated linearly between the two
 * tabulated hazard levels that bracket the input hazard.
 */
package ncsa.maeviz.hazard.sitefactors;

import com.vividsolutions.jts.geom.Geometry;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.util.FeatureUtils;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.types.HazardSiteFactor;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

public class ToroSilvaSiteFactors extends HazardSiteFactor {
    
    /**
     * Parameter key registered by the constructor; its value is read back as a FeatureDataset of
     * soil-profile polygons.
     */
    private final static String TORO_SILVA_GEOLOGY = "toroSilvaSoilGeology";
    private final Logger logger = Logger.getLogger(getClass());
    
    private RasterDataset soilDepthRaster;
    /**
     * Stays null until the geology dataset is read, and is reset to null when reading fails, so
     * the next call tries again.
     */
    private List<Feature> soilProfileFeatureList;    
    /**
     * Distinct hazard levels in table row order, which getInterval assumes is ascending.
     */
    private LinkedList<Double> longPeriodIntervals;
    /**
     * Distinct depth values from the short-period table, filled together with the interval lists.
     */
    private LinkedList<Integer> depthBins;
    private LinkedList<Double> shortPeriodIntervals;
    
    public ToroSilvaSiteFactors() {
        super();
        addParameter(TORO_SILVA_GEOLOGY);
    }
    
    private void initSoilProfileFeatureList() { 
        
        FeatureDataset geologyDataset = (FeatureDataset)siteFactorParameters.getParameters().get(TORO_SILVA_GEOLOGY);
        
        //Get the list of features for this dataset
        if ((geologyDataset != null) && (soilProfileFeatureList == null)) {
            soilProfileFeatureList = new LinkedList<Feature>();
            FeatureCollection geology = null;            
            FeatureIterator fi = null;
            try {
                geology = geologyDataset.getFeatures();
                fi = geology.features();
                while(fi.hasNext()) {
                    Feature feature = fi.next();
                    soilProfileFeatureList.add(feature);
                }
            } catch (IOException e) {
                logger.error("Could not read the features of the geology dataset", e);
                // Discards a partly filled list so that a later call reloads all features instead
                // of working with an incomplete set.
                soilProfileFeatureList = null;
            } finally {
                if(geology != null) {
                    // Runs even after a read error so the iterator opened on the collection is
                    // released.
                    geology.close(fi);
                }
            }
        }     
    }

    /**
     * Parse through the FAs in the site factor tables to determine the unique sets of values for
     * the short- and long-period site factors.
     */
    private void initializeTableAttributes () { 
   
        // The null check on shortPeriodIntervals alone guards all three lists, because they are
        // always created together.
        if(shortPeriodIntervals == null) {
            shortPeriodIntervals = new LinkedList<Double>();
            longPeriodIntervals = new LinkedList<Double>();
            depthBins = new LinkedList<Integer>();

            //Short table
            DefaultTableModel shortTableModel = shortPeriodSiteFactors.getTableModel();
            for (int i = 0; i < shortTableModel.getRowCount(); i++ ) {
                // Column 0 is read as the hazard level and column 1 as the depth; contains() keeps
                // the first occurrence of each value, so duplicate rows add nothing.
                double hazardLevel = Double.parseDouble(shortTableModel.getValueAt(i,0).toString());
                int depth = Integer.parseInt(shortTableModel.getValueAt(i,1).toString());
                if(!shortPeriodIntervals.contains(hazardLevel)) { 
                    shortPeriodIntervals.add(hazardLevel);
                }
                if(!depthBins.contains(depth)) {
                    depthBins.add(depth);
                }
            }
   
            //Long table
            DefaultTableModel longTableModel = longPeriodSiteFactors.getTableModel();
            for (int i = 0; i < longTableModel.getRowCount(); i++ ) {
                double hazardLevel = Double.parseDouble(longTableModel.getValueAt(i,0).toString());
                if(!longPeriodIntervals.contains(hazardLevel)) { 
                    longPeriodIntervals.add(hazardLevel);
                }
            }
        }
    }
    
    @Override
    public double getSiteAmplification(Site site, double hazard,
            int siteClass, String period) { 
        //Site amplification coefficients for a first order soil profile are those presented by Toro and Silva.
        double ampFactor = 1.0; 
        // Both lazy loaders must run before any lookup, since getInterval and findGeologyFeature
        // read the lists they fill.
        initializeTableAttributes();
        initSoilProfileFeatureList();
        
        //Determine the local geology
        int soilDepth = getSoilDepthCode(site);
        // A site outside every polygon gets depth code 1, which maps to bin 1 like any unknown
        // code.
        int soilDepthBin = getSoilDepthCodeAsBin(soilDepth);
        int geologyCode = findLocalGeologyCode(site);
        
        //Linear interpolation of Toro and Silva short period amplification factors
        if(period.equalsIgnoreCase("PGA")) { 
            // PGA is handled as the zero period and so uses the short-period table.
            period = "0.0";
        }
        
        // Only the periods 0.0, 0.2, 0.3 and 1 (written "1.0" or "1") reach a table; any other
        // period keeps the neutral factor of 1.0.
        if(period.equalsIgnoreCase("0.0") ||
                period.equalsIgnoreCase("0.2") ||
                period.equals("0.3")) {
            ampFactor = getShortPeriodAmplificationFactor(soilDepthBin,geologyCode,hazard);
        }
        else if (period.equalsIgnoreCase("1.0") || 
                period.equalsIgnoreCase("1")) { 
            ampFactor = getLongPeriodAmplificationFactor(soilDepthBin,geologyCode,hazard);
        }
        
        return ampFactor;
    }
    
    /*
     * Return an array of values in the reference list that bound the input hazardLevel.
     */
    private int[] getInterval(List<Double> referenceList, double hazardLevel) {
        
        // Both indices start at 0, so a hazard that no branch matches (for example NaN) is treated
        // like one at or below the first level.
        int intervalArray[] = new int[2];
        
        // For levels [0.1, 0.2, 0.3], a hazard of 0.05 gives {0,0}, 0.25 gives {1,2} because 0.2 <
        // 0.25 <= 0.3, and 0.4 gives {2,2}; values are clamped at both ends and never
        // extrapolated.
        for(int i = 0; i < referenceList.size(); i++) {
            double currentValue = referenceList.get(i);
            if(i == 0) { 
                double nextValue = referenceList.get(i + 1);
                if(hazardLevel <= currentValue) { 
                    intervalArray[0] = i;
                    intervalArray[1] = i;
                } else if(hazardLevel > currentValue && hazardLevel <= nextValue) {
                    intervalArray[0] = i;
                    intervalArray[1] = i + 1;
                }
            } else if (i == (referenceList.size() - 1)) { 
                if(hazardLevel > currentValue) {
                    intervalArray[0] = i;
                    intervalArray[1] = i;
                }
            } else { 
                double nextValue = referenceList.get(i + 1);
                if(hazardLevel > currentValue && hazardLevel <= nextValue) { 
                    intervalArray[0] = i;
                    intervalArray[1] = i + 1;
                }
            }
        }
        return intervalArray;
    }

    private double getLongPeriodAmplificationFactor(int soilDepthBin, 
            int geologyCode, double hazardLevel) {

        //Determine min and max from hazard levels
        int interval[] = getInterval(longPeriodIntervals,hazardLevel);  
        
        // The geology code becomes a column name, is translated through the table's own mapping,
        // and is then resolved to a column index.
        String geologyName = longPeriodSiteFactors.getMapping().mapTo(getGeologyColumnAsString(geologyCode));
        int geologyColumn = longPeriodSiteFactors.findColumn(geologyName);

        //Linear interpolation of amplification factor between lower and upper hazard levels in the interval...
        double lowerAmplificationFactor = getCoefficient(soilDepthBin, longPeriodIntervals.get(interval[0]),
                geologyColumn, longPeriodSiteFactors);
        double upperAmplificationFactor = getCoefficient(soilDepthBin, longPeriodIntervals.get(interval[1]),
                geologyColumn, longPeriodSiteFactors);

        double lowerBound = longPeriodIntervals.get(interval[0]);
        double upperBound = longPeriodIntervals.get(interval[1]);
        double interpolatedAmplificationFactor = 1.0;
        
        // When the hazard is clamped to one end, both indices are equal; this branch skips
        // interpolation, which would otherwise divide by zero.
        if(lowerBound == upperBound) { 
            interpolatedAmplificationFactor = lowerAmplificationFactor;
        } else {
            interpolatedAmplificationFactor = linearInterpolateAmplification(lowerBound,lowerAmplificationFactor,
                upperBound,upperAmplificationFactor,hazardLevel);
        }
        
        return interpolatedAmplificationFactor;
    }

    private double getShortPeriodAmplificationFactor(int soilDepthBin, 
            int geologyCode, double hazardLevel) {
        
        //Determine min and max from hazard levels
        int interval[] = getInterval(shortPeriodIntervals,hazardLevel);  
        
        String geologyName = shortPeriodSiteFactors.getMapping().mapTo(getGeologyColumnAsString(geologyCode));
        int geologyColumn = shortPeriodSiteFactors.findColumn(geologyName);

        //Linear interpolation of amplification factor between lower and upper hazard levels in the interval...
        double lowerAmplificationFactor = getCoefficient(soilDepthBin, shortPeriodIntervals.get(interval[0]),
                geologyColumn, shortPeriodSiteFactors);
        double upperAmplificationFactor = getCoefficient(soilDepthBin, shortPeriodIntervals.get(interval[1]),
                geologyColumn, shortPeriodSiteFactors);

        double lowerBound = shortPeriodIntervals.get(interval[0]);
        double upperBound = shortPeriodIntervals.get(interval[1]);
        double interpolatedAmplificationFactor = 1.0;
        
        if(lowerBound == upperBound) { 
            interpolatedAmplificationFactor = lowerAmplificationFactor;
        } else {
            interpolatedAmplificationFactor = linearInterpolateAmplification(lowerBound,lowerAmplificationFactor,
                upperBound,upperAmplificationFactor,hazardLevel);
        }
        
        return interpolatedAmplificationFactor;
    }
    
    public static double linearInterpolateAmplification(
            double x1, double y1, double x2, double y2, double x) {
        
        // y(x) = (1 - t)*y1 + t*y2, with t = (x - x1)/(x2 - x1)
        double t = (x - x1)/(x2 - x1);
        // With x1=0.2, y1=1.5, x2=0.3, y2=1.2 and x=0.25, t is 0.5 and the result is 1.35; an x
        // outside [x1, x2] extrapolates, and x1 == x2 divides by zero.
        return (1.0 - t)*y1 + t*y2;  
    }

    public String getGeologyColumnAsString(int code) { 
        // Only code 103 selects the glacial till column; every other code, including the default
        // 101, selects upland.
        switch(code) {
        case 101 : return "upland"; 
        case 102 : return "upland";
        case 104 : return "upland";
        case 105 : return "upland";
        case 106 : return "upland";
        case 103 : return "glacialtill";
        default : return "upland";
        }
    }
    
    /*
     * Function returns the site amplification coefficient for a given site soil depth
     * and hazard level.
     */
    private double getCoefficient (int soilDepth, double hazardLevel, int geologyColumn, TableDataset table) {
        
        // Returned unchanged when no row matches, so a missing hazard and depth combination yields
        // no amplification.
        double coefficient = 1.0;
        
        DefaultTableModel tableModel = table.getTableModel();
        int hazardColumn = table.findColumn("hazard");
        int soilDepthColumn = table.findColumn("depth");
        for (int i = 0; i < tableModel.getRowCount(); i++ ) {
            double hazard = Double.parseDouble(tableModel.getValueAt(i,hazardColumn).toString());
            int dpth = Integer.parseInt(tableModel.getValueAt(i,soilDepthColumn).toString());
            // Exact double equality works here because hazardLevel was parsed from the same table
            // text by initializeTableAttributes.
            if(hazard == hazardLevel && dpth == soilDepth) {
                coefficient = Double.parseDouble(tableModel.getValueAt(i,geologyColumn).toString());
                break;
            }
        }
        return coefficient;
    }
    
    /*
     * Returns the first feature from the site factors shapefile that containing the supplied site
     * in it's polygon.
     */
    private Feature findGeologyFeature(Site site) { 
        Feature siteGeology = null;

        // Checking for null in the loop condition makes a missing or failed geology dataset act as
        // "no containing polygon".
        for(int i = 0; soilProfileFeatureList != null && i< soilProfileFeatureList.size(); i++) { 
            Feature feature = soilProfileFeatureList.get(i);
            // Attribute 0 is taken to be the polygon geometry; setting i past the end below stops
            // the scan at the first polygon that contains the site, so overlapping polygons
            // resolve in dataset order.
            Geometry geom = (Geometry)feature.getAttribute(0);
            if(geom.contains(site.getLocation())) {
                siteGeology = feature;
                i = soilProfileFeatureList.size();
            }
        }
        return siteGeology;
    }
    
    private int findLocalGeologyCode(Site site) { 
        // Used when no polygon contains the site or the feature has no geology attribute; 101 maps
        // to the upland column.
        int soilGeology = 101;
        
        Feature feature = findGeologyFeature(site);
        if(feature != null) {
            //Get the soil profile attribute from the site's local polygon.
            int column = FeatureUtils.findColumn(feature,"geology");
            if(column != -1) {
                soilGeology = (Integer) feature.getAttribute(column);
            }
        }
        return soilGeology;
    }


    private int getSoilDepthCode(Site site) { 
        // Used when no polygon contains the site or the feature has no depth attribute.
        int soilDepth = 1;
        
        Feature feature = findGeologyFeature(site);
        if(feature != null) {
            //Get the depth attribute from the site's local polygon.
            int column = FeatureUtils.findColumn(feature,"depth");
            if(column != -1) {
                soilDepth = (Integer) feature.getAttribute(column);
            }
        }
        return soilDepth;
    }

    /**
     * Codes 201 to 203 map to bins 1 to 3, codes 204 to 211 all map to bin 4, and any other code
     * maps to bin 1; the bin must match a value in the tables' depth column for getCoefficient to
     * find a row.
     */
    public int getSoilDepthCodeAsBin(int code) {
        switch(code) {
        case 201 : return 1; 
        case 202 : return 2;
        case 203 : return 3;
        case 204 : return 4;
        case 205 : return 4;
        case 206 : return 4;
        case 207 : return 4;
        case 208 : return 4;
        case 209 : return 4;
        case 210 : return 4;
        case 211 : return 4;
        default : return 1;
        }    
    }

}
