package ncsa.gis.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

import ncsa.gis.util.MiscUtils;

/**
 * Metadata of a table: one ColumnMetadata child per described column, found by the column name.
 * The getColumn methods answer a default for columns it does not describe.
 */
public class TableMetadata extends BaseMetadata
{
	public static final String TAG_SELF = "table-metadata";

	@Override
	public String getMetadataType()
	{
		return TAG_SELF;
	}

	/**
	 * @return the described columns by name, in the order they were added; a new map.
	 */
	public Map<String, ColumnMetadata> getColumnData()
	{
		Map<String, ColumnMetadata> columns = new LinkedHashMap<String, ColumnMetadata>();
		for (Metadata child : children.values()) {
			if (child instanceof ColumnMetadata) {
				columns.put(child.getId(), (ColumnMetadata) child);
			}
		}
		return columns;
	}

	public ColumnMetadata getDataForColumn(String column)
	{
		Metadata child = children.get(column);
		if (child instanceof ColumnMetadata) {
			return (ColumnMetadata) child;
		}
		return null;
	}

	/**
	 * The column metadata takes the column name as its id.
	 */
	public void setDataForColumn(String column, ColumnMetadata data)
	{
		data.setId(column);
		addChild(data);
	}

	public int getColumnSigFigs(String column)
	{
		ColumnMetadata data = getDataForColumn(column);
		return data == null ? MiscUtils.getSigFigsPreferences() : data.getSigFigs();
	}

	public int getColumnFieldLength(String column)
	{
		ColumnMetadata data = getDataForColumn(column);
		return data == null ? -1 : data.getFieldLength();
	}

	public String getColumnUnits(String column)
	{
		ColumnMetadata data = getDataForColumn(column);
		return data == null ? null : data.getUnit();
	}

	public String getColumnAggType(String column)
	{
		ColumnMetadata data = getDataForColumn(column);
		return data == null ? null : data.getAggType();
	}

	public boolean getColumnIsResult(String column)
	{
		ColumnMetadata data = getDataForColumn(column);
		return data == null ? false : data.getIsResult();
	}

	public String getColumnFriendlyName(String column)
	{
		ColumnMetadata data = getDataForColumn(column);
		return data == null ? null : data.getFriendlyName();
	}
}
