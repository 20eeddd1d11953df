/*
 * Adds no behavior to the GeoTools DefaultFeatureCollection; it only passes the id and feature
 * type on.
 */
package ncsa.gis.types;

import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.FeatureType;

public class GISFeatureCollection extends DefaultFeatureCollection
{

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param featureType
	 */
	public GISFeatureCollection(String id, FeatureType featureType)
	{
		super(id, featureType);
	}

}
