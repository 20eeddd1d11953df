/*
 * Holds mapped dataset properties for fragility datasets. The no-argument constructor leaves them
 * empty, and the stream constructor parses XML into a dom4j element for the inherited
 * initializeFromElement.
 */
package ncsa.maeviz.types;

import java.io.InputStream;

import ncsa.gis.datasets.properties.MappedDatasetProperties;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * A special class to load fragility dataset properties
 */
public class FragilityDatasetProperties extends MappedDatasetProperties {
	@SuppressWarnings("unused")
    private final Logger logger = Logger.getLogger(getClass());

	public FragilityDatasetProperties() {
		// Intentionally empty
	}

	public FragilityDatasetProperties(InputStream inputStream)
			throws DocumentException {
		Element e = XmlUtils.dom4jElementFromStream(inputStream);
		initializeFromElement(e);
	}

}
