package ncsa.gis.metadata;

import ncsa.gis.exceptions.BadUnitException;
import ncsa.gis.units.UnitUtil;
import ncsa.gis.util.MiscUtils;

/**
 * What is known about one column of a table: its friendly name, unit, significant figures, field
 * length, aggregation type, importance and whether it is an analysis result. The column's name is
 * the metadata id.
 */
public class ColumnMetadata extends BaseMetadata
{
	public static final String TAG_SELF = "column-metadata";
	public static final String TAG_FRIENDLY_NAME = "friendlyName";
	public static final String TAG_UNIT = "unit";
	public static final String TAG_SIG_FIGS = "sigFigs";
	public static final String TAG_FIELD_LENGTH = "fieldLength";
	public static final String TAG_AGG_TYPE = "aggType";
	public static final String TAG_IMPORTANCE = "importance";
	public static final String TAG_IS_RESULT = "isResult";

	@Override
	public String getMetadataType()
	{
		return TAG_SELF;
	}

	public String getFriendlyName()
	{
		return getValue(TAG_FRIENDLY_NAME);
	}

	public void setFriendlyName(String friendlyName)
	{
		setValue(TAG_FRIENDLY_NAME, friendlyName);
	}

	public String getUnit()
	{
		return getValue(TAG_UNIT);
	}

	/**
	 * @throws BadUnitException when no unit with this id is registered.
	 */
	public void setUnit(String unit) throws BadUnitException
	{
		if (unit != null) {
			UnitUtil.getUnitDescriptor(unit);
		}
		setValue(TAG_UNIT, unit);
	}

	/**
	 * Without a stored value this is the significant figures preference.
	 */
	public int getSigFigs()
	{
		String sigFigs = getValue(TAG_SIG_FIGS);
		if (sigFigs == null) {
			return MiscUtils.getSigFigsPreferences();
		}
		return Integer.parseInt(sigFigs);
	}

	public void setSigFigs(int sigFigs)
	{
		setValue(TAG_SIG_FIGS, Integer.toString(sigFigs));
	}

	/**
	 * -1 when no length is stored.
	 */
	public int getFieldLength()
	{
		String length = getValue(TAG_FIELD_LENGTH);
		if (length == null) {
			return -1;
		}
		return Integer.parseInt(length);
	}

	public String getAggType()
	{
		return getValue(TAG_AGG_TYPE);
	}

	public String getImportance()
	{
		return getValue(TAG_IMPORTANCE);
	}

	public boolean getIsResult()
	{
		return Boolean.parseBoolean(getValue(TAG_IS_RESULT));
	}
}
