/*
 * Groups the features of a feature dataset by their class attribute and averages nine damage
 * fields for each class. It counts features per class and keeps a running sum for each field. One
 * map per class, in sorted class order, goes to processedData, with the averages under
 * REPORT_FIELDS names and the class under type.
 */
package ncsa.gis.ui.reporting.reports;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.ui.reporting.exceptions.ReportGenerationException;
import ncsa.gis.ui.reporting.types.Report;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

public class BuildingSummaryReport extends Report {

	private final Logger logger = Logger.getLogger(getClass());
	
	// this form - FIELDS_TO_CALC <=> REPORT_FIELDS
	public static final String[] FIELDS_TO_CALC = new String[] {
		"ls-slight", "ls-moderat", "ls-extensi", "ls-complet",
		"none", "slight-mod", "mod-extens", "ext-comple", "complete"
	};
	/**
	 * Element i receives the mean of FIELDS_TO_CALC[i], so the two arrays must keep the same
	 * length and order.
	 */
	public static final String[] REPORT_FIELDS = new String[] {
		"prob_slight", "prob_moderate", "prob_extensive", "prob_complete",
		"dmg_none", "dmg_slight", "dmg_moderate", "dmg_extensive", "dmg_complete"
	};
	
	@SuppressWarnings("unchecked")
	@Override
	protected boolean processReportData(Map data, IProgressMonitor mon) 
		throws ReportGenerationException 
	{
		Dataset dataset = (Dataset)data.get("DATASET");
		// Non-feature datasets, and a missing DATASET entry, are rejected with the bundle's
		// message.
		if(!(dataset instanceof FeatureDataset)) {
			String err = Messages.getString("BridgeDamageSummaryReport.needFeatureDataset"); //$NON-NLS-1$
			logger.error(err);
			throw new ReportGenerationException(err);
		}
		
		FeatureCollection feats = null;
		try {
			feats = ((FeatureDataset)dataset).getFeatures();
		} catch (IOException e) {
			throw new ReportGenerationException(e);
		}
		
		FeatureIterator iter = feats.features();
		Map<String, Double[]> fieldSum = new HashMap<String, Double[]>();
		Map<String, Integer> count = new HashMap<String, Integer>();
		try {
		while(iter.hasNext()) {
			Feature f = iter.next();
			String classStr = f.getAttribute("class").toString();
			Double[] summArr = fieldSum.get(classStr);
			if(summArr == null)
				summArr = new Double[FIELDS_TO_CALC.length];
			for(int i=0; i<summArr.length; i++) {
				// Each attribute is cast directly to Double and added to its slot.
				Double fval = (Double)f.getAttribute(FIELDS_TO_CALC[i]);
				if(summArr[i] == null)
					summArr[i] = new Double(0.0);
				summArr[i] = summArr[i] + fval;
			}
			fieldSum.put(classStr, summArr);
			
			Integer i = count.get(classStr);
			if(i == null)
				i = new Integer(0);
			count.put(classStr, i+1);
		}
		} finally {
			// The iterator is closed even if a cast throws during the loop.
			iter.close();
		}
		
		Set<String> codes = fieldSum.keySet();
		List<String> codeList = new ArrayList<String>(codes);
		// Sorting as strings puts "10" before "9".
		Collections.sort(codeList);
		
		for(String code : codeList) 
		{
			HashMap e = new HashMap();
			e.put("type", code);
			
			Double[] summArr = fieldSum.get(code);
			Integer i = count.get(code);
			for(int j=0; j<summArr.length; j++) 
				e.put(REPORT_FIELDS[j], summArr[j]/i.intValue());
			this.processedData.add(e);
		}
		return true;
	}

	
}
