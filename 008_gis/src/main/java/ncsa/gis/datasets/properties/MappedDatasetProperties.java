/*
 * Writes the mapping as a child element produced by the mapping itself, and reads it back from a
 * child named maeviz-mapping, after the file dataset fields in both directions.
 */
package ncsa.gis.datasets.properties;

import ncsa.gis.types.AttributeMap;

import org.dom4j.Element;

/**
 * Properties for datasets that have an input to output attribute mapping specified in
 * addition to the file dataset properties.
 * 
 */
public class MappedDatasetProperties extends FileDatasetProperties
{
	public static final String TAG_SELF = "mapped-dataset-properties";

	private AttributeMap mapping;

	public MappedDatasetProperties()
	{
	    super();
	}
	
	public AttributeMap getMapping()
	{
		return mapping;
	}

	public void setMapping(AttributeMap mapping)
	{
		this.mapping = mapping;
	}
	
    public Element asElement()
    {
        Element el = super.asElement();
        el.setName(TAG_SELF);
        
        if(mapping!=null)
            el.add(mapping.asElement());
        
        return el;
    }
    
    public void initializeFromElement(Element e)
    {
        super.initializeFromElement(e);
        
        Element mapEl = e.element("maeviz-mapping");
        // Without that child the existing mapping is kept, and asElement writes no mapping while
        // it is null.
        if(mapEl!=null)
        {
            this.mapping = new AttributeMap(mapEl);
        }
    }
	
	

}
