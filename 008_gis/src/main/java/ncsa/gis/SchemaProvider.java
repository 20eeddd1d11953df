package ncsa.gis;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.util.SchemaUtils;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.geotools.xml.schema.ComplexType;
import org.geotools.xml.schema.Element;
import org.geotools.xml.schema.Facet;
import org.geotools.xml.schema.Schema;
import org.geotools.xml.schema.SimpleType;
import org.geotools.xml.schema.Type;

/**
 * This class should be used to get information about the various schemas contained in the application. They can
 * be easily listed from the extension point, but additional details such as style and fields must be composed from
 * the schema metadata, among other sources.
 * 
 * @see SchemaDescriptor
 * 
 * @see SchemaUtils
 *
 */
public class SchemaProvider
{
	private static final Logger logger = Logger.getLogger(SchemaProvider.class);
	
	/**
	 * Gets all schemas contained in the application with the given dataset format, or all schemas if the
	 * format is null.
	 * 
	 * @param datasetFormat dataset format to match, or null for all
	 * @return Array of descriptors for matching schemas in the application
	 */
	public static SchemaDescriptor[] getSchemaDescriptors(String datasetFormat)
	{
		// Every call reads all descriptors contributed to ncsa.gis.gisSchemas again; nothing is
		// cached between calls.
		BaseDescriptor[] descriptors = BaseDescriptorHelper.getDescriptorsForId(
				"ncsa.gis.gisSchemas", SchemaDescriptor.class);
		
		List<SchemaDescriptor> validDescriptors = new LinkedList<>();
		
		for (BaseDescriptor baseDescriptor : descriptors)
		{
			// This cast has no check. A non-SchemaDescriptor entry throws ClassCastException here,
			// whereas getAllTypes skips such entries.
			SchemaDescriptor descriptor = (SchemaDescriptor) baseDescriptor;
			// A null format keeps every descriptor. Any other value is matched exactly, so an
			// empty string matches only descriptors with an empty format.
			if (datasetFormat == null || descriptor.getFormat().equals(datasetFormat))
				validDescriptors.add(descriptor);
		}

		return validDescriptors.toArray(new SchemaDescriptor[validDescriptors.size()]);
	}
	
	/**
	 * Gets the set of schemas and returns a string array representing those schemas.
	 * 
	 * @return String array of all simple schema names in the current set
	 */
	public static String[] getAllTypes()
	{
		BaseDescriptor[] descriptors = BaseDescriptorHelper.getDescriptorsForId(
				"ncsa.gis.gisSchemas", SchemaDescriptor.class);
		
		List<String> types = new ArrayList<>(descriptors.length);
		
		// Entries of other classes are skipped, so the result can be shorter than
		// descriptors.length.
		for (BaseDescriptor schema : descriptors)
			if (schema instanceof SchemaDescriptor)
				types.add(((SchemaDescriptor)schema).getType());
		
		return types.toArray(new String[types.size()]);
	}
	
	public static String[] getTypesFromDatasetFormat(String datasetFormat)
	{
		// A null or empty format gives an empty array here, unlike getSchemaDescriptors, where
		// null means every format.
		if (datasetFormat == null || datasetFormat.length() == 0)
			return new String[0];
		
		SchemaDescriptor[] schemas = SchemaProvider.getSchemaDescriptors(datasetFormat);
		String[] typeNames = new String[schemas.length];
		
		for (int i = 0; i < schemas.length; i++)
			typeNames[i] = schemas[i].getType();
		
		return typeNames;
	}
	
	/**
	 * <p> Retrieves the descriptors for schemas with the given type name, or all schemas if the type is null.
	 * 
	 * @param type name for the schema type to retrieve
	 * @return descriptors for the schemas with the given type, empty if none found
	 */
	public static SchemaDescriptor[] getSchemaDescriptorsByType(String type)
	{
		BaseDescriptor[] descriptors = BaseDescriptorHelper.getDescriptorsForId(
				"ncsa.gis.gisSchemas", SchemaDescriptor.class);
		
		List<SchemaDescriptor> validDescriptors = new LinkedList<>();
		
		for (BaseDescriptor baseDescriptor : descriptors)
		{
			SchemaDescriptor descriptor = (SchemaDescriptor) baseDescriptor;
			// A null type keeps every descriptor; any other value is matched exactly against the
			// simple type name.
			if (type == null || descriptor.getType().equals(type))
				validDescriptors.add(descriptor);
		}
		
		return validDescriptors.toArray(new SchemaDescriptor[validDescriptors.size()]);
	}
	
	/**
	 * Returns 0 when no schema matches the id either as a full id or as a type. The failure is
	 * only logged.
	 */
	public static int getLayerForId(String datasetTypeId) {
		int layer = 0;
		SchemaDescriptor descriptor = null;
		try {
			descriptor = SchemaProvider.getSchemaDescriptor(datasetTypeId);
		} catch (SchemaCreationException e1) {
			logger.error(e1);
		}
		if (descriptor != null)
			layer = descriptor.getMapLayer();
		
		return layer;
	}

	/**
	 * <p>Retrieves a single descriptor based on the full identifier for the schema. If no schema has this
	 * identifier, the first schema whose type matches it is returned.
	 * 
	 * @param datasetId full id
	 * @return a schema descriptor with the given identifier
	 * @throws SchemaCreationException 
	 */
	public static SchemaDescriptor getSchemaDescriptor(String datasetId) throws SchemaCreationException
	{
		try
		{
			return (SchemaDescriptor) BaseDescriptorHelper.getDescriptorById(
					datasetId, "ncsa.gis.gisSchemas", SchemaDescriptor.class);
		}
		catch (UnknownExtensionException e)  // if we have a dataset with no schema associated we just match to the first allowed 
		{
			// The argument was not a full id, so it is retried as a simple type name. The first
			// descriptor of that type, in extension order, is returned.
			SchemaDescriptor[] schemaList = getSchemaDescriptorsByType(datasetId);
			if (schemaList.length > 0)
			    return schemaList[0];
			
			// The exception is thrown only when the argument matches neither a full id nor a type
			// name.
			throw new SchemaCreationException("Could not find schema " + datasetId, e);
		}
	}
	
	/**
	 * <p>Retrieves an XML schema object based on the full identifier for the schema.
	 * 
	 * @param datasetId full id
	 * @return an XML schema object
	 * @throws SchemaCreationException 
	 */
	public static Schema getSchema(String datasetId) throws SchemaCreationException
	{
		URL schemaURL;
		try
		{
			// The XSD location comes from the descriptor's "file" attribute.
			schemaURL = BaseDescriptorHelper.getResourceUrl(
					datasetId, "ncsa.gis.gisSchemas", "file");
			
            return SchemaUtils.createSchemaFromXSD(schemaURL);
		}
		catch (UnknownExtensionException e)
		{
			throw new SchemaCreationException("Failed to create extension", e);
		}
	}
	
	/**
	 * Retrieves a schema object based on the descriptor for it.
	 * 
	 * @param descriptor descriptor for a schema
	 * @return an XML schema object
	 * @throws SchemaCreationException 
	 */
	public static Schema getSchema(SchemaDescriptor descriptor) throws SchemaCreationException
	{
		return getSchema(descriptor.getId());
	}
	
	/**
	 * Retrieves an array of strings representing schema field names based on the schema identifier.
	 * 
	 * @param schemaId full identifier for a schema
	 * @return array of fields for a schema, or null if none could be read
	 */
	public static String[] getSchemaFields(String schemaId)
	{
		String[] fields = null;
		
		try {
			Schema schema = getSchema(schemaId);
			
			ComplexType[] types = schema.getComplexTypes();
			// Only the first complex type is read. A schema without one yields null, not an empty
			// array.
			if (types.length > 0)
			{
				Element[] elements = types[0].getChildElements();
				// The array is sized for every element but filled only with "maeviz."-prefixed
				// names, then trimmed to count. For example, elements maeviz.the_geom, extra and
				// maeviz.name give {"the_geom", "name"}.
				fields = new String[elements.length];
				
				int count = 0;
				for (Element element : elements)
				{
					String tag = element.getName();
					if (tag.startsWith("maeviz."))
					{
						// replaceFirst treats "maeviz." as a regex in which the dot matches any
						// character. Because the tag starts with "maeviz.", the first match is
						// always this prefix.
						fields[count] = tag.replaceFirst("maeviz.", "");
						count++;
					}
				}
				
				String[] finalFields = new String[count];
				System.arraycopy(fields, 0, finalFields, 0, count);
				return finalFields;
			}
			
		}
		catch (SchemaCreationException e)
		{
			// Both a failed schema lookup and a schema with no complex type return null, so
			// callers must check for null.
			logger.warn(e);
			return null;
		}
		return null;
	}
	
	/**
	 * Retrieve a String array of possible values for the given field in the given schema. This assumes that the
	 * field has only string valued facets.
	 * 
	 * @param descriptor descriptor for a schema
	 * @param fieldName name of the field 
	 * @return array of values for the field, an array with one empty string if none given
	 * @throws SchemaCreationException 
	 */
	public static String[] getFieldChoices(SchemaDescriptor descriptor, String fieldName)
			throws SchemaCreationException
	{
		String[] returnString;
		
		Schema schema = getSchema(descriptor);
		ComplexType[] types = schema.getComplexTypes();
		List<String> choices = new LinkedList<>();
		if (types.length > 0)
		{
			// Field names are looked up with the prefix added. For example, fieldName "name" finds
			// element "maeviz.name".
			Element itemElement = types[0].findChildElement("maeviz." + fieldName);
			if (itemElement != null)
			{
				Type type = itemElement.getType();
				if (type instanceof SimpleType)
				{
					SimpleType simpleType = (SimpleType) type;
					// Facet values are collected only when getChildType() is RESTRICTION; any other
					// value leaves choices empty.
					if (simpleType.getChildType() == SimpleType.RESTRICTION)
						for (Facet facet : simpleType.getFacets())
							choices.add(facet.getValue());
				}
			}
		}
		
		// The result is never empty. An unknown field, a non-simple type or no facets all give
		// {""}.
		if (choices.size() == 0)
			returnString = new String[]{""};
		else
			returnString = choices.toArray(new String[0]);
		
		return returnString;
	}
	
	/**
	 * Gets the full ID for a schema based on the given simple name. This can be used if only the simple
	 * name is available.
	 * 
	 * @param type simple name for a schema type
	 * @return the schema's full ID
	 */
	public static String getFullIdByType(String type)
	{
		SchemaDescriptor[] descriptors = getSchemaDescriptorsByType(type);
		
		if (descriptors.length > 0)
		    return descriptors[0].getId();
		
		// An unknown type returns the input unchanged, so the result may not be a registered id.
		return type;
	}
	
	/**
	 * Gets the simple type for the schema based on the given full ID. Each schema has a full id that is
	 * used for getting the precise schema, and a simple type which is more useful in many cases.
	 * 
	 * @param fullId the schema's full ID
	 * @return the schema type
	 */
	public static String getTypeByFullId(String fullId)
	{
		try {
			SchemaDescriptor descriptor = getSchemaDescriptor(fullId);
			if (descriptor == null)
				return fullId;
			return descriptor.getType();
		} catch (SchemaCreationException e)
		{
			// Any lookup failure returns the input unchanged, so an unknown id passes straight
			// through as its own type.
			return fullId;
		}
	}
	
	public static boolean schemaExists(String type)
	{
		// An unknown type comes back unchanged and is then tried as a full id. Because of this,
		// passing a registered full id also returns true.
		String fullId = getFullIdByType(type);
		try
		{
			BaseDescriptorHelper.getDescriptorById(fullId, "ncsa.gis.gisSchemas", SchemaDescriptor.class);
		} catch (UnknownExtensionException e)
		{
			return false;
		}
		
		return true;
	}
}
