package ncsa.gis.ui.providers;

import org.eclipse.jface.viewers.LabelProvider;
import org.geotools.feature.AttributeType;

/**
 * FeatureLabelProvider provides all the labels for the AttributeType objects retrieved from the dataset
 */
public class FeatureLabelProvider extends LabelProvider {

    /**
     * datasetName is not stored.
     */
    public FeatureLabelProvider(String datasetName) {

    }

    public String getText(Object element) {

	if (element instanceof AttributeType) {
	    return ((AttributeType) element).getName();
	}

	// Anything that is not an AttributeType, including null, gets the unknown text.
	return Messages.getString("FeatureLabelProvider.unknown"); //$NON-NLS-1$
    }

}
