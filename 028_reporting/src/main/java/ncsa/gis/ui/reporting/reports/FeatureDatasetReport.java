package ncsa.gis.ui.reporting.reports;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.ui.reporting.exceptions.ReportGenerationException;
import ncsa.gis.ui.reporting.types.Report;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.AttributeType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

/**
 * Turns each feature into one map of attribute name to value, then adds the maps to processedData
 * in sorted key order.
 */
public class FeatureDatasetReport extends Report
{
    // Logger
    private final Logger			logger	  = Logger.getLogger(getClass());


    // Canonical spellings of known attribute names; this needs to be
    // gotten from a more deterministic source
    private static final String[] CHEAT_LIST = { 
        "ExpectVal",
        "MeanDamage", "Day0", "Day1", "Day3", "Day7", "Day30", "RepairCost",
        "Struct_Typ",
        "Insignific", "Moderate", "Heavy", "Collapse", "Complete",
        "ImmOcc", "LifeSfty", "CollPrev", "LS-Complet",
        "Address", "class",
        "Slight-Mod", "Mod-Extens", "Ext-Comple", "Complete",
        "LS-Slight", "LS-Moderat", "LS-Extensi", "LS-Complet",
        "None", "IO-LS", "LS-CP",
        "LAT", "LONG"
    };

    protected boolean processReportData(Map params, IProgressMonitor monitor)
        throws ReportGenerationException
    {
        // Ensure the passed in dataset is a feature dataset
        Dataset obj = (Dataset) params.get("DATASET");
        // instanceof is also false for null, so a missing DATASET parameter throws here as well.
        if (!(obj instanceof FeatureDataset))
        {
            String msg = Messages.getString("FeatureDatasetReport.needFeatureDataset"); //$NON-NLS-1$
            logger.error(msg);
            throw new ReportGenerationException(msg);
        }

        // Determine feature collection to process
        FeatureDataset dataset = (FeatureDataset)obj;
        FeatureCollection featureCollection = null;
        try
        {
            featureCollection = dataset.getFeatures();
            // One unit per feature for reading and one for copying, plus 5 + 5 for the fixed
            // steps. For example, 100 features give 210 units.
            monitor.beginTask(Report.GENERATING_REPORT_TEXT, (featureCollection.size() * 2) + 10);    
        }
        catch(IOException io)
        {
            throw new ReportGenerationException(io);
        }
        
        // Create an array of the attributes names that exist in this dataset
        AttributeType[] types =
            dataset.getSchema().getAttributeTypes();

        String[] origNames = new String[types.length];
        int count = 0;
        for(AttributeType type : types) {
            origNames[count] = type.getName();
            count++;
        }
        
        monitor.worked(5);

        // Process this Dataset into a set of lists of HashMaps
        FeatureIterator fiter = featureCollection.features();
        Map<String, Map<Object, Object>> tmpMap = new HashMap<String, Map<Object, Object>>();
        // The first schema attribute is the default grouping. A non-empty group field replaces it,
        // lowercased, or as the schema spells it where no attribute has the lowercased name.
        String grouping = origNames[0];
        String groupField = descriptor.getGroupField();
        if (groupField != null && groupField.toLowerCase(Locale.ENGLISH).length() > 0) {
        	grouping = groupField.toLowerCase(Locale.ENGLISH);
        	if (!Arrays.asList(origNames).contains(grouping))
        		for (String name : origNames)
        			if (name.equalsIgnoreCase(grouping))
        				grouping = name;
        }
        try {
            int ii = 0;
            while (fiter.hasNext()) {
                Feature feature = fiter.next();
                Map<Object, Object> map = new HashMap<Object, Object>();
                int attributeCount = feature.getFeatureType().getAttributeCount();

                // The feature's position keeps keys unique when grouping values repeat. The keys
                // sort as strings, so "A----------10" comes before "A----------2".
                String key = String.valueOf(feature.getAttribute(grouping)) + "----------" + ii;

                for(int attributeIndex = 0; attributeIndex < attributeCount; attributeIndex++){
                	// Names are stored with their CHEAT_LIST spelling when one matches ignoring
                	// case.
                	map.put(fixCaseCheat(origNames[attributeIndex], origNames), feature.getAttribute(attributeIndex));
                	// Collect lat/long for addressing issues
                	if (origNames[attributeIndex].equalsIgnoreCase("lat"))
                		map.put("lat", feature.getAttribute(attributeIndex));
                	// Longitude goes under both "long" and "lon".
                	if (origNames[attributeIndex].equalsIgnoreCase("long")) {
                		map.put("long", feature.getAttribute(attributeIndex));
                		map.put("lon", feature.getAttribute(attributeIndex));
                	}
                }
                ii += 1;
                tmpMap.put(key, map);
                monitor.worked(1);
            }
        } finally {
            // The iterator is closed even if reading a feature throws.
            featureCollection.close(fiter);
        }
        // Sort the data for printout
        Set<String> tmpset = tmpMap.keySet();
        List<String> mapList = new ArrayList<String>(tmpset);
        Collections.sort(mapList);
        monitor.worked(5);

        // Add to the data list in proper order
        for(String o : mapList) {
            processedData.add(tmpMap.get(o));
            monitor.worked(1);
        }

        return true;
    }
    
	/**
	 * Returns the CHEAT_LIST entry that equals newName ignoring case, otherwise newName unchanged.
	 */
	public String fixCaseCheat(String newName, String[] list) {
		for (String check : CHEAT_LIST)
			if (check.equalsIgnoreCase(newName))
				return check;
		return newName;
	}
}
