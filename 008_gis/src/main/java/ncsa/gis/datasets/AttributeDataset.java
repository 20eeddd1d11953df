/*
 * Declares string key-value attribute access for datasets, set in bulk from a map or a properties
 * object, or one key at a time.
 */
package ncsa.gis.datasets;

import java.util.Map;

import ncsa.gis.datasets.properties.AttributeDatasetProperties;

public interface AttributeDataset {

	public void setAttribs(Map<String, String> props);

	public void setAttribs(AttributeDatasetProperties props);

	public void setAttrib(String key, String value);

	public String getAttrib(String key);

}
