/* Stand-in for GeoTools 2.4's org.geotools.data.FeatureStore, written from this program's callers. */
package org.geotools.data;

import java.io.IOException;
import java.util.Set;

import org.geotools.feature.FeatureCollection;

/**
 * A feature source that can also add features, within a transaction.
 */
public interface FeatureStore extends FeatureSource {

	/**
	 * Adds the features and returns the ids they are stored under. Under Transaction.AUTO_COMMIT
	 * they are written at once, otherwise when the transaction commits.
	 */
	Set addFeatures(FeatureCollection collection) throws IOException;

	Transaction getTransaction();

	void setTransaction(Transaction transaction);
}
