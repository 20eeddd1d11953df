/*
 * Describes a base geometry: its default style and type id, geometry type name and shapefile
 * geometry class.
 */
package ncsa.gis;

import org.geotools.styling.Style;

public interface Geometry
{
    public static final String EXT_PT = "ncsa.gis.baseGeometries";

    public Style getDefaultStyle();
    public String getDefaultTypeId();
    public String getGeometryType();
    public Class<?> getShapefileGeotype();
}
