/*
 * Describes one GIS schema declared under the ncsa.gis.gisSchemas extension point, parsed from its
 * configuration element into id, name, version, type, format, description, file path, required
 * fields and a map layer number. getSchemaUrl locates the schema file inside the contributing
 * bundle. getRequiredFieldArray checks the declared required fields against the field names
 * SchemaProvider reports for this id. init reads the category only through initCategory, so the
 * base parsing in the parent chain is not run for this class.
 */
package ncsa.gis.descriptors;

import java.net.URL;

import ncsa.gis.SchemaProvider;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class SchemaDescriptor extends CategoryDescriptor {

	protected static final Logger logger = Logger.getLogger(SchemaDescriptor.class);

	public static final String EXT_PT = "ncsa.gis.gisSchemas";

	public static final String TAG_ID = "id";
	public static final String TAG_NAME = "name";
	public static final String TAG_VERSION = "version";
	public static final String TAG_TYPE = "type";
	public static final String TAG_FORMAT = "format";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_FILE = "file";
	public static final String TAG_REQUIRED_FIELDS = "requiredFields";
	public static final String TAG_MAP_LAYER = "mapLayer";

	/**
	 * These fields back getId and getName, which are overridden to return them rather than
	 * anything inherited.
	 */
	protected String id;
	protected String name;
	protected String version;
	protected String type;
	protected String format;
	protected String description;
	protected String file;
	protected String requiredFields;
	/**
	 * Only -1 changes behaviour, by making isDefaultShowing true; every other value is just
	 * stored.
	 */
	protected int mapLayer;

	/**
	 * Constructor
	 */
	public SchemaDescriptor() {

	}

	/**
	 * Constructor
	 */
	public SchemaDescriptor(IConfigurationElement element) {
		// This assignment must come first because init reads every attribute from this element.
		this.element = element;
		init();
	}

	// ==========================================================================
	// Parse the data from the extension tag
	// ==========================================================================
	@Override
	public void init() {
		super.initCategory();
		id = getAttribute(element, TAG_ID, null);
		name = getAttribute(element, TAG_NAME, null);
		version = getAttribute(element, TAG_VERSION, null);
		type = getAttribute(element, TAG_TYPE, null);
		format = getAttribute(element, TAG_FORMAT, null);
		description = getAttribute(element, TAG_DESCRIPTION, null);
		file = getAttribute(element, TAG_FILE, null);
		// Text that is not an integer makes parseInt throw NumberFormatException out of init and
		// so out of the constructor; "-1" gives a layer of -1.
		mapLayer = Integer.parseInt(getAttribute(element, TAG_MAP_LAYER, "0"));
		// An IllegalArgumentException here is swallowed. requiredFields then stays null, which
		// makes getRequiredFieldArray return an empty array.
		try {
			requiredFields = getAttribute(element, TAG_REQUIRED_FIELDS, null);
		} catch (IllegalArgumentException iae) {
		}

	}

	// *** Getters and Setters ***

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public IConfigurationElement getElement() {
		return element;
	}

	public void setElement(IConfigurationElement element) {
		this.element = element;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public URL getSchemaUrl() {
		// Resolves file as an entry path inside the bundle named by the element's contributor. It
		// needs a non-null element, and OSGi getEntry returns null when no such entry exists.
		return Platform.getBundle(element.getContributor().getName()).getEntry(file);
	}

	public String getRequiredFields() {
		return requiredFields;
	}

	public void setRequiredFields(String requiredFields) {
		this.requiredFields = requiredFields;
	}

	public String[] getRequiredFieldArray() {
		// This lookup runs before the null checks below. Both of those checks return a zero-length
		// array, never null.
		String[] schemaFields = SchemaProvider.getSchemaFields(getId());
		String[] requiredFieldArray = StringUtils.stripAll(StringUtils.split(requiredFields, ","));

		if (schemaFields == null) {
			return new String[0];
		}

		if (requiredFieldArray == null) {
			return new String[0];
		}

		// every required field must exist in the schema, otherwise use the schema's fields
		for (String fieldName : requiredFieldArray) {
			boolean matches = false;
			// The comparison ignores case, and the declared spelling is what gets returned. Schema
			// fields {"ID","NAME"} with "id, name" yield {"id","name"}, while "id, area" fails on
			// "area" and yields {"ID","NAME"}.
			for (String schemaFieldName : schemaFields) {
				if (schemaFieldName.equalsIgnoreCase(fieldName)) {
					matches = true;
					break;
				}
			}
			if (!matches) {
				logger.error("====WARNING:\n=====The required fields for schema " + getId() + " in the extension point don't match the schema file.\n" + "======This should be fixed. Falling back to using the schema file fields");
				return schemaFields;
			}
		}

		return requiredFieldArray;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getMapLayer() {
		return mapLayer;
	}

	public void setMapLayer(int mapLayer) {
		this.mapLayer = mapLayer;
	}

	public boolean isDefaultShowing() {
		// Only -1 counts as shown by default; 0, the fallback passed in init, does not.
		if (mapLayer == -1) {
			return true;
		}
		
		return false;
	}
}
