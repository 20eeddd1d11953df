package ncsa.gis.ui.providers;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.providers.InitialValueProvider;

import org.eclipse.jface.viewers.Viewer;
import org.geotools.data.FeatureSource;
import org.geotools.feature.AttributeType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureType;
import org.geotools.feature.GeometryAttributeType;

/**
 * Lists the attribute (field) types of a feature schema, leaving out geometry attributes. The
 * input is a FeatureSource, or an array of features whose first feature gives the schema. The first
 * field listed becomes the initial value.
 */
public class AttributeTypeContentProvider extends InitialValueProvider {

	public Object[] getElements(Object inputElement) {
		FeatureType schema = null;
		if (inputElement instanceof FeatureSource) {
			schema = ((FeatureSource) inputElement).getSchema();
		} else if (inputElement instanceof Feature[] && ((Feature[]) inputElement).length > 0) {
			schema = ((Feature[]) inputElement)[0].getFeatureType();
		}
		if (schema == null)
			return new Object[0];

		List<AttributeType> fields = new LinkedList<AttributeType>();
		for (AttributeType type : schema.getAttributeTypes()) {
			if (!(type instanceof GeometryAttributeType))
				fields.add(type);
		}
		if (fields.size() > 0)
			initialValue = fields.get(0);
		return fields.toArray();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
