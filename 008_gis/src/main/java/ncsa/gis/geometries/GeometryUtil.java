package ncsa.gis.geometries;

import ncsa.gis.Geometry;
import ncsa.gis.exceptions.UnknownGeometryException;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.geotools.feature.AttributeType;
import org.geotools.feature.GeometryAttributeType;
import org.geotools.styling.Style;

/**
 * Helpers that look up geometry implementations registered under the "ncsa.gis.baseGeometries"
 * extension point and match them to GeoTools attribute types.
 */
public class GeometryUtil {
	private static final Logger logger = Logger.getLogger( GeometryUtil.class);

	/**
	 * Uses the global geotools geometries as drivers for the conversion
	 * 
	 * @param geomType
	 *            - a String, with the geometry type as defined in the plugin extension.
	 * @return A geometry
	 * @throws UnknownGeometryException if no geometry extension matches the type
	 */
	public static Geometry getGeometryByGeomType( String geomType)
			throws UnknownGeometryException {
		// A new geometry instance is created on every call. A missing extension is rethrown as
		// UnknownGeometryException so callers see only one exception type.
		try {
			return (Geometry) BaseDescriptorHelper.createNew( geomType,
					"ncsa.gis.baseGeometries");
		} catch ( UnknownExtensionException uee) {
			throw new UnknownGeometryException( uee);
		}
	}

	/**
	 * determineGeomType
	 * 
	 * This returns the tag of the global GeoTools geometry extension that
	 * matches the candidate. If the match cannot be found, it throws an
	 * unknown geometry exception. It never returns null.
	 */
	public static String determineGeomType( Object candidate)
			throws UnknownGeometryException {
		// The candidate must be a GeometryAttributeType, or this cast throws ClassCastException
		// before any matching is tried.
		GeometryAttributeType geoType = (GeometryAttributeType) candidate;

		BaseDescriptor[] geometries = BaseDescriptorHelper
				.getDescriptorsForId( "ncsa.gis.baseGeometries");
		// The first descriptor whose class equals the candidate, or the candidate's binding, wins,
		// so registration order decides between overlapping geometries.
		for ( BaseDescriptor descriptor : geometries) {
			String tag = descriptor.getTag();
			Geometry geo = getGeometryByGeomType( tag);
			logger.debug( "Testing geo: " + geo);
			if ( candidate.equals( geo.getShapefileGeotype())) {
				logger.debug( " **** Found matching tag: " + tag);
				return tag;
			} else if ( candidate instanceof AttributeType
					&& ((AttributeType) candidate).getBinding().equals(
							geo.getShapefileGeotype())) {
				logger.debug( " **** Found matching tag: " + tag);
				return tag;
			}
		}

		throw new UnknownGeometryException( "Could not find matching geometry");
	}

	public static Style getDefaultStyle( String geometryType)
			throws UnknownGeometryException {
		return getGeometryByGeomType( geometryType).getDefaultStyle();
	}

	/**
	 * Uses the same matching as determineGeomType but returns the geometry's default schema id
	 * instead of its tag.
	 */
	public static String getDefaultTypeId( Object candidate)
			throws UnknownGeometryException {

		BaseDescriptor[] geometries = BaseDescriptorHelper
				.getDescriptorsForId( "ncsa.gis.baseGeometries");
		for ( BaseDescriptor descriptor : geometries) {
			String tag = descriptor.getTag();
			Geometry geo = getGeometryByGeomType( tag);
			if ( candidate.equals( geo.getShapefileGeotype())) {
				return geo.getDefaultTypeId();
			} else if ( candidate instanceof AttributeType
					&& ((AttributeType) candidate).getBinding().equals(
							geo.getShapefileGeotype())) {
				logger.debug( " **** Found matching tag: " + tag);
				return geo.getDefaultTypeId();
			}
		}
		throw new UnknownGeometryException( "Could not find matching geometry");
	}
}
