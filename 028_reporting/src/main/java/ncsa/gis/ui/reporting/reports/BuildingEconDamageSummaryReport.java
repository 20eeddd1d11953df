/*
 * Groups the features of a feature dataset by structure type and, for five loss fields, reports
 * the total, minimum and maximum for each type. It reads the same struct_typ or Struct_Typ
 * attribute and accepts string or double values. A missing value counts as zero. Each type's map,
 * in sorted order, carries the totals under the field names and min_ and max_ prefixed entries,
 * with no count.
 */
package ncsa.gis.ui.reporting.reports;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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

@SuppressWarnings("unchecked")
public class BuildingEconDamageSummaryReport extends Report {

	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * These names are used both for the attribute lookup, with the lowercase form tried first, and
	 * as the output keys.
	 */
	public static final String[] FIELDS_TO_CALC = new String[] {
		"StrLoss", "AccLoss", "DriLoss", "ConLoss", "TotLoss",
	};
	
	@Override
	protected boolean processReportData(Map data, IProgressMonitor mon)
		throws ReportGenerationException 
	{
		Dataset dataset = (Dataset)data.get("DATASET");
		if(!(dataset instanceof FeatureDataset)) {
			String err = Messages.getString("FeatureDatasetReport.needFeatureDataset"); //$NON-NLS-1$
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
		Map<String, Double[]> fieldMin = new HashMap<String, Double[]>();
		Map<String, Double[]> fieldMax = new HashMap<String, Double[]>();
		Map<String, Integer> count = new HashMap<String, Integer>();
		try {
		while(iter.hasNext()) 
		{
			Feature f = iter.next();
			Object classObj = f.getAttribute("struct_typ");
			if(classObj == null)
				classObj = f.getAttribute("Struct_Typ");
			String classStr = classObj.toString();
			Double[] summArr = fieldSum.get(classStr);
			Double[] minArr = fieldMin.get(classStr);
			Double[] maxArr = fieldMax.get(classStr);
			// The three arrays are always created and stored together for a new type.
			if(summArr == null) {
				summArr = new Double[FIELDS_TO_CALC.length];
				minArr = new Double[FIELDS_TO_CALC.length];
				maxArr = new Double[FIELDS_TO_CALC.length];
			}
			for(int i=0; i<summArr.length; i++) {
				// Looked up lowercased, e.g. TotLoss as totloss, else as named, as the building
				// economic loss analysis writes them; output keys keep the original case.
				Object tmpObj = f.getAttribute(FIELDS_TO_CALC[i].toLowerCase(Locale.ENGLISH));
				if(tmpObj == null)
					tmpObj = f.getAttribute(FIELDS_TO_CALC[i]);
				
				// a missing value counts as zero
				if(tmpObj == null) {
					tmpObj = new Double(0.0);
				}

				
				// A string value such as "1250.5" is parsed into a double before it is added.
				if(tmpObj instanceof java.lang.String)
					tmpObj = Double.parseDouble((String)tmpObj);
				Double fval = (Double)tmpObj;
				
				if(summArr[i] == null) {
					summArr[i] = new Double(0.0);
					
					// the minimum starts above any value so the first one replaces it
					minArr[i] = new Double(Double.MAX_VALUE);
					maxArr[i] = new Double(0.0);
				}
				// For StrLoss values 100 and 250 in one type, the sum becomes 350, the min 100 and
				// the max 250.
				summArr[i] = summArr[i] + fval;
				if(minArr[i] > fval)
					minArr[i] = fval;
				if(maxArr[i] < fval)
					maxArr[i] = fval;
			}
			fieldSum.put(classStr, summArr);
			fieldMin.put(classStr, minArr);
			fieldMax.put(classStr, maxArr);
			
			Integer i = count.get(classStr);
			if(i == null)
				i = new Integer(0);
			count.put(classStr, i+1);
		}
		} finally {
			// The iterator is closed directly in the finally block, even if parsing throws.
			iter.close();
		}
		Set<String> codes = fieldSum.keySet();
		List<String> codeList = new ArrayList<String>(codes);
		Collections.sort(codeList);
		
		for(String code : codeList) 
		{
			HashMap e = new HashMap();
			e.put("type", code);
			e.put("Struct_Typ", code);
			Double[] summArr = fieldSum.get(code);
			Double[] minArr = fieldMin.get(code);
			Double[] maxArr = fieldMax.get(code);
			for(int j=0; j<summArr.length; j++) {
				// Totals are written without dividing by a count: the 350 from the example is
				// reported as StrLoss.
				e.put(FIELDS_TO_CALC[j], summArr[j]);
				e.put("min_"+FIELDS_TO_CALC[j], minArr[j]);
				e.put("max_"+FIELDS_TO_CALC[j], maxArr[j]);
			}
			this.processedData.add(e);
		}
		return true;
	}

}
