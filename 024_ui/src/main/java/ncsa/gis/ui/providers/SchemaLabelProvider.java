package ncsa.gis.ui.providers;

import ncsa.gis.SchemaProvider;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.SchemaCreationException;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Provides labels suitable for use with a schema.
 *
 */
public class SchemaLabelProvider extends LabelProvider {
	/**
	 * Gets the text of the label.  This may be a SchemaDescriptor or a schemaID.
	 */
	@Override
	public String getText(Object element) {
		if(element instanceof String) {
			String schemaId = (String) element;
			// An unknown schema id is shown as the raw id.
			try {
				element = SchemaProvider.getSchemaDescriptor(schemaId);
			} catch (SchemaCreationException e) {
				return schemaId;
			}
		}
		
		// Any other object falls back to toString.
		if(element instanceof SchemaDescriptor) {
			SchemaDescriptor descriptor = (SchemaDescriptor) element;
			return descriptor.getName();
		} else return element.toString();
	}

}
