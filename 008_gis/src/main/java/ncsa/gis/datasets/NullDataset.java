package ncsa.gis.datasets;

import ncsa.gis.Messages;

/**
 * The empty choice where a dataset is optional: a dataset with no data and no id.
 */
public class NullDataset extends AbstractDataset
{
	public static final String FORMAT = "null";

	public NullDataset()
	{
		setFriendlyName(Messages.getString("NullDataset.name")); //$NON-NLS-1$
	}

	@Override
	public String getDataFormat()
	{
		return FORMAT;
	}
}
