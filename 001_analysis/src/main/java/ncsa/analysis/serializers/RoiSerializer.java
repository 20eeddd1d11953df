/*
 * Wraps a region of interest's own element in a value element typed roi, and rebuilds a
 * RegionOfInterest from the roi child of such an element.
 */
package ncsa.analysis.serializers;

import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.types.AnalysisParameterSerializer;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class RoiSerializer extends AnalysisParameterSerializer {
	
	private final Logger logger = Logger.getLogger(getClass());


	public Element valueAsElement(boolean detailed, String key, Object value) {
		if(value instanceof RegionOfInterest) {
			Element roi = new DefaultElement("value");
			roi.addAttribute("type", "roi");
			
			Element roiElement = ((RegionOfInterest)value).asElement();
			roi.add(roiElement);
			return roi;
		} else if(value == null) {
			return null;
		} else {
			logger.error("Value must be a region of interest to use RoiSerializer");
			return null;
		}
	}
	
	@Override
	public Object valueFromElement(Element element) {
		if(element == null) {
			return null;
		}
		
		RegionOfInterest roi = new RegionOfInterest();
		// The element passed in must be the value wrapper, since only its roi child is handed to
		// initializeFromElement.
		roi.initializeFromElement(element.element("roi"));
		return roi;
	}
}
