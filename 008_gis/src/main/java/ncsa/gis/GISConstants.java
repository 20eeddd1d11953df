/*
 * Holds shared constants for the GIS code: an extension-point id, geometry type names, ids of the
 * anonymous geometry schemas, the region-of-interest type name, the default geometry field name
 * and its tag, and default field lengths. The class has only static final fields.
 */
package ncsa.gis;

/**
 * Constants used by the GIS framework.
 *
 */
public class GISConstants
{
    public static final String DATASTORE_EXT_PT = "ncsa.gis.dataStoreMappings";
    
	/* Geometry types */
    public static final String GEOMETRY_COLLECTION = "GeometryCollection";
    public static final String POINT = "Point";
    public static final String MULTIPOINT = "MultiPoint";
    public static final String LINE = "LineString";
    public static final String MULTILINE = "MultiLineString";
    public static final String POLYGON = "Polygon";
    public static final String MULTIPOLYGON = "MultiPolygon";
    public static final String RASTER = "Raster";
	
	/* Schemas for anonymous types */
	public static final String POINT_SCHEMA = "ncsa.gis.schemas.anonymousPoint.v.1.0";
	public static final String MULTIPOINT_SCHEMA = "ncsa.gis.schemas.anonymousMultiPoint.v.1.0";
	public static final String LINE_SCHEMA = "ncsa.gis.schemas.anonymousLineString.v.1.0";
	public static final String MULTILINE_SCHEMA = "ncsa.gis.schemas.anonymousMultiLineString.v.1.0";
	public static final String POLYGON_SCHEMA = "ncsa.gis.schemas.anonymousPolygon.v.1.0";
	public static final String MULTIPOLYGON_SCHEMA = "ncsa.gis.schemas.anonymousMultiPolygon.v.1.0";
	
	/* Region of interest type name */
	public static final String REGION_OF_INTEREST = "regionOfInterest";
	
    /* Default geometry field name */
    public static final String GEOM_FIELDNAME = "the_geom";
    /**
     * Adds the "maeviz." prefix, giving "maeviz.the_geom". Schema element names carry this prefix,
     * and SchemaProvider strips it when it lists field names.
     */
    public static final String GEOM_TAG      = "maeviz." + GEOM_FIELDNAME;
    
    /* Default string length */
    public static final int STRING_TYPE_DEFAULT_LENGTH = 100;
    
    /* Default double length */
    public static final int DOUBLE_TYPE_DEFAULT_LENGTH = 10;

}
