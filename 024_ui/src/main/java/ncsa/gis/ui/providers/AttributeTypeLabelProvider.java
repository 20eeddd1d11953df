package ncsa.gis.ui.providers;

import ncsa.eclipse.core.providers.TableLabelAdapter;

import org.geotools.feature.AttributeType;

/**
 * Shows an attribute type by its field name, in lists, combos and tables.
 */
public class AttributeTypeLabelProvider extends TableLabelAdapter {

	public String getText(Object element) {
		if (element instanceof AttributeType)
			return ((AttributeType) element).getLocalName();
		return element == null ? "" : element.toString(); //$NON-NLS-1$
	}
}
