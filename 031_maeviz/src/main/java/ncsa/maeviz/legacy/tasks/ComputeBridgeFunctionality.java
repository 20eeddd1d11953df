/*
 * Derives each bridge's functionality over time from its expected damage label.
 * computeBridgeFunctionality copies each input feature's attributes and looks up its ExpectVal
 * text through getBridgeFunctionality. It then appends five values from the functionality table,
 * stored as Day0, Day1, Day3, Day7 and Day30. The bridges and the table must be set before
 * execute, and the resulting in-memory dataset is then available from getResults.
 */
package ncsa.maeviz.legacy.tasks;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.Task;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;

public class ComputeBridgeFunctionality implements Task {
	
	public static final String COMPLETE = "Complete";
	public static final String EXTENSIVE = "Extensive";
	public static final String MODERATE = "Moderate";
	public static final String SLIGHT = "Slight";

	/**
	 * Key under which getResults publishes the output dataset.
	 */
	public static final String RESULT = "bridgeFunctionality";
    private final Logger logger = Logger.getLogger(getClass());

	public static final String KEY_BRIDGES = "bridges";
	public static final String KEY_FUNCT = "functionality";
	public static final String KEY_RESULT_NAME = "resultName";
	
    private FeatureDataset bridges;
	private TableDataset functionality;
	private String resultName;

	private FeatureDataset result;

	/**
	 * Exceptions are logged, not rethrown, so a failed run leaves result unchanged.
	 */
	public void execute(IProgressMonitor theMonitor) {
		logger.debug("Executing...");
		
		try {
			computeBridgeFunctionality(theMonitor);
		} catch (Exception e) {
			logger.error("error:", e);
		}
	}
	
	public void computeBridgeFunctionality(IProgressMonitor thisMonitor) throws Exception {
		
		logger.debug("Compute Bridge Functionality ");
		FeatureSource bridgesFS =   bridges.getFeatureSource();
		FeatureCollection bridgesFeatures = bridgesFS.getFeatures();
		
		thisMonitor.beginTask(Messages.getString("ComputeBridgeFunctionality.taskLabel"), bridgesFeatures.size());
		
		FeatureType bridgesDamageType = bridgesFeatures.getSchema();
		
        /* Create new attributes to copy */   
        List bridgeFunctionalityAttributeTypeList = new LinkedList();
   
        // The input schema goes first so each output feature can begin with a copy of the input
        // values in the same order.
        AttributeType attributes[] = bridgesDamageType.getAttributeTypes();

        for (AttributeType attribute : attributes)
        {
        	bridgeFunctionalityAttributeTypeList.add(attribute);
        }

		AttributeType day0AT = AttributeTypeFactory.newAttributeType("Day0",
				Double.class);
		AttributeType day1AT = AttributeTypeFactory.newAttributeType("Day1",
				Double.class);
		AttributeType day3AT = AttributeTypeFactory.newAttributeType("Day3",
				Double.class);
		AttributeType day7AT = AttributeTypeFactory.newAttributeType("Day7",
				Double.class);
		AttributeType day30AT = AttributeTypeFactory.newAttributeType("Day30",
				Double.class);
 
        /* Add proper attributes for bridge functionality */
        bridgeFunctionalityAttributeTypeList.add(day0AT);      
        bridgeFunctionalityAttributeTypeList.add(day1AT);
        bridgeFunctionalityAttributeTypeList.add(day3AT);
        bridgeFunctionalityAttributeTypeList.add(day7AT);
        bridgeFunctionalityAttributeTypeList.add(day30AT);

        // The Day columns are in the same order that getBridgeFunctionality fills its array, and
        // that order is also how values are appended per feature below.
        DefaultFeatureType bridgeFunctionalityFeatureType = (DefaultFeatureType) FeatureTypeBuilder
        .newFeatureType((AttributeType[]) bridgeFunctionalityAttributeTypeList
                .toArray(new AttributeType[bridgeFunctionalityAttributeTypeList
                        .size()]), "BridgeFunctionalityResults");
		
		FeatureIterator iterator = bridgesFeatures.features();

		FeatureCollection resultBridgeFunctionality = FeatureCollections.newCollection();


		try {
			while (iterator.hasNext()) {
				Feature feature = iterator.next();
				// A feature without an ExpectVal attribute keeps the zero-filled array, so all
				// five Day values are 0.0.
				int iExpectVal = feature.getFeatureType().find("ExpectVal");

				double value[] = new double[5];

				if (iExpectVal != -1) {

					value = getBridgeFunctionality(feature.getAttribute(iExpectVal)
							.toString());

				}
				
				Object[] featureAttrs = feature.getAttributes(null);

				List bridgeFuncAttrList = new LinkedList();
		        for (Object featureAttr : featureAttrs)
		        {
		        	bridgeFuncAttrList.add(featureAttr);
		        }
		        
		        for (double val : value)
		        {
		        	bridgeFuncAttrList.add(val);
		        }
		        resultBridgeFunctionality.add(bridgeFunctionalityFeatureType.create(bridgeFuncAttrList.toArray()));				

				thisMonitor.worked(1);
			}
		} finally {
			// Closing in finally releases the iterator even if a feature fails.
			bridgesFeatures.close(iterator);
		}

		CollectionDataStore tempDS = new CollectionDataStore(resultBridgeFunctionality);
		// This name must equal the type name given to the schema above.
		FeatureSource fSrc = tempDS.getFeatureSource("BridgeFunctionalityResults");
		
		result = new FeatureDataset();
		result.setFeatureSource(fSrc);
		result.setFeatureGeometryType(bridges.getFeatureGeometryType());
		result.setFriendlyName((resultName != null) ? 
				resultName : Messages.getString("ComputeBridgeFunctionality.defaultResultName"));
		result.setTypeId("ncsa.maeviz.schemas.bridgeFunctionalityResults.v1.0");
		result.applyMetadata(bridges.getMetadata());
		result.setStyle(StyleProvider.createStyle(result));
	}


	public double[] getBridgeFunctionality(String ExpectVal) {
		// Maps the label to a table row by exact, case-sensitive text: Slight gives 1, Moderate 2,
		// Extensive 3 and Complete 4, while anything else, None included, gives row 0. Columns 2
		// to 6 of that row then fill days 0, 1, 3, 7 and 30; for example, Moderate reads row 2,
		// columns 2 through 6.
		double functionalityDay[] = new double[5];
		int index = 0;
		if (ExpectVal.equals("Slight"))
			index = 1;
		else if (ExpectVal.equals("Moderate"))
			index = 2;
		else if (ExpectVal.equals("Extensive"))
			index = 3;
		else if (ExpectVal.equals("Complete"))
			index = 4;
		
		for (int i = 0; i < functionalityDay.length; i++) {
			// Every one of these cells must hold a numeric string, or parseDouble throws and
			// execute logs the failure.
			functionalityDay[i] = Double.parseDouble((String) functionality.getTableModel().getValueAt(index, 2 + i));
		}
		return functionalityDay;
	}

	/**
	 * @return the bridges
	 */
	public FeatureDataset getBridges() {
		return bridges;
	}


	/**
	 * @param bridges the bridges to set
	 */
	public void setBridges(FeatureDataset bridges) {
		this.bridges = bridges;
	}


	/**
	 * @return the functionality
	 */
	public TableDataset getFunctionality() {
		return functionality;
	}


	/**
	 * @param functionality the functionality to set
	 */
	public void setFunctionality(TableDataset functionality) {
		this.functionality = functionality;
	}


	/**
	 * @return the resultName
	 */
	public String getResultName() {
		return resultName;
	}


	/**
	 * @param resultName the resultName to set
	 */
	public void setResultName(String resultName) {
		this.resultName = resultName;
	}
	
	public Map<String, Dataset> getResults() {
		// Returns one entry keyed by RESULT, whose value is null until a run completes.
		Map<String, Dataset> ans = new HashMap<String, Dataset>();
		ans.put(RESULT, result);
		return ans;
	}
}
