/* Stand-in for GeoTools 2.4's org.geotools.data.DataStoreFactorySpi, written from this program's callers. */
package org.geotools.data;

import java.io.IOException;
import java.util.Map;

/**
 * Makes data stores from connection parameters.
 */
public interface DataStoreFactorySpi {

	/**
	 * A connection parameter: the key it is given under and what it means.
	 */
	class Param {
		public final String key;

		public final String description;

		public Param(String key, String description) {
			this.key = key;
			this.description = description;
		}

		public String toString() {
			return key;
		}
	}

	boolean canProcess(Map params);

	DataStore createDataStore(Map params) throws IOException;

	DataStore createNewDataStore(Map params) throws IOException;
}
