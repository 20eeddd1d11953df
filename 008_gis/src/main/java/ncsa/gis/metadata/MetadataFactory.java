package ncsa.gis.metadata;

import java.net.URL;

import ncsa.gis.SchemaProvider;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Makes metadata objects from their saved elements, and reads the standard metadata of a schema.
 * A schema's standard metadata is the file named by the "metadata" attribute of its
 * ncsa.gis.gisSchemas extension, a path inside the contributing bundle.
 */
public class MetadataFactory
{
	private static final Logger logger = Logger.getLogger(MetadataFactory.class);

	public static final String ATTR_METADATA = "metadata";

	public static boolean isMetadataType(String elementName)
	{
		return BaseMetadata.TAG_SELF.equals(elementName) || TableMetadata.TAG_SELF.equals(elementName)
			|| ColumnMetadata.TAG_SELF.equals(elementName);
	}

	/**
	 * The element name picks the class: table-metadata, column-metadata, and plain metadata for
	 * any other name.
	 */
	public static Metadata newMetadataFromElement(Element element)
	{
		BaseMetadata metadata;
		String name = element.getName();
		if (TableMetadata.TAG_SELF.equals(name)) {
			metadata = new TableMetadata();
		} else if (ColumnMetadata.TAG_SELF.equals(name)) {
			metadata = new ColumnMetadata();
		} else {
			metadata = new BaseMetadata();
		}
		metadata.initializeFromElement(element);
		return metadata;
	}

	/**
	 * @return a new copy of the schema's standard metadata, or null when the schema is unknown or
	 *         names no metadata file, or the file can not be read.
	 */
	public static Metadata getStandardMetadataForSchema(String schemaId)
	{
		if (schemaId == null) {
			return null;
		}
		try {
			SchemaDescriptor descriptor = SchemaProvider.getSchemaDescriptor(schemaId);
			URL url = BaseDescriptorHelper.getResourceUrl(ATTR_METADATA, descriptor);
			if (url == null) {
				return null;
			}
			return newMetadataFromElement(XmlUtils.dom4jElementFromURL(url));
		} catch (SchemaCreationException e) {
			logger.debug("No schema " + schemaId + " for standard metadata");
			return null;
		} catch (DocumentException e) {
			logger.error("Could not read the standard metadata of " + schemaId, e);
			return null;
		}
	}
}
