package ncsa.maeviz.metadata;

import ncsa.gis.metadata.BaseMetadata;

/**
 * Metadata of a fragility dataset: the labels its curves are plotted with. The values come from
 * the dataset's own metadata (keys xAxisLabel, yAxisLabel and titleField); without them the x axis
 * is the demand, the y axis the probability, and a curve is titled by its ID property.
 */
public class FragilityMetadata extends BaseMetadata {

	public static final String TAG_X_AXIS_LABEL = "xAxisLabel";
	public static final String TAG_Y_AXIS_LABEL = "yAxisLabel";
	public static final String TAG_TITLE_FIELD = "titleField";

	public String getXAxisLabel() {
		String label = getValue(TAG_X_AXIS_LABEL);
		return label != null ? label : Messages.getString("FragilityMetadata.xAxisLabel"); //$NON-NLS-1$
	}

	public String getYAxisLabel() {
		String label = getValue(TAG_Y_AXIS_LABEL);
		return label != null ? label : Messages.getString("FragilityMetadata.yAxisLabel"); //$NON-NLS-1$
	}

	/**
	 * @return the name of the fragility set property that titles a curve
	 */
	public String getTitleField() {
		String field = getValue(TAG_TITLE_FIELD);
		return field != null ? field : "ID"; //$NON-NLS-1$
	}
}
