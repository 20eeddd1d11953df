package ncsa.gis.datasets.properties;

import java.util.Map;

/**
 * String key and value attributes of a dataset. They can be read or written one at a time or as a
 * whole map.
 */
public interface AttributeDatasetProperties {

    /**
     * @param field
     * @return value of GIS dataset attribute
     */
    public String getAttrib(String field);
    
    /**
     * Set the value of an attribute for a GIS dataset
     * @param field
     * @param value
     */
    public void setAttrib(String field, String value);
    
    /**
     * @return map with attribute-value data
     */
    public Map<String, String> getAttribs();
    
    /**
     * Update map from another map
     * @param newAttribs
     */
    public void setAttribs(Map<String, String> newAttribs);

}
