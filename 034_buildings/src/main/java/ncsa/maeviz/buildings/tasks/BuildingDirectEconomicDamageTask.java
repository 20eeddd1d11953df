/*
 * Computes, for each building feature, expected economic losses and their standard deviations.
 * Structural loss is always considered; AS, DS and content losses are added only when the building
 * has a record in the non-structural dataset. The ten results (four losses, four deviations and
 * the two totals) are written into resultMap. Each loss is the occupancy multiplier times the mean
 * damage (or its deviation), times the appraised value, times an inflation factor. preProcess
 * zeroes the loss fields and, only while nonStructuralDamageMap is empty, fills that map from
 * buildingNSContentDamageV4. handleFeature takes records out of the map by bldg_id or guid, and
 * scans the dataset directly when a record is not cached.
 */
package ncsa.maeviz.buildings.tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.util.FeatureUtils;
import ncsa.maeviz.buildings.BuildingNonStructuralDamage;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

/**
 * Reads the inherited feature field for the building being processed and puts its output
 * attributes into the inherited resultMap.
 */
public class BuildingDirectEconomicDamageTask extends SimpleFeatureTask {

	// Non-structural and content damage per building
	private FeatureDataset buildingNSContentDamageV4;
	/**
	 * Rows are matched by occupancy type in column 0. Columns 1 to 4 hold percentages for the
	 * structural, AS, DS and content losses, read through getMultiplier indices 0 to 3.
	 */
	private TableDataset occupancyDamageMultipliers;
	/**
	 * Needs a "year" column and a "cpi" column. The last row's cpi serves as the reference value
	 * for every appraisal year.
	 */
	private TableDataset inflationTable;
	/**
	 * A percentage, so 3.0 yields an inflation multiplier of 1.03; used when there is no inflation
	 * table or the year is not in it.
	 */
	private double defaultInflationFactor;
	/**
	 * Cache keyed by bldg_id, or by guid when a feature has no bldg_id column. findFeature removes
	 * each entry as it is used, so a given id is served from the cache at most once.
	 */
	private Map<String, BuildingNonStructuralDamage> nonStructuralDamageMap = new HashMap<String, BuildingNonStructuralDamage>();
	// Output results
	private double str_loss = 0.0;
	private double str_loss_dev = 0.0;
	private double acc_loss = 0.0;
	private double acc_loss_dev = 0.0;
	private double dri_loss = 0.0;
	private double dri_loss_dev = 0.0;
	private double con_loss = 0.0;
	private double con_loss_dev = 0.0;
	private double tot_loss = 0.0;
	private double tot_loss_dev = 0.0;

	public BuildingDirectEconomicDamageTask() {
		super();
		
	}

	@Override
	protected void preProcess() {
		str_loss = 0.0;
		str_loss_dev = 0.0;
		acc_loss = 0.0;
		acc_loss_dev = 0.0;
		dri_loss = 0.0;
		dri_loss_dev = 0.0;
		con_loss = 0.0;
		con_loss_dev = 0.0;
		tot_loss = 0.0;
		tot_loss_dev = 0.0;
		// The map is only built while empty, so later runs reuse whatever entries earlier features
		// did not consume instead of rereading the dataset.
		if (buildingNSContentDamageV4 != null
				&& nonStructuralDamageMap.size() == 0) {
			populateFeatureMap(nonStructuralDamageMap, buildingNSContentDamageV4);
		}
	}

	@Override
	protected void handleFeature(IProgressMonitor monitor)
			throws ScriptExecutionException {
		// appr_bldg attribute
		int ab_col = feature.getFeatureType().find("appr_bldg");
		// occupancy type
		int ad_col = feature.getFeatureType().find("occ_type");
		String ad_str = null;
		int id_col = feature.getFeatureType().find("bldg_id");
		// fall back to the guid column when there is no bldg_id column
		String id_str = null;
		// The id must come from the same column choice populateFeatureMap used for its keys, or
		// cache lookups will miss.
		if (id_col != -1) {
			id_str = (String) feature.getAttribute(id_col);
		} else {
			int guidColumn = feature.getFeatureType().find("guid");
			id_str = (String) feature.getAttribute(guidColumn);
		}
		// Computed before the column check, so a missing appr_date column or inflation table still
		// yields the default factor here.
		double inflate = getInflationMultiplier();
		// Losses are computed only when both appr_bldg and occ_type columns exist; otherwise the
		// loss fields are written out unchanged.
		if ((ab_col != -1) && (ad_col != -1)) {
			ad_str = (String) feature.getAttribute(ad_col);
			// appraised value
			double av = getAppraisedValue(ad_str, ab_col);

			// mean damage = meandamage
			double mean_damage = (Double) feature.getAttribute(feature
					.getFeatureType().find("meandamage"));
			// mdamagedev
			double mdamagedev = (Double) feature.getAttribute(feature
					.getFeatureType().find("mdamagedev"));

			// Index 0 selects the structural percentage in table column 1. An occupancy type
			// absent from the table gives 0, making the loss 0.
			double mult = getMultiplier(ad_str, 0);
			
			// use cached map structure
			BuildingNonStructuralDamage nonStructuralItem = findFeature(nonStructuralDamageMap, id_str);
			// With a non-structural record, all four components are computed, each with its own
			// multiplier column (indices 0 to 3) and its own damage and deviation pair.
			if(nonStructuralItem != null){
				str_loss = computeEconomicLoss(mult, mean_damage, av, inflate);

				str_loss_dev = computeStandardDeviationEconomicLoss(mult,
						mdamagedev, av, inflate);

				mean_damage = nonStructuralItem.getMeanDamageAS();
				mdamagedev = nonStructuralItem.getMeanDamageDevAS();

				mult = getMultiplier(ad_str, 1);

				acc_loss = computeEconomicLoss(mult, mean_damage, av, inflate);

				acc_loss_dev = computeStandardDeviationEconomicLoss(mult,
						mdamagedev, av, inflate);

				mean_damage = nonStructuralItem.getMeanDamageDS();
				mdamagedev = nonStructuralItem.getMeanDamageDevDS();

				mult = getMultiplier(ad_str, 2);

				dri_loss = computeEconomicLoss(mult, mean_damage, av, inflate);

				dri_loss_dev = computeStandardDeviationEconomicLoss(mult,
						mdamagedev, av, inflate);

				mean_damage = nonStructuralItem.getMeanDamageContent();
				mdamagedev = nonStructuralItem.getMeanDamageDevContent();

				mult = getMultiplier(ad_str, 3);

				con_loss = computeEconomicLoss(mult, mean_damage, av, inflate);

				con_loss_dev = computeStandardDeviationEconomicLoss(mult,
						mdamagedev, av, inflate);
			} else {
				// Without a non-structural record, the structural loss uses a multiplier of 1, so
				// it equals meandamage × appraised value × inflation with no occupancy percentage
				// applied.
				mult = 1.0d;
				str_loss = computeEconomicLoss(mult, mean_damage, av, inflate);

				str_loss_dev = computeStandardDeviationEconomicLoss(mult,
						mdamagedev, av, inflate);
			}

			// Losses are summed, but deviations are combined as the root of the sum of squares.
			// For example, deviations 3 and 4 with the rest 0 give a total deviation of 5.
			tot_loss = str_loss + acc_loss + dri_loss + con_loss;
			tot_loss_dev = Math.sqrt(Math.pow(str_loss_dev, 2)
					+ Math.pow(acc_loss_dev, 2) + Math.pow(dri_loss_dev, 2)
					+ Math.pow(con_loss_dev, 2));


		}

		// All ten keys are put for every feature, including one that skipped the computation
		// above.
		this.resultMap.put("strloss", str_loss);
		this.resultMap.put("strlossdev", str_loss_dev);
		this.resultMap.put("accloss", acc_loss);
		this.resultMap.put("acclossdev", acc_loss_dev);
		this.resultMap.put("driloss", dri_loss);
		this.resultMap.put("drilossdev", dri_loss_dev);
		this.resultMap.put("conloss", con_loss);
		this.resultMap.put("conlossdev", con_loss_dev);
		this.resultMap.put("totloss", tot_loss);
		this.resultMap.put("totlossdev", tot_loss_dev);

	}

	private double getAppraisedValue(String adStr, int apprColNum) {
		// Parsing via toString accepts the appraised value whether the attribute is stored as a
		// number or as text.
		double value = Double.parseDouble(feature.getAttribute(apprColNum).toString());
		return value;
	}

	/**
	 * Finds the inflation table from properties and computes the inflation
	 * multiplier
	 * 
	 * @return the inflation multiplier for the appraisal year
	 */
	private double getInflationMultiplier() {
		// When this column is missing, the year defaults to 2005. When present, its attribute must
		// be an Integer for the cast below.
		int appraisal_year_column = feature.getFeatureType().find("appr_date");
		if (this.inflationTable != null) {
			DefaultTableModel inflateTable = inflationTable.getTableModel();
			int base_year_column;
			int last_year_column;
			int year = 2005;
			if (appraisal_year_column != -1) {
				year = (Integer) feature.getAttribute(appraisal_year_column);
			}
			// Both variables start as the year column index. last_year_column is later overwritten
			// with the index of the table's last row.
			base_year_column = last_year_column = inflationTable
					.findColumn("year");
			int cpi_col = inflationTable.findColumn("cpi");

			for (int i = 0; i < inflateTable.getRowCount(); i++) {
				int year_from_table = Integer
						.parseInt(inflateTable
								.getValueAt(i, base_year_column).toString());

				// The first row whose year matches wins. For example, base cpi 200 and last-row
				// cpi 250 give 1 + 50/200 = 1.25.
				if (year_from_table == year) {
					last_year_column = inflateTable.getRowCount() - 1;
					double base_cpi = Double.parseDouble(inflateTable
							.getValueAt(i, cpi_col).toString());
					double last_cpi = Double
							.parseDouble(inflateTable.getValueAt(
									last_year_column, cpi_col).toString());
					return 1 + ((last_cpi - base_cpi) / base_cpi);
				}

			}
			// the appraisal year is not in the table, so the
			// defaultInflationFactor in the bean is used
			return 1 + (this.defaultInflationFactor / 100d);
		} else {
			return 1 + (this.defaultInflationFactor / 100d);
		}
	}

	/**
	 * Reads every feature once, storing its six damage values under bldg_id, or guid when bldg_id
	 * is absent. A repeated key overwrites the earlier entry, so the last feature wins.
	 */
	private void populateFeatureMap(Map<String, BuildingNonStructuralDamage> map, FeatureDataset featureDataset){
		if( featureDataset == null ) return;
		FeatureCollection featureCollection = null;
		FeatureIterator iterator = null;
		try{
			featureCollection = featureDataset.getFeatures();
			iterator = featureCollection.features();

			while(iterator.hasNext()){
				Feature feature = iterator.next();
				
				// Two potential id fields for the building.
				int buildingNameCol = feature.getFeatureType().find("bldg_id");
				int guidCol = feature.getFeatureType().find("guid");
				int colmeandmg_as = FeatureUtils.findColumn(feature, "meandmg_as");
		    	int coldmgdev_as = FeatureUtils.findColumn(feature, "mdmgdev_as");
		    	int colmeandmg_ds = FeatureUtils.findColumn(feature, "meandmg_ds");
		    	int coldmgdev_ds = FeatureUtils.findColumn(feature, "mdmgdev_ds");
		    	int colmeandmg_c = FeatureUtils.findColumn(feature, "meandmg_c");
		    	int coldmgdev_c = FeatureUtils.findColumn(feature, "mdmgdev_c");
		    	
		    	String key = null;
		    	if (buildingNameCol != -1) {
					key = (String) feature.getAttribute(buildingNameCol);
				} else {
					key = (String) feature.getAttribute(guidCol);
				}
		    	BuildingNonStructuralDamage nonStructuralItem = new BuildingNonStructuralDamage();
				nonStructuralItem.setMeanDamageAS((Double) feature.getAttribute(colmeandmg_as));
				nonStructuralItem.setMeanDamageDevAS((Double) feature.getAttribute(coldmgdev_as));
				nonStructuralItem.setMeanDamageDS((Double) feature.getAttribute(colmeandmg_ds));
				nonStructuralItem.setMeanDamageDevDS((Double) feature.getAttribute(coldmgdev_ds));
				nonStructuralItem.setMeanDamageContent((Double) feature.getAttribute(colmeandmg_c));
				nonStructuralItem.setMeanDamageDevContent((Double) feature.getAttribute(coldmgdev_c));

				map.put(key, nonStructuralItem);
			}
		} catch (IOException ioe) {
			// After an IOException, the map keeps whatever was added before the failure, and
			// lookups for the rest fall back to dataset scans.
			error("Can't access the feature collection to build the map from.", ioe);
		} catch (OutOfMemoryError me){
			// Catching OutOfMemoryError leaves the map partly filled; findFeature's dataset scan
			// still finds the missing buildings, only more slowly.
			warning("We ran out of memory building the non-structural damage map so we are proceeding without this performance tweak");
		}
		finally{
			if (featureCollection != null) {
				// Closing through the collection releases the iterator on success and on either
				// caught failure.
				featureCollection.close(iterator);
			}
		}
	}
	
	/**
	 * Returns null only when the id is neither cached nor found in the dataset, or when no dataset
	 * is set.
	 */
	private BuildingNonStructuralDamage findFeature(Map<String, BuildingNonStructuralDamage> map, String id_str){
		BuildingNonStructuralDamage nonStructuralItem = null;
		if(map.containsKey(id_str)){
			nonStructuralItem = map.get(id_str);
			// Removing the entry frees memory as buildings are processed. A second lookup of the
			// same id then takes the slower scan below.
			map.remove(id_str);
		}
		if ( nonStructuralItem == null && buildingNSContentDamageV4 != null ){
			// not cached, scan the dataset for the building
			Feature aBuilding = findFeature(buildingNSContentDamageV4, id_str);
			if (aBuilding == null) {
				return null;
			}
			int colmeandmg_as = FeatureUtils.findColumn(aBuilding, "meandmg_as");
	    	int coldmgdev_as = FeatureUtils.findColumn(aBuilding, "mdmgdev_as");
	    	int colmeandmg_ds = FeatureUtils.findColumn(aBuilding, "meandmg_ds");
	    	int coldmgdev_ds = FeatureUtils.findColumn(aBuilding, "mdmgdev_ds");
	    	int colmeandmg_c = FeatureUtils.findColumn(aBuilding, "meandmg_c");
	    	int coldmgdev_c = FeatureUtils.findColumn(aBuilding, "mdmgdev_c");

			nonStructuralItem = new BuildingNonStructuralDamage();
			nonStructuralItem.setMeanDamageAS((Double) aBuilding.getAttribute(colmeandmg_as));
			nonStructuralItem.setMeanDamageDevAS((Double) aBuilding.getAttribute(coldmgdev_as));
			nonStructuralItem.setMeanDamageDS((Double) aBuilding.getAttribute(colmeandmg_ds));
			nonStructuralItem.setMeanDamageDevDS((Double) aBuilding.getAttribute(coldmgdev_ds));
			nonStructuralItem.setMeanDamageContent((Double) aBuilding.getAttribute(colmeandmg_c));
			nonStructuralItem.setMeanDamageDevContent((Double) aBuilding.getAttribute(coldmgdev_c));
		} 
		return nonStructuralItem;
	}
	
	/**
	 * A linear scan of the whole dataset per call, stopping at the first match. It costs one pass
	 * for each building not found in the cache.
	 */
	private Feature findFeature(FeatureDataset featureDataset, String id_str){
		Feature returnBuilding = null;
		if( featureDataset == null ) return returnBuilding;
		FeatureCollection featureCollection = null;
		try{
			featureCollection = featureDataset.getFeatures();
		} catch (IOException ioe){
			error("Can't access the feature collection to build the map from.", ioe);
			return returnBuilding;
		}
		FeatureIterator iterator = featureCollection.features();
		
		try{
			boolean foundMatchingBuilding = false;
			while(iterator.hasNext() && !foundMatchingBuilding) {
				Feature feature= iterator.next();
				int guidCol = feature.getFeatureType().find("guid");
				int id_col = feature.getFeatureType().find("bldg_id");
				String guid = "";
				// Each feature is compared by bldg_id when it has that column, and by guid only
				// otherwise, matching how the cache keys were chosen.
				if(id_col != -1)
				{
					guid = (String) feature.getAttribute(id_col);
					if(guid.equals(id_str)){
						foundMatchingBuilding = true;
						returnBuilding = feature;
					}
				} else if (guidCol != -1) 
				{
					guid = (String) feature.getAttribute(guidCol);
					if(guid.equals(id_str)){
						foundMatchingBuilding = true;
						returnBuilding = feature;
					}
				}
			}
		} finally {
			// Closes the iterator whether or not a match was found or an exception escaped the
			// loop.
			featureCollection.close(iterator);
		}
		return returnBuilding;
	}
	
	/**
	 * Scans rows for the first case-insensitive occupancy match and returns the percentage at
	 * column index + 1 divided by 100. For example, "2.5" gives 0.025. With no match it returns 0.
	 */
	private double getMultiplier(String ad_str, int index) {
		double mult = 0.0;
		DefaultTableModel table_data = occupancyDamageMultipliers
				.getTableModel();
		for (int i = 0; i < table_data.getRowCount(); i++) {
			if (((String) table_data.getValueAt(i, 0))
					.equalsIgnoreCase(ad_str)) {
				// The cell must be a String for this cast, unlike the inflation table, which goes
				// through toString.
				mult = Double.parseDouble(((String) table_data.getValueAt(i,
						index + 1)));
				mult = mult / 100.0;
				break;
			}
		}
		return mult;
	}

	/**
	 * Expected loss = multiplier * mean damage * appraised value * inflation
	 * 
	 * @return the expected loss
	 */
	private double computeEconomicLoss(double multiplier, double mean_damage,
			double av, double inflate) {
		// For example, 0.3 × 0.2 × 100000 × 1.25 = 7500.
		double loss = multiplier * mean_damage * av * inflate;
		return loss;
	}

	/**
	 * Loss deviation = multiplier * damage deviation * appraised value *
	 * inflation
	 * 
	 * @return the standard deviation of the loss
	 */

	private double computeStandardDeviationEconomicLoss(double multiplier,
			double mdamagedev, double av, double inflate) {
		double loss = multiplier * mdamagedev * av * inflate;
		return loss;
	}

	/**
	 * @param buildingNSContentDamageV4
	 *            the non-structural damage dataset to set
	 */
	public void setBuildingNSContentDamageV4(
			FeatureDataset buildingNSContentDamageV4) {
		// A dataset set after preProcess has run is only used for scans, not for filling the
		// cache, until the next preProcess with an empty map.
		this.buildingNSContentDamageV4 = buildingNSContentDamageV4;
	}

	/**
	 * @param occupancyDamageMultipliers
	 *            the occupancy damage multipliers to set
	 */
	public void setOccupancyDamageMultipliers(
		TableDataset occupancyDamageMultipliers) {
		this.occupancyDamageMultipliers = occupancyDamageMultipliers;
	}

	/**
	 * @return the inflationTable
	 */
	public TableDataset getInflationTable() {
		return inflationTable;
	}

	/**
	 * @param inflationTable
	 *            the inflationTable to set
	 */
	public void setInflationTable(TableDataset inflationTable) {
		this.inflationTable = inflationTable;
	}

	public double getDefaultInflationFactor() {
		return defaultInflationFactor;
	}

	public void setDefaultInflationFactor(double inflationFactor) {
		this.defaultInflationFactor = inflationFactor;
	}
}
