/*
 * Holds mapped dataset properties for table datasets, either empty or parsed from an XML stream
 * and handed to the inherited initializeFromElement.
 */
package ncsa.maeviz.types;

import java.io.InputStream;

import ncsa.gis.datasets.properties.MappedDatasetProperties;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * A special class to load dataset properties
 */
public class TableDatasetProperties extends MappedDatasetProperties {
	@SuppressWarnings("unused")
    private final Logger logger = Logger.getLogger(getClass());

	public TableDatasetProperties() {
		// Intentionally empty
	}

	public TableDatasetProperties(InputStream inputStream)
			throws DocumentException {
		// The stream is parsed inside the constructor, so malformed XML raises DocumentException
		// and no object is created.
		Element e = XmlUtils.dom4jElementFromStream(inputStream);
		initializeFromElement(e);
	}
}
