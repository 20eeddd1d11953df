/*
 * Presents a raster dataset's attribute map as a two-column table of attribute name and value, one
 * row per map entry. Every row or value lookup fetches the map from the dataset again and walks
 * its whole key set, so row numbers follow the map's iteration order.
 */
package ncsa.gis.datasets.tablemodels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.metadata.Metadata;

// This model serves the raster attributes (behind the scenes on a raster)
public class RasterTableDataModel implements ITableDataModel
{
	// Raster dataset this is a model of
	protected RasterDataset dataset;

	public RasterTableDataModel(RasterDataset dataset)
	{
		this.dataset = dataset;
	}

	public List<String> getFieldIds()
	{
		List<String> fields = new ArrayList<String>();

		fields.add(RasterDataset.FIELD_ATTRIBUTE);
		fields.add(RasterDataset.FIELD_VALUE);

		return fields;
	}

	public List<String> getNumericFieldIds()
	{
		return new LinkedList<String>();
	}

	public Map<String, Object> getRow(int row)
	{
		Map<String, String> mapAttributes = dataset.getAttributes();

		// Counts the keys visited; a row at or beyond the map size matches no key and yields an
		// empty map.
		int i = 0;

		Map<String, Object> map = new HashMap<String, Object>();

		// Walk the attribute keys; the row index is the position in the key set
		for(String key : mapAttributes.keySet())
		{
			if(i == row)
			{
				map.put(RasterDataset.FIELD_ATTRIBUTE, key);
				map.put(RasterDataset.FIELD_VALUE, mapAttributes.get(key));
			}
			i++;
		}

		return map;
	}

	public int getRowCount()
	{
		return dataset.getAttributes().size();
	}

	/**
	 * The native object is a freshly built map, and nativeToRow does not map it back, always
	 * returning -1.
	 */
	public Object getRowNative(int row)
	{
		return getRow(row);
	}

	/**
	 * Column 0 is the attribute name; any other index, including negative ones, reads the value
	 * column.
	 */
	public Object getValue(int row, int column)
	{
		if(column == 0)
			return getValue(row, RasterDataset.FIELD_ATTRIBUTE);

		return getValue(row, RasterDataset.FIELD_VALUE);
	}

	public Object getValue(int row, String column)
	{
		return getRow(row).get(column);
	}

	public String getFriendlyName()
	{
		return dataset.getFriendlyName();
	}

	public Metadata getMetadata()
	{
		return dataset.getMetadata();
	}

	public Dataset getSourceDataset()
	{
		return dataset;
	}

	public int nativeToRow(Object row)
	{
		return -1;
	}

	/**
	 * Counts the map directly, ignoring max.
	 */
	public int getRowCountEstimate(int max)
	{
		return this.getRowCount();
	}

	public ITableDataModel getClone()
	{
		return new RasterTableDataModel(dataset);
	}

	public int getHighlightLevel(int row, int col)
	{
		return 0;
	}

}
