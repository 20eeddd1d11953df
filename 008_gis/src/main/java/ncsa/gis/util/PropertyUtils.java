package ncsa.gis.util;

import java.util.List;

import ncsa.tools.common.types.Property;

/**
 * Lookups in lists of properties.
 */
public class PropertyUtils
{
	/**
	 * @return the first property with the name, or null when there is none.
	 */
	public static Property findPropertyWithName(String name, List<Property> properties)
	{
		for (Property property : properties) {
			if (name.equals(property.getName())) {
				return property;
			}
		}
		return null;
	}
}
