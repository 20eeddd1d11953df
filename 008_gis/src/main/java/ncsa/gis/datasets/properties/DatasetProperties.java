/*
 * Holds the descriptive fields of one dataset (name, version, id, format, type, replica URIs,
 * metadata and a list of generic properties) and converts them to and from a dom4j element tree.
 * Each constructor that takes a source parses it into an element and hands it to
 * initializeFromElement. Subclasses extend that method by calling the parent first and then
 * reading their own tags. asElement is extended the same way, with each subclass renaming the root
 * after the parent has built it. The repository reference is held only in memory and is never
 * written to XML.
 */
package ncsa.gis.datasets.properties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.Repository;
import ncsa.gis.exceptions.InvalidDataIdException;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.metadata.MetadataFactory;
import ncsa.gis.types.DatasetId;
import ncsa.tools.common.UserFacing;
import ncsa.tools.common.types.Property;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class DatasetProperties implements UserFacing
{
	
	private final Logger logger = Logger.getLogger(this.getClass());
	
	public static final String TAG_SELF = "dataset-properties";
	public static final String TAG_REPLICA_LOCATIONS = "replica-locations";
	public static final String TAG_PROPERTIES = "properties";
	public static final String TAG_NAME = "name";
	public static final String TAG_VERSION = "version";
	public static final String TAG_DATASET_UNIQUE_ID = "dataset-unique-id";
	public static final String TAG_DATA_FORMAT = "data-format";
	public static final String TAG_TYPE_ID = "type-id";
	public static final String TAG_URL = "url";
	public static final String TAG_METADATA = "metadata";
	
	
	protected String name;
	protected String version;
	protected DatasetId datasetId;
	protected String dataFormat;
	protected String typeId;
	protected List<URI> replicaLocations;
	/**
	 * Starts empty, so addProperty works without setup, and asElement writes a properties element
	 * unless a caller sets the list to null.
	 */
	protected List<Property> properties = new LinkedList<Property>();
	                   
	protected Metadata metadata;
	/**
	 * transient keeps it out of Java serialization, and asElement omits it as well.
	 */
	protected transient Repository repository;
	
	/**
	 * Only name, version and dataset id are compared; subclass fields such as filename do not
	 * affect the result, and a null or non-DatasetProperties argument gives false. A null name on
	 * the other object becomes "(Unnamed Dataset)", so it matches only when this object's name is
	 * that exact string.
	 */
	public boolean equals(Object o)
	{
		if(!(o instanceof DatasetProperties))return false;
		DatasetProperties compare=(DatasetProperties)o;
		String compareName = compare.getName()==null ? "(Unnamed Dataset)" : compare.getName();
		if(!compareName.equals(this.getName()))return false;
		if(compare.getVersion()==null ? this.getVersion()!=null : !compare.getVersion().equals(this.getVersion()))return false;
		if(compare.getDatasetUniqueId()==null ? this.getDatasetUniqueId()!=null : !compare.getDatasetUniqueId().equals(this.getDatasetUniqueId()))return false;
		return true;
	}
	
	public DatasetProperties()
	{

	}
	
	public DatasetProperties(Element datasetEl)
	{
		super();
		this.initializeFromElement(datasetEl);
	}

	
	/**
	 * I/O failures from opening or closing the stream are logged and leave the fields at their
	 * defaults, while parse failures propagate as DocumentException.
	 */
	public DatasetProperties(URL propsUrl) throws DocumentException
	{
		super();
		try
		{
			java.io.InputStream input = propsUrl.openStream();
			try
			{
				this.initializeFromElement(XmlUtils.dom4jElementFromStream(input));
			}
			finally
			{
				// Closing in finally releases the stream whether parsing succeeds or throws.
				input.close();
			}
			
		}
		catch(IOException e)
		{
			this.logger.error(e);
		}
	}
	
	
	/**
	 * Creates a new DatasetProperties object based on a DatasetProperties XML file
	 * @param propsFile
	 */
	public DatasetProperties(File propsFile)
	{
		// Both I/O and parse errors are logged here, so a bad file yields an object with unset
		// fields rather than an exception.
		super();
		try
		{
			this.initializeFromElement(XmlUtils.dom4jElementFromFile(propsFile));
		}
		catch(IOException e)
		{
			this.logger.error("could not open file", e);
		}
		catch(org.dom4j.DocumentException de)
		{
			this.logger.error("doc exception opening file "+propsFile.getAbsolutePath(), de);
		}
	}
	
	
	/**
	 * Initializes the DatasetProperties object from a generic InputStream
	 * @param input Input stream of file containing DatasetProperties
	 * @throws DocumentException
	 */
	public DatasetProperties(InputStream input) throws DocumentException
	{
		super();
		this.initializeFromElement(XmlUtils.dom4jElementFromStream(input));
	}
	
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public List<Property> getProperties()
	{
		return properties;
	}
	public void setProperties(List<Property> properties)
	{
		this.properties = properties;
	}
	
	public void addProperty(Property property)
	{
		this.properties.add(property);
	}
	public String getVersion()
	{
		return version;
	}
	public void setVersion(String version)
	{
		this.version = version;
	}

	public DatasetId getDatasetUniqueId() 
	{
		return datasetId;
	}

	public void setDatasetUniqueId(DatasetId datasetId) 
	{
		this.datasetId = datasetId;
	}
	
	/**
	 * Get the DatasetId key for this dataset.
	 * 
	 * @return the key for this dataset
	 */
	public String getLocationKey() throws InvalidDataIdException
	{
		if (datasetId == null)
			throw new InvalidDataIdException("DatasetProperties object has no DatasetId");
		return datasetId.getKey();
	}

	public String getDataFormat()
	{
		return dataFormat;
	}

	public void setDataFormat(String dataFormat)
	{
		this.dataFormat = dataFormat;
	}
	
	public String getTypeId()
	{
		return typeId;
	}

	public void setTypeId(String typeId)
	{
		this.typeId = typeId;	
	}
	
	
    public List<URI> getReplicaLocations()
    {
        return replicaLocations;
    }

    public void addReplicaLocation(URI location)
    {
        // The list is created lazily, so getReplicaLocations returns null until a location is
        // added, set or read from XML.
        if (this.replicaLocations == null) this.replicaLocations = new LinkedList<URI>();
        this.replicaLocations.add(location);
    }

    public void setReplicaLocations(List<URI> replicaLocations)
    {
        this.replicaLocations = replicaLocations;
    }


	public Repository getRepository() 
	{
		return repository;
	}
	
   public void setRepository(Repository repository) 
    {
        this.repository = repository;
    }
	
	/**
	 * Null fields are omitted entirely; child elements appear in a fixed order: dataset id,
	 * replica URLs, metadata wrapper, then properties.
	 */
	public Element asElement()
	{
		Element thisElement = new DefaultElement(DatasetProperties.TAG_SELF);
		if(this.name!=null)thisElement.addAttribute(TAG_NAME, name);
		if(this.version!=null)thisElement.addAttribute(TAG_VERSION, version);
		if(this.datasetId!=null)thisElement.add(this.datasetId.asElement());
		if(this.dataFormat!=null)thisElement.addAttribute(TAG_DATA_FORMAT, this.dataFormat);
		if(this.typeId!=null)thisElement.addAttribute(TAG_TYPE_ID, this.typeId);
		if(this.replicaLocations!=null)
		{
		    Element replicaEl = thisElement.addElement(TAG_REPLICA_LOCATIONS);
		    for(URI url: replicaLocations)
		    {
		        replicaEl.addElement(TAG_URL).setText(url.toString());
		    }
		}
		if(this.metadata!=null)thisElement.addElement(TAG_METADATA).add(metadata.asElement());
		if(this.properties!=null)
		{
			Element propertiesElement = thisElement.addElement(TAG_PROPERTIES);
			for(Property property:properties)
			{
				propertiesElement.add(property.asElement());
			}
		}

		return thisElement;
	}

	public void initializeFromElement(Element e)
	{
		// attributeValue returns null for absent attributes, so these four fields are always
		// overwritten, whereas the child-element fields below keep their earlier values when their
		// element is missing.
		this.name = e.attributeValue(TAG_NAME);
		this.version = e.attributeValue(TAG_VERSION);
		this.dataFormat = e.attributeValue(TAG_DATA_FORMAT);
		this.typeId = e.attributeValue(TAG_TYPE_ID);
		
		// DatasetId
		Element datasetIdEl = e.element("dataset-id");
		// The id is read from a child named dataset-id, the only tag in this method written as a
		// literal rather than a constant.
		if(datasetIdEl!=null)this.datasetId = new DatasetId(datasetIdEl);

		// Replica Locations
		Element replicaLocationsElement = e.element(TAG_REPLICA_LOCATIONS);
		if (replicaLocationsElement != null)
		{
		    // A present element replaces any earlier list; URLs that fail to parse as URIs are
		    // logged and skipped, so the list can be shorter than the number of url children.
		    this.replicaLocations = new LinkedList<URI>();
		    Iterator urlElements = replicaLocationsElement.elementIterator(TAG_URL);
		    while (urlElements.hasNext())
		    {
		        DefaultElement urlEl = (DefaultElement) urlElements.next();
		        try
				{
					String urlStr = urlEl.getStringValue();
					this.replicaLocations.add(new URI(urlStr));
				}
				catch (URISyntaxException e1)
				{
					this.logger.error("Failed to create uri", e1);
				}
		    }
		}
		
		Element metadataEl = e.element(TAG_METADATA);
		if(metadataEl!=null)
		{
			// The metadata wrapper must hold at least one child element; only the first is passed
			// to MetadataFactory, matching the single child that asElement writes.
			Element subMetadataEl = (Element)metadataEl.elements().get(0);
			metadata = MetadataFactory.newMetadataFromElement(subMetadataEl);
		}
		
		// properties
		Element propertiesElement = e.element(TAG_PROPERTIES);
		if(propertiesElement!=null)
		{ 
			// Each property child is rebuilt through a fresh Property instance; children not named
			// property are ignored.
			this.properties = new LinkedList<Property>();
			Iterator propertyIterator = propertiesElement.elementIterator("property");
			while(propertyIterator.hasNext())
			{
				Element propertyEl = (Element)propertyIterator.next();
				Property instanceProperty = new Property();
				instanceProperty.initializeFromElement(propertyEl);
				this.properties.add(instanceProperty);
			}
		}
	}

	public Metadata getMetadata()
	{
		return metadata;
	}

	public void setMetadata(Metadata metadata)
	{
		this.metadata = metadata;
	}
}
