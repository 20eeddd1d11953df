/*
 * Keeps a map from attribute name to value for one feature, copied once from a GeoTools Feature,
 * which can later be read, added to or overwritten by key.
 */
package ncsa.gis.types;

import com.vividsolutions.jts.geom.Geometry;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;

public class FeatureAttributes
{
	private final Logger logger = Logger.getLogger(getClass());

	private Map<String, Object> featureAttributes = new HashMap<String, Object>();

	public FeatureAttributes()
	{
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param f
	 */
	public FeatureAttributes(Feature f)
	{
		super();
		int attributeCount = f.getFeatureType().getAttributeCount();

		for (int i = 0; i < attributeCount; i++)
		{
			String key =
				f.getFeatureType().getAttributeType(i).getLocalName();
			Object value = f.getAttribute(i);
			// Geometry values are skipped, so the map holds only the non-spatial attributes.
			if (!(value instanceof Geometry))
			{
				featureAttributes.put(key, value);
			}
		}
	}

	public Object getAttribute(String key)
	{
		// Gives null both for a missing key and for a key stored with a null value; hasAttribute
		// tells the two apart.
		if (featureAttributes.containsKey(key))
		{
			return featureAttributes.get(key);
		}

		return null;
	}

	public void setAttribute(String key, Object value)
	{
		featureAttributes.put(key, value);
	}

	public boolean hasAttribute(String key)
	{
		return featureAttributes.containsKey(key);
	}
}
