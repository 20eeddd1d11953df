package ncsa.gis.datasets;

import ncsa.gis.types.DatasetId;

/**
 * A placeholder for a dataset known only by its URI text, as saved in an analysis: the location,
 * followed by "?key=" and the dataset key when there is one. The location may also refer to the
 * output of another analysis node ("${output.name}"). Its type id is "stub", which the dataset
 * filters let through whatever types they take.
 */
public class StubDataset extends AbstractDataset
{
	public static final String FORMAT = "stub";
	private static final String KEY_PARAMETER = "?key=";

	public StubDataset(String friendlyName, String uri)
	{
		setFriendlyName(friendlyName);
		setTypeId(FORMAT);
		int keyStart = uri.lastIndexOf(KEY_PARAMETER);
		if (keyStart < 0) {
			setDataId(new DatasetId(uri, null));
		} else {
			setDataId(new DatasetId(uri.substring(0, keyStart), uri.substring(keyStart + KEY_PARAMETER.length())));
		}
	}

	@Override
	public String getDataFormat()
	{
		return FORMAT;
	}
}
