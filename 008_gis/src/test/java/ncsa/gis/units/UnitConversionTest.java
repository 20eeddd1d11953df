package ncsa.gis.units;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.CollectionFeatureDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.BadUnitException;
import ncsa.gis.metadata.ColumnMetadata;
import ncsa.gis.metadata.TableMetadata;
import ncsa.gis.test.FeatureDatasets;
import ncsa.tools.test.PluginRegistry;

import org.geotools.feature.Feature;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Units looked up by their id in the ncsa.gis.unit extensions.
 */
public class UnitConversionTest
{
	@BeforeClass
	public static void registry()
	{
		PluginRegistry.install();
	}

	@Test
	public void conversionFactorIsFoundByUnitId() throws Exception
	{
		assertEquals(1000.0, UnitUtil.findConversionFactor("km", "m"), 1e-9);
		assertEquals(12.0, UnitUtil.findConversionFactor("ft", "in"), 1e-9);
		assertEquals("Square feet", UnitUtil.getUnitFriendlyName("sqft"));
		try {
			UnitUtil.findConversionFactor("km", "furlong");
			throw new AssertionError("an unknown unit was converted");
		} catch (BadUnitException expected) {
		}
	}

	/**
	 * Applying metadata with other units to a table converts its column and merges the units.
	 */
	@Test
	public void tableColumnIsConvertedToTheAppliedUnit() throws Exception
	{
		DefaultTableModel model = new DefaultTableModel(new Object[] { "length" }, 0);
		model.addRow(new Vector<Object>(java.util.Collections.singletonList("2.5")));
		TableDataset table = new TableDataset();
		table.setTableModel(model);
		table.setMetadata(tableOf("km"));

		table.applyMetadata(tableOf("m"));

		assertEquals(2500.0, Double.parseDouble((String) model.getValueAt(0, 0)), 1e-9);
		assertEquals("m", ((TableMetadata) table.getMetadata()).getColumnUnits("length"));
	}

	/**
	 * An empty cell, as a CSV row with a trailing empty field gives, is left empty and the rest of
	 * the column is still converted.
	 */
	@Test
	public void emptyCellIsSkippedWhenTheColumnIsConverted() throws Exception
	{
		DefaultTableModel model = new DefaultTableModel(new Object[] { "length" }, 0);
		model.addRow(new Vector<Object>(java.util.Collections.singletonList(null)));
		model.addRow(new Vector<Object>(java.util.Collections.singletonList("2.5")));
		TableDataset table = new TableDataset();
		table.setTableModel(model);
		table.setMetadata(tableOf("km"));

		table.applyMetadata(tableOf("m"));

		assertEquals(null, model.getValueAt(0, 0));
		assertEquals(2500.0, Double.parseDouble((String) model.getValueAt(1, 0)), 1e-9);
	}

	/**
	 * Metadata applied to a collection converts its active dataset, which stays converted when
	 * the features are read again.
	 */
	@Test
	public void collectionKeepsTheAppliedUnit() throws Exception
	{
		FeatureDataset member = FeatureDatasets.dataset(FeatureDatasets.collection("roads", new String[] { "length" },
				new Class<?>[] { Double.class }, java.util.Collections.singletonList(new Object[] { 2.5 })), null, "Point");
		member.setMetadata(tableOf("km"));
		CollectionFeatureDataset collection = new CollectionFeatureDataset();
		collection.addDataset(member);
		collection.setMetadata(tableOf("km"));

		collection.applyMetadata(tableOf("m"));

		Feature feature = collection.getFeatures().features().next();
		assertEquals(2500.0, ((Double) feature.getAttribute("length")).doubleValue(), 1e-9);
	}

	private TableMetadata tableOf(String unit) throws BadUnitException
	{
		ColumnMetadata column = new ColumnMetadata();
		column.setUnit(unit);
		TableMetadata metadata = new TableMetadata();
		metadata.setDataForColumn("length", column);
		return metadata;
	}
}
