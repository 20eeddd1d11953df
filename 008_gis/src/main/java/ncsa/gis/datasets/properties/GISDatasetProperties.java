/*
 * Adds a geometry type, a feature type name and a converted feature type name to the mapped file
 * dataset properties, stored as attributes on the root element. Both parsing constructors run the
 * no-argument constructor and then initializeFromElement, which loads every inherited field before
 * these three.
 */
package ncsa.gis.datasets.properties;

import java.io.InputStream;

import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class GISDatasetProperties extends MappedDatasetProperties 
{
	private final Logger logger = Logger.getLogger(this.getClass());
	
	public static final String TAG_SELF = "gis-dataset-properties";
    
	public static final String TAG_FEATURE_TYPE_NAME = "feature-type-name";
    public static final String TAG_CONVERTED_FEATURE_TYPE_NAME =
                          "converted-feature-type-name";
    public static final String TAG_GEOMETRY_TYPE = "geometry-type";
    
    private String geometryType;
    private String featureTypeName;
    private String convertedFeatureTypeName; 
    
    
    
    public GISDatasetProperties()
    {
        super();
    }

	public GISDatasetProperties(Element el)
	{
		this();
		// The root tag is not checked, so elements written by any class in this hierarchy are
		// accepted, and children or attributes not looked up by name are ignored.
		this.initializeFromElement(el);
	}
	
	public GISDatasetProperties(InputStream input) throws DocumentException
	{
	    this();
	    this.initializeFromElement(XmlUtils.dom4jElementFromStream(input));
	}

    
	public String getGeometryType() 
	{
		return geometryType;
	}

	public void setGeometryType(String geometryType) 
	{
		this.geometryType = geometryType;
		
	}
	
	public String getFeatureTypeName()
	{
		return featureTypeName;
	}
	
	public void setFeatureTypeName(String featureTypeName)
	{
		this.featureTypeName = featureTypeName;
	}



    public String getConvertedFeatureTypeName()
    {
        return convertedFeatureTypeName;
    }
    
    public void setConvertedFeatureTypeName(String convertedFeatureTypeName)
    {
        this.convertedFeatureTypeName = convertedFeatureTypeName;
    }
    
    /**
     * getType and setType are aliases for the geometry type field.
     */
    public String getType()
    {
    	return this.geometryType;
    }

    public void setType(String type)
    {
    	this.geometryType = type;
    }

    public Element asElement() {
        Element retval = super.asElement();
        // Overrides the mapped-dataset-properties name set by the parent, so a plain GIS instance
        // writes gis-dataset-properties unless a subclass renames it again.
        retval.setName(TAG_SELF);
        
        if(this.featureTypeName != null)
            retval.addAttribute(TAG_FEATURE_TYPE_NAME,
                    this.featureTypeName);
        if(this.convertedFeatureTypeName != null)
            retval.addAttribute(TAG_CONVERTED_FEATURE_TYPE_NAME,
                    this.convertedFeatureTypeName);
        if(this.geometryType != null)
            retval.addAttribute(TAG_GEOMETRY_TYPE, geometryType);
        
        return retval;
    }
    
    public void initializeFromElement(Element el)
    {
        super.initializeFromElement(el);
        
        // Each attribute is overwritten unconditionally, so one missing from the element resets
        // its field to null.
        this.geometryType = el.attributeValue(TAG_GEOMETRY_TYPE);
        this.featureTypeName = el.attributeValue(TAG_FEATURE_TYPE_NAME);
        this.convertedFeatureTypeName = el.attributeValue(TAG_CONVERTED_FEATURE_TYPE_NAME);
    }
    
    
}
