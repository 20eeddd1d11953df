/*
 * Groups the features of a feature dataset by structure type and computes the mean, minimum and
 * maximum of eight damage fields for each type. The type comes from struct_typ, or from Struct_Typ
 * when that is null. Values may be stored as strings and are parsed as doubles. One map per type,
 * in sorted order, goes to processedData, keyed by the field names and by min_ and max_ prefixed
 * names, plus the type and count.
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
public class BuildingDamageSummaryReport extends Report {

	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * These names are also the output keys; the attribute lookup tries the lowercased form first.
	 */
	public static final String[] FIELDS_TO_CALC = new String[] {
		"ImmOcc", "LifeSfty", "CollPrev", "Insignific", "Moderate", "Heavy", "Complete", "MeanDamage"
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
			// The three arrays are created and stored together, so a null sum array means the min
			// and max arrays are null too.
			if(summArr == null) {
				summArr = new Double[FIELDS_TO_CALC.length];
				minArr = new Double[FIELDS_TO_CALC.length];
				maxArr = new Double[FIELDS_TO_CALC.length];
			}
			for(int i=0; i<summArr.length; i++) {
				// Attributes are read lowercased, e.g. ImmOcc as immocc, else as named, as the
				// building damage analyses write them; output keys keep the original case.
				Object tmpObj = f.getAttribute(FIELDS_TO_CALC[i].toLowerCase(Locale.ENGLISH));
				if(tmpObj == null)
					tmpObj = f.getAttribute(FIELDS_TO_CALC[i]);
				
				// values may come as "String"s or "Double"s
				if(tmpObj instanceof java.lang.String)
					tmpObj = Double.parseDouble((String)tmpObj);
				Double fval = (Double)tmpObj;
				
				// Each slot is set up on the first value seen for its type.
				if(summArr[i] == null) {
					summArr[i] = new Double(0.0);
					
					// the minimum starts at 9999.0 so smaller values replace it
					minArr[i] = new Double(9999.0);
					maxArr[i] = new Double(0.0);
				}
				// For one type with ImmOcc values 0.1 and 0.5, the sum is 0.6, the min is 0.1 and
				// the max is 0.5.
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
			// The collection closes the iterator even if parsing or a cast throws.
			feats.close(iter);
		}
		Set<String> codes = fieldSum.keySet();
		List<String> codeList = new ArrayList<String>(codes);
		Collections.sort(codeList);
		
		for(String code : codeList) 
		{
			HashMap e = new HashMap();
			e.put("type", code);
			// The type code is written under both "type" and "Struct_Typ".
			e.put("Struct_Typ", code);
			Double[] summArr = fieldSum.get(code);
			Double[] minArr = fieldMin.get(code);
			Double[] maxArr = fieldMax.get(code);
			Integer i = count.get(code);
			for(int j=0; j<summArr.length; j++) {
				// Only the sum is divided by the count: 0.6 over 2 features gives a mean of 0.3,
				// while min and max are reported as tracked.
				e.put(FIELDS_TO_CALC[j], summArr[j]/i.intValue());
				e.put("min_"+FIELDS_TO_CALC[j], minArr[j]);
				e.put("max_"+FIELDS_TO_CALC[j], maxArr[j]);
				e.put("count", i);
			}
			this.processedData.add(e);
		}
		return true;
	}

}
