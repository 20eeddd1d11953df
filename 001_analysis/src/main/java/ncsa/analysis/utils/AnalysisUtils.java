/*
 * Static helpers for the analysis framework: they look up analysis descriptors registered under
 * the ncsa.analysis.newAnalyses extension point, build variable placeholder strings, and create
 * handlers from several extension points keyed by an analysis type or an output format. The
 * handler factories differ in how they fail. Iteration, task, result preprocessing and result
 * creation lookups wrap an unknown extension in HandlerException, while postprocessing falls back
 * to a no-op handler. A guid lookup scans a feature dataset and closes its iterator afterward.
 */
package ncsa.analysis.utils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.extensionpoints.AnalysisPostprocessingHandler;
import ncsa.analysis.extensionpoints.AnalysisTaskHandler;
import ncsa.analysis.extensionpoints.IterationHandler;
import ncsa.analysis.extensionpoints.ResultCreationHandler;
import ncsa.analysis.extensionpoints.ResultPreprocessingHandler;
import ncsa.analysis.handlers.NullPostprocessor;
import ncsa.analysis.handlers.NullResultPreprocessor;
import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.NewAnalysisDescriptor;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.types.SubAnalysis;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.ogrescript.data.ElementWrapper;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

public class AnalysisUtils {
	
	private final static Logger logger = Logger.getLogger(AnalysisUtils.class);

	/**
	 * Scans every descriptor and keeps the last one whose tag equals field, so with duplicate tags
	 * the later one wins. If none matches, desc stays null and is still passed to the
	 * AnalysisDescription constructor. Any Throwable during the scan or the construction is
	 * printed and becomes a null return.
	 */
	static public AnalysisDescription loadDescription(String field) {
		BaseDescriptor[] descriptors = BaseDescriptorHelper.getDescriptorsForId("ncsa.analysis.newAnalyses", NewAnalysisDescriptor.class);
		try {
			NewAnalysisDescriptor desc = null;
			for(BaseDescriptor bdesc : descriptors) {
				if(bdesc.getTag().equals(field))
					desc = (NewAnalysisDescriptor)bdesc;
			}
			return new AnalysisDescription(desc);
		}
		catch(Throwable thr) {
			thr.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Counts only direct children whose element name equals tag; deeper descendants are not
	 * visited. The int count is widened on return, so three matching children give 3.0.
	 */
	static public double countByTag(String tag, ElementWrapper wrapper) {
		int count = 0;
		for(ElementWrapper child : wrapper.getChildWrappers()) {
			if(tag.equals(child.getElement().getName()))
				count++;
		}
		return count;
	}
	
	/**
	 * Resolves the descriptor by id within ncsa.analysis.newAnalyses. An unknown id is logged and
	 * yields null rather than an exception. getTagFromId follows the same path but returns the
	 * tag.
	 */
	static public String getNameFromId(String id) {
		try {
			BaseDescriptor desc = BaseDescriptorHelper.getDescriptorById(id, "ncsa.analysis.newAnalyses", BaseDescriptor.class);
			return desc.getName();
		}
		catch(UnknownExtensionException uex) {
			logger.error("Failed", uex);
		}
		return null;
	}
	static public String getTagFromId(String id) {
		try {
			BaseDescriptor desc = BaseDescriptorHelper.getDescriptorById(id, "ncsa.analysis.newAnalyses", BaseDescriptor.class);
			return desc.getTag();
		}
		catch(UnknownExtensionException uex) {
			logger.error("Failed", uex);
		}
		return null;
	}
	
	/**
	 * Builds a placeholder: prefix param and field depth give ${param.depth}, and a null prefix
	 * gives ${depth}.
	 */
	static public String variableize(String prefix, String field) {
		StringBuilder builder = new StringBuilder();
		builder.append("${");
		if(prefix != null)
			builder.append(prefix).append(".");
		builder.append(field);
		builder.append("}");
		return builder.toString();
	}
	/**
	 * Wraps the plain placeholder, so prefix param and field depth give $C{${param.depth}}.
	 */
	static public String variableizeAsConstant(String prefix, String field) {
		StringBuilder builder = new StringBuilder();
		builder.append("$C{");
		builder.append(variableize(prefix, field));
		builder.append("}");
		return builder.toString();
	}
	/**
	 * The attribute is named after the field and refers to the matching param variable, so field
	 * depth gets the value ${param.depth}.
	 */
	static public void addParam(Element ele, String field) {
		ele.addAttribute(field, AnalysisUtils.variableize("param", field));
	}
	
	/**
	 * The analysis type is used directly as the extension id. An unknown type surfaces as
	 * HandlerException naming that type.
	 */
	public static IterationHandler getIterationHandler(AnalysisDescription desc) throws HandlerException {
		String type = desc.getAnalysisType();
		
		try {
			return (IterationHandler)BaseDescriptorHelper.createNew(type, "ncsa.analysis.iterationHandlers");
		}
		catch(UnknownExtensionException ex) {
			throw new HandlerException("Failed to create iteration handler for type: "+type, ex);
		}
	}
	static public AnalysisTaskHandler createAnalysisTaskHandler(AnalysisNode node) throws HandlerException {
		return createAnalysisTaskHandler(node, node.getAnalysisDescription().getAnalysisType());
	}
	/**
	 * A null type falls back to the node's own analysis type. Only when the node has a
	 * sub-analysis does the handler receive non-constant params. These are the sub-analysis's
	 * params plus result-collection, result-type and field-map, collected in a new list so the
	 * additions don't touch the sub-analysis's own list.
	 */
	static public AnalysisTaskHandler createAnalysisTaskHandler(AnalysisNode node, String type) throws HandlerException {
		if(type == null)
			type = node.getAnalysisDescription().getAnalysisType();
		
		try {
			AnalysisTaskHandler handler = (AnalysisTaskHandler)BaseDescriptorHelper.createNew(type, "ncsa.analysis.analysisTaskHandlers");
			/**
			 * Add in the non-constant params from the sub-analysis (if exists)
			 */
			SubAnalysis sub = node.getSubAnalysis();
			if(sub != null) {
				List<String> nonConstantParams = new LinkedList<String>();
				nonConstantParams.addAll(sub.getNonConstantParams());
				nonConstantParams.add("result-collection");
				nonConstantParams.add("result-type");
				nonConstantParams.add("field-map");
				handler.setNonConstantParams(nonConstantParams);
			}
			return handler;
		}
		catch(UnknownExtensionException ex) {
			throw new HandlerException("Failed to create analysis task handler for type: "+type, ex);
		}
	}

	/**
	 * Create a result preprocessor to post-process output files from an analysis
	 * @param outDesc
	 * @throws HandlerException
	 */
	public static ResultPreprocessingHandler getResultPreprocessingHandler(OutputDescription outDesc) throws HandlerException {

		// Only outputs of phylum dataset that have a format get a looked-up preprocessor. Any
		// other output, and any output that skips result creation, gets a NullResultPreprocessor
		// rather than null.
		if(outDesc.getPhylum().equals("dataset") == false || outDesc.getFormat() == null) {
			logger.debug("No valid result preprocessor found: "+outDesc.getPhylum()+","+outDesc.getFormat());
			return new NullResultPreprocessor();
		}
		
		if(outDesc.getSkipResultCreation()) {
			return new NullResultPreprocessor();
		}
		
		String type = outDesc.getFormat();

		try {
			return (ResultPreprocessingHandler) BaseDescriptorHelper.createNew(type, "ncsa.analysis.resultPreprocessorHandlers");
		}
		catch(UnknownExtensionException ex) {
			throw new HandlerException("Failed to create result preprocessing handler for type: "+type, ex);
		}
	}
	
	
	
	/**
	 * Create a postprocessing handler for an analysis
	 * @param desc
	 */
	public static AnalysisPostprocessingHandler getAnalysisPostprocessingHandler(AnalysisDescription desc) {
		// Unlike the other factories, a missing postprocessor for this analysis type is not an
		// error: the lookup failure yields a NullPostprocessor.
		String type = desc.getAnalysisType();
		try {
			return (AnalysisPostprocessingHandler) BaseDescriptorHelper.createNew(type, "ncsa.analysis.analysisPostprocessorHandlers");
		}
		catch(UnknownExtensionException ex) {
			return new NullPostprocessor();
		}
	}
	
	/**
	 * Create a result creation handler for an analysis
	 * @param outDesc
	 * @throws HandlerException
	 */
	public static ResultCreationHandler getResultCreationHandler(OutputDescription outDesc) throws HandlerException {
		
		// Returns null, not a no-op handler, when result creation is skipped, so callers must
		// check for null.
		if(outDesc.getSkipResultCreation())
			return null;
		
		String type = outDesc.getFormat();
		
		try {
			return (ResultCreationHandler) BaseDescriptorHelper.createNew(type, "ncsa.analysis.resultCreationHandlers");
		}
		catch(UnknownExtensionException ex) {
			// The message includes the whole output description rather than only the format.
			throw new HandlerException("Failed to create result creation task handler for type: "+outDesc, ex);
		}
	}

	/**
	 * Find a feature within a dataset with the given guid
	 * @param guid
	 * @param ds
	 */
	public static Feature findFeatureByGuid(String guid, FeatureDataset ds) {
		// A null dataset, or an IOException while reading its features, yields null, just as when
		// no feature matches.
		if(ds == null) {
			return null;
		}
		
		FeatureCollection fc = null;
		try {
			fc = ds.getFeatures();
		}
		catch(IOException e1) {
			return null;
		}
		FeatureIterator it = fc.features();
		boolean found = false;
		Feature ftout = null;
		try {
			// Stops at the first feature whose guid attribute equals guid. The finally block
			// closes the iterator through its collection even if reading an attribute throws.
			while(it.hasNext() && !found) {
				Feature ft = it.next();
				// The attribute index is looked up from each feature's own type, not once for the
				// whole collection.
				int guidAttr = ft.getFeatureType().find("guid");
				String ftguid = (String)ft.getAttribute(guidAttr);
				if( ftguid.equals(guid)) {
					ftout = ft;
					found = true;
				}
			}
		}
		finally {
			fc.close(it);
		}
		return ftout;
	}
}
