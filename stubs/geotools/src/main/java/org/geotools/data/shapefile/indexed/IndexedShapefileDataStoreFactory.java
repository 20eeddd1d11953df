/* Stand-in for GeoTools 2.4's org.geotools.data.shapefile.indexed.IndexedShapefileDataStoreFactory, written from this program's callers. */
package org.geotools.data.shapefile.indexed;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFactorySpi;

/**
 * Makes indexed shapefile data stores from the shapefile's URL, given alone or under the "url"
 * key (as a URL or its text).
 */
public class IndexedShapefileDataStoreFactory implements DataStoreFactorySpi {

	public static final Param URLP = new Param("url", "The .shp file");

	public DataStore createDataStore(URL url) throws IOException {
		return new IndexedShapefileDataStore(url);
	}

	public boolean canProcess(Map params) {
		try {
			URL url = url(params);
			return url != null && url.getPath().toLowerCase().endsWith(".shp");
		} catch (MalformedURLException e) {
			return false;
		}
	}

	public DataStore createDataStore(Map params) throws IOException {
		URL url = url(params);
		if (url == null) {
			throw new IOException("No shapefile URL under \"" + URLP.key + "\"");
		}
		return createDataStore(url);
	}

	/**
	 * The same as createDataStore: the files are written when the store's schema is created.
	 */
	public DataStore createNewDataStore(Map params) throws IOException {
		return createDataStore(params);
	}

	private static URL url(Map params) throws MalformedURLException {
		Object value = params == null ? null : params.get(URLP.key);
		if (value instanceof URL) {
			return (URL) value;
		}
		return value == null ? null : new URL(value.toString());
	}
}
