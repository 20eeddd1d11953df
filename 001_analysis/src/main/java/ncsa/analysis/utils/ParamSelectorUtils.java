package ncsa.analysis.utils;

import java.util.Locale;

import ncsa.analysis.types.AnalysisParameterSelectorDescriptor;
import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.gis.util.MiscUtils;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;

public class ParamSelectorUtils {
	
	final private static Logger logger = Logger.getLogger(ParamSelectorUtils.class);

	/**
	 * Find and create a java object for a given parameter.
	 * This method will search in an extension point for the 'best' possible java object that allows
	 * for either printing or parsing based on the given parameter.
	 * @param node The parameter for which we need an object for
	 * @param extensionPoint An extension point which must contain one or more java elements which extend AnalysisParameterSelectorDescriptor
	 * @return A java object (if found, null otherwise) to parse/print this parameter
	 */
	public static Object findObjectForParameter(ParameterNode node, String extensionPoint) {
		return findObjectForParameter(node, extensionPoint, null);
	}
	public static Object findObjectForParameter(ParameterNode node, String extensionPoint, String tag) {
		
		// Every descriptor is scored and the highest wins. Ties keep the earlier one.
		BaseDescriptor[] descriptors = BaseDescriptorHelper.getDescriptorsForId(extensionPoint, AnalysisParameterSelectorDescriptor.class);
		
		AnalysisParameterSelectorDescriptor mdesc = null;
		double max = 0;
		for(BaseDescriptor desc : descriptors) {
			AnalysisParameterSelectorDescriptor pdesc = (AnalysisParameterSelectorDescriptor)desc;
			double score = getScoreFor(pdesc, node, tag);
			// A strict > with max starting at 0 means only a positive total can be chosen, so a
			// descriptor scoring 0 or below never wins.
			if(score > max) {
				mdesc = pdesc;
				max = score;
			}
		}
		
		if(mdesc == null) {
			logger.warn("no object available for field: "+node.getDescription().getKey()+"....returning null");
			return null;
		}
		
		// A new instance is created for the winning descriptor's id on each call.
		try {
			return BaseDescriptorHelper.createNewById(mdesc.getId(), extensionPoint);
		}
		catch(UnknownExtensionException ex) {
			logger.error("Error loading object for field: "+node.getDescription().getKey()+"....returning null", ex);
			return null;
		}
	}
	
	/**
	 * Determine how 'good' a fit the parameter tests against a given descriptor.
	 *
	 */
	private static double getScoreFor(AnalysisParameterSelectorDescriptor desc, ParameterNode param, String tag) {
		ParameterDescription pdesc = param.getDescription();
		double score = 0;
		
		// A tag or id match adds 100, which outweighs any penalty from the fields below.
		if(tag!=null) {
			if(tag.equals(desc.getTag()) || tag.equals(desc.getId())) {
				score += 100;
			}
		}
		score += ParamSelectorUtils.scoreParameter(desc.getCardinality(), pdesc.getCardinality());
		// Format is weighted 1.1 so it breaks ties between otherwise equal matches.
		score += ParamSelectorUtils.scoreParameter(desc.getFormat(), pdesc.getFormat())*1.1;
		score += ParamSelectorUtils.scoreParameter(desc.getPhylum(), pdesc.getPhylum());
		
		// The parameter's types are joined with commas so they split the same way as the
		// descriptor's list.
		String typeList = MiscUtils.implodeList(pdesc.getTypes(),",");
		score += ParamSelectorUtils.scoreParameter(desc.getTypes(), typeList);
		
		return score;
	}
	
	/**
	 * Scoring is case-insensitive. "*" or an empty descriptor value scores 0.01, and an exact
	 * match scores 1.0.
	 */
	private static double scoreParameter(String itemToTest, String itemParam) {
		if(itemParam == null)
			itemParam = "";

		// lowercase everything before comparing
		itemToTest = itemToTest.toLowerCase(Locale.ENGLISH);
		itemParam = itemParam.toLowerCase(Locale.ENGLISH);

		// value of matching
		double rval = 0.0;
		
		// Wildcard always matches
		if(itemToTest.equals("*"))
			return 0.01;
		
		// if field not set, then it's a wildcard
		if(itemToTest.length() == 0)
			return 0.01;
		
		// Exact field matching
		if(itemParam.equals(itemToTest))
			return 1.0;
		
		// Split the params into comma-separated strings
		String[] tests = itemToTest.split(",");
		// Token overlap: for example, test "a,b" against param "b,c" has one match over two tests,
		// giving 0.5.
		String[] params = itemParam.split(",");
		
		// Test every token
		for(String test : tests) {
			for(String param : params) {
				if(test.equals(param))
					rval += 1;
			}
		}
		
		// No token matched: penalize, otherwise average over the tested tokens
		if(rval < 1) {
			// A total mismatch scores -10. This usually leaves the total negative, unless a tag
			// bonus applies.
			rval = -10;
		}
		else {
			rval = rval / ((double)tests.length);
		}
		
		return rval;
	}
	
	
	/**
	 * Returns its input unchanged.
	 */
	static public String getI18n(String str) {
		return str;
	}
}
