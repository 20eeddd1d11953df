/*
 * Checks that the direct economic loss task still gives building b1 a total loss when the
 * non-structural damage dataset has no row for it. The test builds every input in memory: a damage
 * feature collection served through a collection data store, the occupancy multiplier table and
 * the building feature. It passes them to a subclass that exposes the protected result map. All
 * setters run before preProcess, and handleFeature runs last.
 */
package ncsa.maeviz.buildings.tasks;

import static org.junit.Assert.assertEquals;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;

import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.junit.Test;

/**
 * The direct economic loss of a RES1 building appraised at 100000 with mean damage 0.2, run as
 * the analysis runs each building (preProcess, then handleFeature).
 */
public class BuildingDirectEconomicDamageTaskTest {

	/**
	 * Shared by point(), so every feature in the test sits at the same coordinate.
	 */
	private static final GeometryFactory GEOMETRY = new GeometryFactory();

	/**
	 * The non-structural damage dataset holds another building only: this one's loss is its
	 * structural loss alone, 0.2 * 100000.
	 */
	@Test
	public void buildingMissingFromNonStructuralDamage() throws Exception {
		// Uses the column names that BuildingNonStructuralDamage's fields stand for, so the
		// dataset has the shape the task expects to read.
		FeatureType nsType = FeatureTypeBuilder.newFeatureType(new AttributeType[] { attribute("the_geom", Geometry.class),
				attribute("guid", String.class), attribute("meandmg_as", Double.class), attribute("mdmgdev_as", Double.class),
				attribute("meandmg_ds", Double.class), attribute("mdmgdev_ds", Double.class),
				attribute("meandmg_c", Double.class), attribute("mdmgdev_c", Double.class) }, "nsdamage");
		FeatureCollection ns = FeatureCollections.newCollection();
		// The only row carries guid b0, not the building's b1. Its means of 0.1 would raise the
		// total above 20000 if they were picked up.
		ns.add(nsType.create(new Object[] { point(), "b0", 0.1, 0.0, 0.1, 0.0, 0.1, 0.0 }));
		FeatureDataset nsDamage = new FeatureDataset();
		// Wraps the collection in a data store and reads it back under the type name nsdamage
		// given above.
		nsDamage.setFeatureSource(new CollectionDataStore(ns).getFeatureSource("nsdamage"));

		TableDataset multipliers = new TableDataset();
		multipliers.setTableModel(new DefaultTableModel(new String[][] { { "RES1", "30", "20", "40", "50" } },
				new String[] { "Occupancy", "Structural", "AccelerationSensitive", "DriftSensitive", "Content" }));

		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] { attribute("the_geom", Geometry.class),
				attribute("guid", String.class), attribute("occ_type", String.class), attribute("appr_bldg", Double.class),
				attribute("meandamage", Double.class), attribute("mdamagedev", Double.class) }, "buildings");
		Task task = new Task();
		task.setBuildingNSContentDamageV4(nsDamage);
		task.setOccupancyDamageMultipliers(multipliers);
		// Building b1 is RES1, appraised at 100000, with mean damage 0.2 and deviation 0.
		task.setFeature(type.create(new Object[] { point(), "b1", "RES1", 100000.0, 0.2, 0.0 }));
		task.preProcess();
		task.handleFeature(null);
		assertEquals(20000.0, task.result("totloss"), 1e-9);
	}

	/** The task with its result map open to the test. */
	private static class Task extends BuildingDirectEconomicDamageTask {
		double result(String name) {
			// Unboxing throws NullPointerException if the task wrote no entry under this name.
			return (Double) resultMap.get(name);
		}
	}

	private static AttributeType attribute(String name, Class<?> type) {
		return AttributeTypeFactory.newAttributeType(name, type);
	}

	private static Geometry point() {
		return GEOMETRY.createPoint(new Coordinate(-90, 35));
	}
}
