/*
 * Computes a non-structural damage probability for each row of a building-components table and
 * collects the results as a new table dataset. For each component row it finds a fragility set by
 * the row's category and the configured output code, and finds the building feature whose Parid
 * matches the row. It samples the hazard raster at that building's point, converts the value to
 * the fragility's demand type and units, and evaluates the set's curves. Each output row copies
 * the component's columns and appends the probability and the set's limit states. The setters must
 * supply all four datasets and the output code before execute runs, and getResults reads the table
 * that execute stores in result.
 */
package ncsa.maeviz.legacy.tasks;

import com.vividsolutions.jts.geom.Point;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.Task;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.hazard.util.HazardUtil;
import ncsa.maeviz.types.FragilitySet;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.coverage.PointOutsideCoverageException;

public class ComputeBuildingNSDamage implements Task {

	private final Logger logger = Logger.getLogger(this.getClass());

	public static final String KEY_BUILDINGS = "buildings";

	public static final String KEY_FRAGILITIES = "fragilities";

	public static final String KEY_HAZARD = "hazard";

	public static final String KEY_BUILDINGCOMPONENTS = "buildingcomponents";

	public static final String KEY_OUTPUT = "output";

	public static final String KEY_RESULT_NAME = "resultName";

	private FeatureDataset buildings;

	private TableDataset buildingComponents;

	private RasterDataset hazard;

	private FragilityDataset fragilities;

	private String output;

	private String resultName;

	/**
	 * Stays null until a run completes; a failed run leaves the previous value in place.
	 */
	private TableDataset result = null;

	/**
	 * {@inheritDoc}
	 */
	public void execute(IProgressMonitor monitor) {
		// Any exception is logged and swallowed rather than rethrown, so a caller only sees
		// failure as a null or stale entry from getResults.
		try {
			computeBuildingNSDamage(monitor);
		} catch (Exception e) {
			logger.error("Building non-structural damage computation failed", e);
		}

	}

	private void computeBuildingNSDamage(IProgressMonitor monitor)
			throws Exception {
		// The progress total is the component row count, and every row, skipped or not, reports
		// one unit of work.
		monitor.beginTask(Messages.getString("ComputeBuildingNSDamage.taskLabel"), buildingComponents.getTableModel().getRowCount());
		TableModel componentsTableModel = buildingComponents.getTableModel();
		// The raster's "hazard" and "units" attributes describe the sampled value and are the
		// source side of the unit conversion below.
		String mainHazardType = hazard.getAttrib("hazard");
		String hazardUnits = hazard.getAttrib("units");
		FeatureCollection fc = buildings.getFeatureSource().getFeatures();

		GridCoverage2D hvGC = hazard.getGridCoverage();

		Vector<String> columnNames = new Vector<String>();
		Vector<Vector<String>> rowData = new Vector<Vector<String>>();
		// Output columns are every component column in order, followed by the two computed
		// columns, so each row below must add values in that same order.
		for (int j = 0; j < componentsTableModel.getColumnCount(); j++) {
			columnNames.add(componentsTableModel.getColumnName(j));
		}
		columnNames.add("Damage Probability");
		columnNames.add("Limit State");

		// Indexed by component row; rows skipped for lack of a fragility set keep the default 0.0
		// and add no output row.
		double[] evaldBldg;
		evaldBldg = new double[componentsTableModel.getRowCount()];

		for (int p = 0; p < componentsTableModel.getRowCount(); p++) {
			Vector<String> row = new Vector<String>();
			// Column 0 is parsed as the building Parid and column 6 as the fragility category; a
			// non-numeric cell throws NumberFormatException and ends the whole run.
			int parid = Integer.parseInt((String) componentsTableModel
					.getValueAt(p, 0));
			FragilitySet fragSet = findFragilitySet(Integer
					.parseInt((String) componentsTableModel.getValueAt(p, 6)));
			if (fragSet == null) {
				logger.warn("No " + output + " fragility set of category " + componentsTableModel.getValueAt(p, 6)
						+ ", component row " + p + " skipped");
				monitor.worked(1);
				continue;
			}
			String fdemandType = fragSet.getPropertyValue("DemandType");
			String fdemandUnits = fragSet.getPropertyValue("DemandUnits");
			logger.debug(fragSet.getPropertyValue("ID") + " demand type: " + fragSet.getPropertyValue("DemandType"));
			Feature f = findBuilding(parid, fc);
			double xcor = 0.0;
			double ycor = 0.0;
			// Buildings that are missing or outside the coverage get a hazard value of 0
			double hazVal = 0.0;
			if (f != null) {
				// Attribute 0 of a building feature is taken to be its point geometry.
				Point g = (Point) f.getAttribute(0);
				xcor = g.getX();
				ycor = g.getY();
				try {
					hazVal = findRasterPoint(xcor, ycor, hvGC);
					logger.debug("hazard val before: " + hazVal);
				} catch (PointOutsideCoverageException e) {
				}
			}

			double hval = 0;
			// For demand type "ptdr" (any case), no conversion is done and the curves are
			// evaluated at 0.0.
			if (fdemandType.equalsIgnoreCase("ptdr"))
				hval = 0.0;
			else {
				hval = HazardUtil.convertHazard(hazVal, hazardUnits, 0.0,
					mainHazardType, fdemandUnits, fdemandType);
				logger.debug("hazard: " + hval);
			}

			// With an empty curve list the probability stays 0.0.
			LinkedList<FragilityCurve> fragCurves = (LinkedList<FragilityCurve>) (LinkedList) fragSet.getFragilities();
			double dbldg = 0.0;
			for (FragilityCurve fc2 : fragCurves) {
				dbldg = fc2.getValueAtPoint(hval);
			}
			evaldBldg[p] = dbldg;

			for (int i = 0; i < componentsTableModel.getColumnCount(); i++) {
				row.add(componentsTableModel.getValueAt(p, i).toString());
			}
			row.add(Double.toString(evaldBldg[p]));
			row.add(fragSet.getPropertyValue("LimitStates"));

			rowData.add(row);
			monitor.worked(1);
		}

		result = new TableDataset();
		DefaultTableModel dtm = new DefaultTableModel(rowData,
				columnNames);
		// Falls back to the localized default name when setResultName was never called.
		result
				.setFriendlyName(this.resultName != null ? resultName
						: Messages.getString("ComputeBuildingNSDamage.defaultResultName"));
		result.setTypeId("ncsa.maeviz.schemas.nsBuildingInventoryDamage.v1.0");
		// The result carries the component table's metadata alongside its own type id.
		result.applyMetadata(buildingComponents.getMetadata());
		result.setTableModel(dtm);
	}

	/**
	 * Passing a null destination lets the coverage allocate the band array; only the first band's
	 * value is returned.
	 */
	private double findRasterPoint(double x, double y,
			GridCoverage2D hazardGridCoverage)
			throws PointOutsideCoverageException {
		double[] hazvals;
		double[] dest = null;
		Point2D.Double coord = new Point2D.Double();
		coord.x = x;
		coord.y = y;
		hazvals = hazardGridCoverage.evaluate(coord, dest);
		return hazvals[0];
	}

	/**
	 * Scans the whole collection for each call, stopping at the first feature whose Parid string
	 * parses to the given id; returns null if none matches.
	 */
	private Feature findBuilding(int parid, FeatureCollection fc) {
		FeatureIterator fi = fc.features();
		Feature bldgFeat = null;
		boolean found = false;
		try {
			while (fi.hasNext() && found == false) {
				Feature f = fi.next();
				if (Integer.parseInt((String) f.getAttribute("Parid")) == parid) {
					found = true;
					bldgFeat = f;
				}
			}
		} finally {
			// Closing the iterator in finally releases it even when a Parid fails to parse.
			fc.close(fi); // IMPORTANT
		}
		return bldgFeat;
	}

	/**
	 * Returns the first set, in the map's value order, whose Category equals categoryID and whose
	 * Code equals the output field ignoring case; returns null if none does.
	 */
	private FragilitySet findFragilitySet(int categoryID) {
		for (FragilitySet fs : fragilities.getFragilitySets().values()
				.toArray(
						new FragilitySet[fragilities.getFragilitySets()
								.values().size()])) {
			int catID = Integer.parseInt(fs.getPropertyValue("Category"));
			String itemCode = fs.getPropertyValue("Code");
			if (categoryID == catID
					&& itemCode.equalsIgnoreCase(this.output)) {
				return fs;
			}
		}
		return null;
	}

	/**
	 * Get buildings.
	 * 
	 * @return buildings as FeatureDataset.
	 */
	public FeatureDataset getBuildings() {
		return buildings;
	}

	/**
	 * Set buildings.
	 * 
	 * @param buildings
	 *            the value to set.
	 */
	public void setBuildings(FeatureDataset buildings) {
		this.buildings = buildings;
	}

	/**
	 * Get buildingComponents.
	 * 
	 * @return buildingComponents as TableDataset.
	 */
	public TableDataset getBuildingComponents() {
		return buildingComponents;
	}

	/**
	 * Set buildingComponents.
	 * 
	 * @param buildingComponents
	 *            the value to set.
	 */
	public void setBuildingComponents(TableDataset buildingComponents) {
		this.buildingComponents = buildingComponents;
	}

	/**
	 * Get hazard.
	 * 
	 * @return hazard as RasterDataset.
	 */
	public RasterDataset getHazard() {
		return hazard;
	}

	/**
	 * Set hazard.
	 * 
	 * @param hazard
	 *            the value to set.
	 */
	public void setHazard(RasterDataset hazard) {
		this.hazard = hazard;
	}

	/**
	 * Get fragilities.
	 * 
	 * @return fragilities as FragilityDataset.
	 */
	public FragilityDataset getFragilities() {
		return fragilities;
	}

	/**
	 * Set fragilities.
	 * 
	 * @param fragilities
	 *            the value to set.
	 */
	public void setFragilities(FragilityDataset fragilities) {
		this.fragilities = fragilities;
	}

	/**
	 * Get output.
	 * 
	 * @return output as String.
	 */
	public String getOutput() {
		return output;
	}

	/**
	 * Set output.
	 * 
	 * @param output
	 *            the value to set.
	 */
	public void setOutput(String output) {
		this.output = output;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	/**
	 * {@inheritDoc}
	 */
	public Map<String, Dataset> getResults() {
		// The result is always stored under the key "BuildingNSDamage", even when it is null.
		Map<String, Dataset> results = new HashMap<String, Dataset>();
		results.put("BuildingNSDamage", result);
		return results;
	}

}
