/* Stand-in for GeoTools 2.4's org.geotools.feature.FeatureCollection, written from this program's callers. */
package org.geotools.feature;

import java.util.Collection;
import java.util.Iterator;

import org.geotools.feature.visitor.FeatureVisitor;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.filter.Filter;

import com.vividsolutions.jts.geom.Geometry;

/**
 * A collection of features of one schema.
 */
public interface FeatureCollection extends Collection {

	/**
	 * The type of the member features.
	 */
	FeatureType getSchema();

	FeatureIterator features();

	void close(FeatureIterator iterator);

	void close(Iterator iterator);

	/**
	 * The envelope of all member geometries.
	 */
	ReferencedEnvelope getBounds();

	/**
	 * The member geometries as one geometry collection, or null for an empty collection.
	 */
	Geometry getDefaultGeometry();

	/**
	 * The members that pass the filter, as a new collection.
	 */
	FeatureCollection subCollection(Filter filter);

	/**
	 * Hands every member feature to the visitor. The progress listener may be null.
	 */
	void accepts(FeatureVisitor visitor, Object progress) throws java.io.IOException;
}
