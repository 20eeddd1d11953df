package ncsa.gis.datasets;

import ncsa.gis.Messages;
import ncsa.gis.types.DatasetId;

/**
 * The empty choice where a dataset is optional: a dataset with no data, of the type NULL_DATASET and
 * an empty id.
 */
public class NullDataset extends AbstractDataset
{
	public static final String FORMAT = "null";

	public NullDataset()
	{
		setFriendlyName(Messages.getString("NullDataset.name")); //$NON-NLS-1$
		setTypeId("NULL_DATASET"); //$NON-NLS-1$
		setDataId(new DatasetId());
	}

	@Override
	public String getDataFormat()
	{
		return FORMAT;
	}
}
