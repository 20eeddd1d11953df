/* Stand-in for GeoTools 2.4's org.geotools.feature.FeatureVisitor, written from this program's callers. */
package org.geotools.feature.visitor;

import org.geotools.feature.Feature;

/**
 * Is handed each feature of a collection by FeatureCollection.accepts.
 */
public interface FeatureVisitor {

	void visit(Feature feature);
}
