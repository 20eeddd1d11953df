/*
 * Resolves GIS schemas and their descriptors. createSchemaFromXSD parses an XSD from a URL with
 * GeoTools and keeps the result in a static map keyed by the URL's string form, so later calls for
 * the same URL skip parsing. The other methods read schemas and descriptors through SchemaProvider
 * or the "ncsa.gis.gisSchemas" descriptor lookups, and turn a failed lookup into a logged error
 * plus a fallback value.
 */
package ncsa.gis.util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.SchemaProvider;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.geotools.xml.SchemaFactory;
import org.geotools.xml.schema.ComplexType;
import org.geotools.xml.schema.Element;
import org.geotools.xml.schema.Schema;
import org.xml.sax.SAXException;

public class SchemaUtils {

	private static final Logger logger = Logger.getLogger(SchemaUtils.class);
	
	/**
	 * Shared by all callers for the life of the class; entries are added on first parse and never
	 * removed.
	 */
	private static Map<String,Schema> cachedSchemas = new HashMap<String,Schema>();
	
	public static Schema createSchemaFromXSD(URL schemaLocation) throws SchemaCreationException{
		Schema as = cachedSchemas.get(schemaLocation.toString());
		if( as != null ){
			return as;
		}
		try {
			as = SchemaFactory.getInstance(schemaLocation.toURI(), schemaLocation.openStream());
			cachedSchemas.put(schemaLocation.toString(), as);
			return as;
		} catch (SAXException e) {
			throw new SchemaCreationException("Failed to create schema instance",e);
		} catch (URISyntaxException e) {
			throw new SchemaCreationException("Failed to create schema instance",e);
		} catch (IOException e) {
			throw new SchemaCreationException("Failed to create schema instance",e);
		}
	}
	
	public static String getSchemaFriendlyName(String schemaId) throws SchemaCreationException{
		SchemaDescriptor desc = SchemaProvider.getSchemaDescriptor(schemaId);
		return desc.getName();
	}
	
	public static String getGeomForType(String schemaTypeId){
		String schemaId = SchemaProvider.getFullIdByType(schemaTypeId);
		try {
			Schema as = SchemaProvider.getSchema(schemaId);
			// Only the first complex type of the schema is inspected for the geometry element.
			ComplexType type = as.getComplexTypes()[0];
			Element[] childs = type.getChildElements();
			if (childs == null) {
				return null;
			} else {
				for (Element element : childs) {
					if ("maeviz.the_geom".equals(element.getName())) {
						// The element's type name minus its suffix gives the geometry kind, e.g.
						// "MultiPolygonPropertyType" yields "MultiPolygon".
						return element.getType().getName().replaceAll(
								"PropertyType", "");
					}
				}
			}
		} catch (SchemaCreationException e) {
			logger.error("In getGeomForType: Could not find schema for "+schemaId);
		}
		// Reached when no child is named maeviz.the_geom or the schema could not be loaded; a null
		// child array returns null above instead.
		return "Point";
	}
	
	public static String getIdForType( String type ){
		try {
			// First try to fetch the schema descriptor assuming @type is a type name
			SchemaDescriptor sd = (SchemaDescriptor) BaseDescriptorHelper.getDescriptorForAttribute("type", type, "ncsa.gis.gisSchemas", SchemaDescriptor.class);
			return sd.getId();
		} catch( UnknownExtensionException e1 ){
			// Fallback treats the argument as a full descriptor id rather than a type name.
			try {
				SchemaDescriptor sd  = (SchemaDescriptor) BaseDescriptorHelper.getDescriptorById(type, "ncsa.gis.gisSchemas", SchemaDescriptor.class);
				return sd.getId();
			} catch( UnknownExtensionException e2 ){
				logger.error( "Failed in getIdForType: "+type, e2 );
				return null;
			}
		}
	}
	
	public static SchemaDescriptor getDescriptorForId( String id ){
		try{
			// An unknown id is logged and yields null rather than an exception.
			return (SchemaDescriptor) BaseDescriptorHelper.getDescriptorById(id, "ncsa.gis.gisSchemas", SchemaDescriptor.class);
		} catch( UnknownExtensionException e ){
			logger.error( "Failed in getIdForType: "+id, e );
			return null;
		}
	}
	
}
