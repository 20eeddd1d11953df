/*
 * Computes a repair cost for every building in a damage dataset and returns the buildings as a new
 * feature dataset with one extra RepairCost column. Callers set the damage features and the cost
 * table through the setters, and optionally a result name, then call execute and read the dataset
 * from getResults. execute copies the input schema and appends the new column. For each feature it
 * looks up the unit cost by structure type in findRepairCost and multiplies it by floor area and
 * mean damage in getCostOfRepairs. The built features are wrapped in an in-memory data store whose
 * type id must match the one used to build the schema.
 */
package ncsa.maeviz.legacy.tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Task;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.factory.FactoryConfigurationError;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;

public class BuildingRepairCostTask implements Task {

	private final Logger logger = Logger.getLogger(this.getClass());

	public static final String KEY_RESULT_NAME = "resultName";
	public static final String KEY_BUILDINGCOSTDATA = "buildingcostdata";
	public static final String KEY_BUILDINGDAMAGE = "buildingdamage";
	public static final String REPAIR_COST = "RepairCost";
	private FeatureDataset buildingDamage;
	private TableDataset repairCostData;
	private String resultName;



	/**
	 * Set by execute and handed out by getResults; it is null until execute has run.
	 */
	private FeatureDataset buildingResult;

	public void execute(IProgressMonitor monitor) throws TaskException {
		logger.debug("Compute Building Repair Cost"); //$NON-NLS-1$
		

		// Load building inventory damage
		FeatureCollection buildingDamageFeatures = null;
		try {
			buildingDamageFeatures = buildingDamage.getFeatureSource().getFeatures();
		} catch (IOException e1) {
			logger.debug(Messages.getString("BuildingRepairCostTask.ErrorMessage1")); //$NON-NLS-1$
			throw new IllegalStateException(Messages.getString("BuildingRepairCostTask.ErrorMessage1"), e1); //$NON-NLS-1$
		}
		
		// The total work equals the feature count, which matches the single worked(1) call made
		// for each feature in the loop below.
		monitor.beginTask(Messages.getString("BuildingRepairCostTask.MonitorTaskLabel"), buildingDamageFeatures.size()); //$NON-NLS-1$
		
		// build schema and feature type
		FeatureType buildingDamageFeatureType = buildingDamageFeatures.getSchema();
		List attributeTypes = new LinkedList();

		// add attribute types
		for (AttributeType attr : buildingDamageFeatureType.getAttributeTypes()) {
			attributeTypes.add(attr);
		}
		// The new column goes last, so each output row must be the old attribute values followed
		// by the cost, in that order.
		attributeTypes.add(AttributeTypeFactory.newAttributeType(REPAIR_COST, Double.class));
		
		// create a teamplate for the result
		DefaultFeatureType ft = null;
		// The same id names the schema here and is used again to fetch the feature source from the
		// data store, so the two uses must stay identical.
		String resultTypeId = "buildingRepairCostResults"; //$NON-NLS-1$
		try {
			ft = (DefaultFeatureType) FeatureTypeBuilder
					.newFeatureType((AttributeType[]) attributeTypes
							.toArray(new AttributeType[attributeTypes.size()]),
							resultTypeId);
		} catch (FactoryConfigurationError e1) {
			logger.debug(Messages.getString("BuildingRepairCostTask.ErrorMessage2")); //$NON-NLS-1$
			throw new IllegalStateException(Messages.getString("BuildingRepairCostTask.ErrorMessage2"), e1); //$NON-NLS-1$
		} catch (SchemaException e1) {
			logger.debug(Messages.getString("BuildingRepairCostTask.ErrorMessage3")); //$NON-NLS-1$
			throw new IllegalStateException(Messages.getString("BuildingRepairCostTask.ErrorMessage3"), e1); //$NON-NLS-1$
		}

		FeatureIterator inventoryFeatures = buildingDamageFeatures.features();
		FeatureCollection resultPoints = FeatureCollections.newCollection();
		try {
			while (inventoryFeatures.hasNext()) {
				// we can safely assume that the geometry of the building
				// damaged doesn't change
				Feature inFeature = inventoryFeatures.next();
				int structTypeIndex = inFeature.getFeatureType().find(
						"Struct_Typ"); //$NON-NLS-1$
				// This check runs only when the JVM has assertions enabled.
				assert structTypeIndex != -1 : Messages.getString("BuildingRepairCostTask.ErrorMessage4"); //$NON-NLS-1$

				double repaircost = findRepairCost(inFeature.getAttribute(
						structTypeIndex).toString());
				// Sq_Foot and MeanDamage are turned to text and parsed, so values stored either as
				// numbers or as strings work. For example, 2000 sq ft, a unit cost of 40 and a
				// mean damage of 0.25 give 20000.
				double totalRepairCost = getCostOfRepairs(Double
						.parseDouble(inFeature.getAttribute(
								inFeature.getFeatureType().find("Sq_Foot")) //$NON-NLS-1$
								.toString()), Double
						.parseDouble(inFeature.getAttribute(
								inFeature.getFeatureType().find("MeanDamage")) //$NON-NLS-1$
								.toString()), repaircost);

				// Passing null asks for a fresh array of the current values in schema order.
				Object[] oldAttributes = inFeature.getAttributes(null);
				List attributes = new LinkedList();
				for ( Object obj : oldAttributes) {
					attributes.add(obj);
				}
				attributes.add(totalRepairCost);

				Feature newFeature = ft.create(attributes
									.toArray());
				resultPoints.add(newFeature);
				monitor.worked(1);
			}
		} catch (IllegalAttributeException e) {
			logger.debug(Messages.getString("BuildingRepairCostTask.ErrorMessage5")); //$NON-NLS-1$
		} finally {
			// Closing the iterator through its collection releases the underlying reader even when
			// the loop exits early.
			buildingDamageFeatures.close(inventoryFeatures);
		}

		CollectionDataStore dataSource = new CollectionDataStore(resultPoints);
		FeatureSource fSource = null;
		try {
			fSource = dataSource.getFeatureSource(resultTypeId);
		} catch (IOException e) {
			logger.debug(Messages.getString("BuildingRepairCostTask.ErrorMessage6")); //$NON-NLS-1$
		}


		// create a building dataset
		buildingResult = new FeatureDataset();
		buildingResult.setFeatureSource(fSource);
		buildingResult.setFeatureGeometryType(buildingDamage.getFeatureGeometryType());
		// A fixed default label is used when the caller supplies no name.
		if (resultName != null )
			buildingResult.setFriendlyName(resultName);
		else
			buildingResult.setFriendlyName("Building Repair Cost");
		buildingResult
				.setTypeId("ncsa.maeviz.schemas.buildingRepairCostResults");
		// The style is built last because it is created from the dataset, after its source,
		// geometry type and type id are set.
		buildingResult.setStyle(StyleProvider.createStyle(buildingResult));
		
	}

	/**
	 * Scans the cost table for the first row whose column 0 equals the structure type, ignoring
	 * case, and returns column 1 as a number. When no row matches, the result is 0, so that
	 * building's total cost is also 0.
	 */
	private double findRepairCost(String structType) {
		double result = 0;
		DefaultTableModel dftm = repairCostData.getTableModel();

		for (int i = 0; i < dftm.getRowCount(); i++) {
			if (dftm.getValueAt(i, 0).toString().equalsIgnoreCase(structType)) {
				result = Double.parseDouble(dftm.getValueAt(i, 1).toString());
				// Pushing the index to the row count ends the loop after the first match.
				i = dftm.getRowCount(); // exit for's
			}
		}
		return result;
	}

	/**
	 * Multiplies the three factors; for example, 1500 sq ft at 60 per sq ft with a mean damage of
	 * 0.1 gives 9000.
	 */
	private double getCostOfRepairs(double sqFeet, double meanDamage,
			double repairCost) {
		return sqFeet * repairCost * meanDamage;
	}

	/**
	 * Builds a new map on each call, with the dataset under BuildingRepairCostResult; the value is
	 * null before execute.
	 */
	public Map<String, Dataset> getResults() {
		Map<String, Dataset> results = new HashMap<String, Dataset>();
		results.put("BuildingRepairCostResult", buildingResult);
		return results;
	}


	public void setRepairCostData(TableDataset repairCostData) {
		this.repairCostData = repairCostData;
	}


	public void setBuildingDamage(FeatureDataset buildingDamage) {
		this.buildingDamage = buildingDamage;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}
}
