/*
 * Base for dataset factories. It parses an XML property stream into a properties object supplied
 * by the subclass and stamps it with the factory's repository. It also has helpers for a mapped
 * schema's id and for adding the primary file extension to a path.
 */
package ncsa.gis.datasets.factories;

import java.io.InputStream;

import ncsa.gis.Repository;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.MappedDatasetProperties;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.tools.common.util.XmlUtils;

import org.dom4j.DocumentException;
import org.dom4j.Element;

public abstract class AbstractDatasetFactory implements DatasetFactory {
	
	protected Repository repository;
	
	public void setRepository(Repository aRepository) {
		repository = aRepository;
	}
	
	public DatasetProperties createDatasetProperties(InputStream in) throws DatasetCreationException {
		try {
			DatasetProperties retProperties = createNewDatasetProperties();
			Element element = XmlUtils.dom4jElementFromStream(in);
			retProperties.initializeFromElement(element);
			// The repository is attached after initialization from XML, using whatever
			// setRepository last stored, or null if it was never called.
			retProperties.setRepository(repository);
			return retProperties;
		} catch (DocumentException e) {
			throw new DatasetCreationException(e);
		}
	}
	
	protected String getTypeId(MappedDatasetProperties properties) {
		return properties.getMapping().getTargetSchema().getId();
	}
	
	protected String ensurePrimaryFileExtension(String inputFilePath) {
		// The suffix check is case-sensitive: with extension shp, "roads" becomes "roads.shp",
		// "roads.shp" is kept, and "ROADS.SHP" becomes "ROADS.SHP.shp".
		if (!inputFilePath.endsWith("." + getPrimaryFileExtension())) {
			return inputFilePath + "." + getPrimaryFileExtension();
		}
		return inputFilePath;
	}

}
