/*
 * Looks up an analysis's display name by id among descriptors of the
 * "ncsa.gis.analysis.gisAnalyses" extension point. An unknown id is logged and yields null.
 */
package ncsa.gis.analysis.utils;

import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;

public class AnalysisUtils {

	private static final Logger logger = Logger.getLogger(AnalysisUtils.class);
	
	public static String getNameFromId(String id) {
		try {
			BaseDescriptor bd = BaseDescriptorHelper.getDescriptorById(id, "ncsa.gis.analysis.gisAnalyses", BaseDescriptor.class);
			return bd.getName();
		} catch (UnknownExtensionException e) {
			logger.error("Failed", e);
		}
		return null;
	}
	
}
