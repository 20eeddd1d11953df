/*
 * Holds a site factor method name and a map of parameter values keyed by id, and converts both to
 * and from a sitefactor-parameters XML element. asElement writes the method as an attribute, plus
 * one dataset property for each Dataset entry. initializeFromElement reads the method back,
 * creates the site factor of that name and uses its parameter list to choose which dataset
 * properties to load. addParameters and getParameters both work on the same map, so callers share
 * its state with this object.
 */
package ncsa.maeviz.hazard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.util.DatasetUtils;
import ncsa.maeviz.hazard.types.HazardSiteFactor;
import ncsa.tools.common.UserFacing;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class EqSiteFactorParameters implements UserFacing{
	
	public static final String TAG_SELF = "sitefactor-parameters";
	private static final String SITE_FACTOR_METHOD = "site-factor-method";
	
	/**
	 * Non-Dataset values kept here stay in memory but are lost on a round trip through asElement
	 * and initializeFromElement.
	 */
	private Map<String, Object > parameters = new HashMap<String, Object>();
	private String siteFactorMethod;
	
	public Element asElement() {
		Element element = new DefaultElement(TAG_SELF);
		
		// initializeFromElement reads this attribute back to decide which parameters to load, so
		// writing it is what makes the dataset properties readable again.
		element.addAttribute(SITE_FACTOR_METHOD, siteFactorMethod);
            
		// Only Dataset-valued parameters are written out
		Iterator<String> iter = parameters.keySet().iterator();
		while ( iter.hasNext())
		{
			String param_id = iter.next();
			Object object = parameters.get(param_id);
			if ( object instanceof Dataset)
			{
				Dataset dataset = (Dataset) object;
				DatasetUtils.addDatasetProperty(element, param_id, dataset);	
			}
		}
        return element;
	}

	public void initializeFromElement(Element element) {
		this.siteFactorMethod = element.attributeValue(SITE_FACTOR_METHOD);
		
		try {
			// The created instance is used only for its parameter list, whose ids name the dataset
			// properties to read.
			HazardSiteFactor sitefactor = (HazardSiteFactor) BaseDescriptorHelper.createNew(siteFactorMethod, "ncsa.maeviz.hazard.siteFactorTypes");
			for ( String param_id: sitefactor.getParameterList())
			{
				Dataset dataset = DatasetUtils.readDatasetProperty(element, param_id);
				// The map is not cleared first, so entries set before this call remain unless the
				// same id is read again.
				parameters.put(param_id, dataset);
			}
		} catch (UnknownExtensionException e) {
			// unknown site factor method: no parameters are read
		}
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}
	
	/**
	 * Copies the listed parameters that are present in the given map.
	 * 
	 * @param param_list ids of the parameters to copy
	 * @param allfaultparams available parameter values by id
	 */
	public void addParameters(ArrayList<String> param_list, Map<String, Object> allfaultparams)
	{
		Iterator<String> iter = param_list.iterator();
		while ( iter.hasNext())
		{
			String param_id = iter.next();
			// Ids missing from the source map are skipped. Ids that are present overwrite any
			// existing value, even when the value mapped to them is null.
			if ( allfaultparams.containsKey(param_id))
			{
				parameters.put(param_id,allfaultparams.get(param_id));
				System.out.println("successfully added the parameter = "+param_id);
			}
		}
	}

	public String getSiteFactorMethod() {
		return siteFactorMethod;
	}

	public void setSiteFactorMethod(String siteFactorMethod) {
		this.siteFactorMethod = siteFactorMethod;
	}
}
