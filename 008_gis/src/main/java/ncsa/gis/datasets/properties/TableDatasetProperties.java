/*
 * Adds no fields or XML of its own; the stream constructor runs the no-argument constructor,
 * parses the stream, and loads the result through the inherited initializeFromElement.
 */
package ncsa.gis.datasets.properties;

import java.io.InputStream;

import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;

/**
 * DatasetProperties for Table Datasets, inherits from MappedDatasetProperties
 * 
 *
 */
public class TableDatasetProperties extends MappedDatasetProperties 
{
	private final Logger logger = Logger.getLogger(this.getClass());

	public TableDatasetProperties()
	{
		super();
	}

	public TableDatasetProperties(InputStream in) throws DocumentException
	{
	    this();
	    this.initializeFromElement(XmlUtils.dom4jElementFromStream(in));
	}


}
