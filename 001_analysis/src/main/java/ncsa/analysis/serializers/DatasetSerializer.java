/*
 * Writes a dataset parameter as a uri-typed value element. An analysis node is written either as
 * its first result dataset or as an ${output.key} placeholder. Reading builds a stub dataset from
 * the element's text and friendly name.
 */
package ncsa.analysis.serializers;

import ncsa.analysis.types.AnalysisNode;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.StubDataset;
import ncsa.gis.types.AnalysisParameterSerializer;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class DatasetSerializer extends AnalysisParameterSerializer {

	private final Logger logger = Logger.getLogger(getClass());
	
	private static final String TAG_FRIENDLY_NAME = "friendly-name";
	private static final String TAG_VALUE = "value";
	
	
	public Element valueAsElement(boolean detailed, String key, Object value) {
		return valueAsElement(detailed, key, value, false);
	}
		
	protected Element valueAsElement(boolean detailed, String key, Object value, boolean forceUnexecutedReference) {
		if(value instanceof AnalysisNode) {
			AnalysisNode node = (AnalysisNode)value;

			// A completed node is replaced by its first result dataset unless the caller forces a
			// reference. Otherwise the placeholder is written; for key "hazard" its text is
			// ${output.hazard}.
			if(node.isCompleted() && ! forceUnexecutedReference) { //swap placeholder for values where possible
				value = node.getResultDatasets().get(0);
			} else {
				Element placeholderZombie = new DefaultElement("object");
				placeholderZombie.addText("${output." + key + "}");
				
				if(detailed) {
					placeholderZombie.addAttribute("node-id", node.getUniqueId());
				}
				
				return placeholderZombie;
			}
		}
		
		if(value instanceof Dataset) {
			Dataset ds = (Dataset)value;
			
			Element datasetElement = new DefaultElement(TAG_VALUE);
			datasetElement.addAttribute("type", "uri");
			// The data key is appended as a query: location file:/d/a.shp with key b gives
			// file:/d/a.shp?key=b. Without a key, only the location is written.
			if (ds.getDataId().getKey() != null) {
				datasetElement.addText(ds.getDataId().getLocation() + "?key="
						+ ds.getDataId().getKey());
			} else {
				datasetElement.addText(ds.getDataId().getLocation());
			}

			if (detailed) {
				datasetElement.addAttribute(TAG_FRIENDLY_NAME, ds.getFriendlyName());
			}

			return datasetElement;
		} else if(value == null) {
			return null;
		} else {
			logger.error("Value must be a dataset to use DatasetSerializer");
			return null;
		}
	}
	
	@Override
	public Object valueFromElement(Element element) {
		if(element == null) {
			return null;
		}
		
		String value = element.getText();
		String friendlyName = element.attributeValue(TAG_FRIENDLY_NAME);
	
		// Empty or missing text gives null. The friendly name is null when the element was written
		// without detail.
		if(value == null || "".equals(value)) {
			return null;
		} else {
			return new StubDataset(friendlyName, value);
		}
	}
}
