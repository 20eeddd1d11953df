/* Stand-in for GeoTools 2.4's org.geotools.data.FeatureListener, written from this program's callers. */
package org.geotools.data;

import java.util.EventListener;

/**
 * Listens to changes of a feature source.
 */
public interface FeatureListener extends EventListener {
}
