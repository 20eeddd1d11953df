/* Stand-in for GeoTools 2.4's org.geotools.data.Transaction, written from this program's callers. */
package org.geotools.data;

import java.io.IOException;

/**
 * Groups writes so that they take effect together on commit. Under AUTO_COMMIT every write takes
 * effect at once, and commit and close do nothing.
 */
public interface Transaction {

	Transaction AUTO_COMMIT = new AutoCommitTransaction();

	void commit() throws IOException;

	void close() throws IOException;
}
