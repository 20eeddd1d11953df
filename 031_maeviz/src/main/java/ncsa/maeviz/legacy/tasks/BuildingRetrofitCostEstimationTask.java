/*
 * Estimates, for each building, the cost of raising it from its current code level to low,
 * moderate and high code. For each feature the code reads floor area and structure type, finds an
 * optional discount through the discount-rate mapping, and picks a fragility set through the
 * fragility mapping to learn the current code. It then passes these to
 * getBuildingRetrofitCostEstimation, which reads unit costs from the retrofit cost table. The
 * output keeps the input attributes and adds, depending on the input type id, a FeatureId column,
 * followed by the current code and the three costs. Inputs are set through the setters before
 * execute, and results come from getResults.
 */
package ncsa.maeviz.legacy.tasks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Task;
import ncsa.gis.util.MatchUtils;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.util.FragilityMappingUtils;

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

/**
 * Task class for estimating retrofit cost
 *
 */
public class BuildingRetrofitCostEstimationTask implements Task {

	private final Logger logger = Logger.getLogger(this.getClass());

	/*
	 * property name used for the result set
	 */
	public static final String DESIRED_RESULT = "buildingRetrofitCostEstimationResult";

	public static final String KEY_BUILDING = "buildingv4";
	public static final String KEY_BUILDINGRETROFITCOST = "buildingRetrofitCostData";
	public static final String KEY_FRAGILITIES = "fragilities";
	public static final String KEY_FRAGILITY_MAPPING = "fragility-mapping";
	public static final String KEY_FRAGILITYKEY = "fragilitykey";
	public static final String KEY_DISCOUNTRATE_MAPPING = "discountRateMapping";
	public static final String KEY_RESULT_NAME = "resultName";

	/**
	 * These labels are matched exactly against the fragility set's Code property; any other value,
	 * including Unknown, counts as Pre-Code.
	 */
	private static final String PRECODE = "Pre-Code";
	private static final String LOWCODE = "Low-Code";
	private static final String MODCODE = "Moderate-Code";
	private static final String HIGHCODE = "High-Code";

	// Inputs
	private FeatureDataset buildings;
	private TableDataset buildingRetrofitCostData;
	private FragilityDataset fragilities;
	private MappingDataset fragMapping;
	private MappingDataset discountRateMapping;
	/**
	 * Fragility key passed to selectFragilitySet for every building.
	 */
	private String fragilityKey = "Non-Retrofit Fragility ID Code";
	private String resultName;

	// Results
	private FeatureDataset result;

	public BuildingRetrofitCostEstimationTask() {
	}

	@Override
	public void execute(IProgressMonitor monitor) throws TaskException {
		try {
			this.computeBuildingRetrofitCostEstimation(monitor);
		} catch (Exception e) {
			logger.error("Task failed", e);
			// Failures surface as a TaskException, with the original exception as the cause.
			throw new TaskException("Task failed", e);
		}
	}

	@SuppressWarnings("unchecked")
	public void computeBuildingRetrofitCostEstimation(IProgressMonitor monitor) throws Exception {

		FeatureCollection features = buildings.getFeatureSource().getFeatures();
		monitor.beginTask("Estimate possible retrofit cost for each building", features.size());
		FeatureType type = features.getSchema();

		List resultAttributeTypes = new LinkedList();
		for (AttributeType attr : type.getAttributeTypes()) {
			resultAttributeTypes.add(attr);
		}
		// Every input except buildingDamageVer4 gets an extra FeatureId column. The type id tests
		// below fill in its value, so the tests must stay in step.
		if(! buildings.getTypeId().equals("ncsa.maeviz.schemas.buildingDamageVer4.v1.0")){
			AttributeType idType = AttributeTypeFactory.newAttributeType("FeatureId", String.class);
			resultAttributeTypes.add(idType);
		}
		// Values for these four columns are appended later in the same order: the code, then
		// toLow, toModerate and toHigh as returned by getBuildingRetrofitCostEstimation.
		AttributeType currentCodeAttr = AttributeTypeFactory.newAttributeType("currentCod", String.class);
		AttributeType toLow = AttributeTypeFactory.newAttributeType("toLow", Double.class);
		AttributeType toModerate = AttributeTypeFactory.newAttributeType("toModerate", Double.class);
		AttributeType toHigh = AttributeTypeFactory.newAttributeType("toHigh", Double.class);

		resultAttributeTypes.add(currentCodeAttr);
		resultAttributeTypes.add(toLow);
		resultAttributeTypes.add(toModerate);
		resultAttributeTypes.add(toHigh);

		DefaultFeatureType ft = (DefaultFeatureType) FeatureTypeBuilder.newFeatureType((AttributeType[]) resultAttributeTypes.toArray(new AttributeType[resultAttributeTypes.size()]), "BuildingRetrofitCostEstimation");

		FeatureIterator iterator = features.features();
		FeatureCollection resultFeatureCollection = FeatureCollections.newCollection();
		try {
			while (iterator.hasNext()) {
				Feature inFeature = iterator.next();

				int sqIndex = inFeature.getFeatureType().find("Sq_Foot");
				double sqFoot = Double.parseDouble(inFeature.getAttribute(sqIndex).toString());
				// Struct_Typ is cast directly to String, so that column must hold text.
				String structType = (String) inFeature.getAttribute("Struct_Typ");

				Map props = MatchUtils.createPropertiesMap(inFeature);
				double keyDiscount = 0;
				if(discountRateMapping != null){
					// The matched key itself is the discount, read as a fraction; for example, a
					// key of 0.2 cuts every cost by 20 percent. A key that is not a number leaves
					// the discount at 0.
					String matchDiscount = MatchUtils.findMatchedKey(props, discountRateMapping.getFilterMap());
					if(matchDiscount != null){
						try{
							keyDiscount = Double.parseDouble(matchDiscount);
						}
						catch(NumberFormatException nfe){
							keyDiscount = 0;
						}
					}
				}

				FragilitySet fragilitySet = FragilityMappingUtils.selectFragilitySet(
										fragilities, inFeature, fragMapping, fragilityKey);
				// Unknown matches none of the code labels, so the building is priced as Pre-Code.
				String fragilityCode = "Unknown";
				if(fragilitySet != null){
					fragilityCode = fragilitySet.getPropertyValue("Code");
				}

				List<Double> costList = this.getBuildingRetrofitCostEstimation(sqFoot, fragilityCode, structType, keyDiscount);


				Object[] oldAttributes = inFeature.getAttributes(null);
				List attributes = new LinkedList();
				attributes.addAll(Arrays.asList(oldAttributes));
				// Inventory inputs get the feature's own id in the extra column, and damage inputs
				// have no extra column. Any other type gets a fixed placeholder and an error log
				// entry.
				if(buildings.getTypeId().equals("ncsa.maeviz.schemas.buildingInventoryVer4.v1.0")){
					attributes.add(inFeature.getID());
				}
				else if(! buildings.getTypeId().equals("ncsa.maeviz.schemas.buildingDamageVer4.v1.0")){
					attributes.add("NO Feature ID");
					logger.error("Type of the input isn't correct!!");
				}
				attributes.add(fragilityCode);

				for (Iterator<Double> iter = costList.iterator(); iter.hasNext();) {
					attributes.add(iter.next().doubleValue());
				}

				Feature newFeature = ft.create(attributes.toArray());
				resultFeatureCollection.add(newFeature);
				monitor.worked(1);
			}
		} finally {
			features.close(iterator);
		}

		CollectionDataStore dataStore = new CollectionDataStore(resultFeatureCollection);
		// This id must match the schema name given to newFeatureType above.
		FeatureSource fSource = dataStore.getFeatureSource("BuildingRetrofitCostEstimation");

		// put together the dataset
		result = new FeatureDataset();
		result.setFeatureSource(fSource);
		result.setFeatureGeometryType(buildings.getFeatureGeometryType());
		if (resultName != null) {
			result.setFriendlyName(resultName);
		}
		else {
			result.setFriendlyName(Messages.getString("BuildingRetrofitCostEstimationTask.resultName")); //$NON-NLS-1$
		}
		result.setTypeId("ncsa.maeviz.schemas.buildingRetrofitCostEstimationResult.v1.0"); //$NON-NLS-1$
		result.setStyle(StyleProvider.createStyle(result));
	}

	/**
	 * Returns toLow, toModerate and toHigh in that order. Each is floor area times the unit-cost
	 * gap from the current level, times one minus the discount. Targets at or below the current
	 * level stay 0, and all three stay 0 when no table row matches the structure type.
	 */
	public List<Double> getBuildingRetrofitCostEstimation(double sqFoot,
			String fragilityCode, String structType, double keyDiscount) {
		List<Double> result = new LinkedList<Double>();

		// The tests are chained without else; at most one label can match, and when none does,
		// fromCode stays 0.
		int fromCode = 0;
		
		if (fragilityCode.equals(PRECODE))
			fromCode = 0;
		if (fragilityCode.equals(LOWCODE))
			fromCode = 1;
		if (fragilityCode.equals(MODCODE))
			fromCode = 2;
		if (fragilityCode.equals(HIGHCODE))
			fromCode = 3;
		double unitCost[] = new double[4];
		// Pre-Code has no baseline cost, so moving up from it costs the target's full unit cost.
		unitCost[0] = 0;// pre-code baseline
		double toLow = 0;
		double toModerate = 0;
		double toHigh = 0;

		for (int i = 0; i < buildingRetrofitCostData.getTableModel().getRowCount(); i++) {
			String bldgType = (String)buildingRetrofitCostData.getTableModel().getValueAt(i, 0);
			// Column 0 must match exactly, including case. Columns 2 to 4 hold the low, moderate
			// and high unit costs, and column 1 is not read.
			if (bldgType.equals(structType)) {

				unitCost[1]  = Double.parseDouble((String)buildingRetrofitCostData.getTableModel().getValueAt(i, 2));
				unitCost[2] = Double.parseDouble((String)buildingRetrofitCostData.getTableModel().getValueAt(i, 3));
				unitCost[3] = Double.parseDouble((String)buildingRetrofitCostData.getTableModel().getValueAt(i, 4));
				
				// For example, from Low-Code with unit costs 10, 15 and 25, 1000 sq ft and a
				// discount of 0.1: toHigh = 1000 × 15 × 0.9 = 13500, toModerate = 1000 × 5 × 0.9 =
				// 4500, and toLow stays 0.
				if (fromCode < 3)
					toHigh = sqFoot * (unitCost[3] - unitCost[fromCode])
							* (1 - keyDiscount);
				if (fromCode < 2)
					toModerate = sqFoot * (unitCost[2] - unitCost[fromCode])
							* (1 - keyDiscount);
				if (fromCode < 1) {
					toLow = sqFoot * (unitCost[1] - unitCost[fromCode])
							* (1 - keyDiscount);
				}
				// Only the first matching row is used.
				break;
			}
		}
		result.add(toLow);
		result.add(toModerate);
		result.add(toHigh);

		return result;
	}

	/**
	 * The dataset is keyed by DESIRED_RESULT, and the value is null until a run succeeds.
	 */
	public Map<String, Dataset> getResults() {
		Map<String, Dataset> results = new HashMap<String, Dataset>();
		results.put(DESIRED_RESULT, result);
		return results;
	}

	public FeatureDataset getBuildings() {
		return buildings;
	}

	public void setBuildings(FeatureDataset buildings) {
		this.buildings = buildings;
	}

	public TableDataset getBuildingRetrofitCostData() {
		return buildingRetrofitCostData;
	}

	public void setBuildingRetrofitCostData(
			TableDataset buildingRetrofitCostData) {
		this.buildingRetrofitCostData = buildingRetrofitCostData;
	}

	public FragilityDataset getFragilities() {
		return fragilities;
	}

	public void setFragilities(FragilityDataset fragilities) {
		this.fragilities = fragilities;
	}

	public MappingDataset getDiscountRateMapping() {
		return discountRateMapping;
	}

	public void setDiscountRateMapping(MappingDataset discountRateMapping) {
		this.discountRateMapping = discountRateMapping;
	}

	public MappingDataset getFragMapping() {
		return fragMapping;
	}

	public void setFragMapping(MappingDataset fragMapping) {
		this.fragMapping = fragMapping;
	}

	public String getResultName() {
		return resultName;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

}
