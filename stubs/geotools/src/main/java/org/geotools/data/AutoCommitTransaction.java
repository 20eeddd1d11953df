/* Stand-in for GeoTools 2.4's org.geotools.data.Transaction.AUTO_COMMIT, written from this program's callers. */
package org.geotools.data;

/**
 * The transaction under which every write takes effect at once.
 */
final class AutoCommitTransaction implements Transaction {

	public void commit() {
	}

	public void close() {
	}

	public String toString() {
		return "AUTO_COMMIT";
	}
}
