/*
 * Builds the retrofit table form field for an analysis parameter. buildMap reads the parameter's
 * XML description into a display-name map and a list of initial fields, then buildWidget attaches
 * the dependency node's dataset as retrofit costs.
 */
package ncsa.maeviz.analysis.ui.widgetbuilders;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.maeviz.analysis.ui.fields.RetrofitTableFormField;
import ncsa.maeviz.ui.util.RetrofitUtils;

import org.dom4j.Element;

public class RetrofitWidgetBuilder implements IAnalysisParameterWidgetBuilder {
	
	/**
	 * Element and attribute names read from the parameter's description element in buildMap.
	 */
	private String TAG_RETROFIT_FIELDS = "retrofit-fields"; // Parent
	private String TAG_RETROFIT_FIELD = "retrofit-field";
	private String TAG_INITIAL_FIELDS = "initial-fields"; // Parent
	private String TAG_INITIAL_FIELD = "initial-field";
	
	private String ATTRIB_NON_RETROFIT = "non-retrofit";
	private String ATTRIB_FIELD = "field"; 
	private String ATTRIB_FRIENDLY_NAME = "friendly-name";
	private String ATTRIB_KEY = "key";
	
	public BindableFormField buildWidget(ParameterNode pn) {
		ParameterDescription pd = pn.getDescription();
		RetrofitTableFormField rtff = new RetrofitTableFormField();
		rtff.setKey(pd.getKey());
		rtff.setHeight(400);
		
		buildMap(pd, rtff);
		
		// Add in dataset
		ParameterNode parameterNode = pn.getDependencyNode();
		// The dataset comes from the node this parameter depends on; a dataset that is not a
		// FeatureDataset leaves retrofit costs unset.
		Dataset ds = parameterNode.getDatasetValue();
		
		if (ds instanceof FeatureDataset) {
			rtff.setRetrofitCosts((FeatureDataset)ds);
		}
		return rtff;
	}
	
	/**
	 * Without retrofit-fields, neither the key map nor the index fields are set; without
	 * initial-fields, only the key map is set.
	 */
	protected void buildMap(ParameterDescription pd, RetrofitTableFormField rtff) {
		// Insertion order is kept, so the non-retrofit entry comes first, then the retrofit fields
		// in document order; a repeated friendly name replaces the earlier value in its first
		// position.
		Map rcMap = new LinkedHashMap();
		List rcIndex = new LinkedList();
		
		Element option = pd.getDescriptionElement().element(TAG_RETROFIT_FIELDS);
		if (option == null) {
			return;
		}
		
		String nonRetrofit = option.attributeValue(ATTRIB_NON_RETROFIT);
		// The non-retrofit entry has an empty field and the attribute text as its second element.
		rcMap.put(RetrofitUtils.NON_RETROFIT, new String[] {"", nonRetrofit});
		List options = option.elements(TAG_RETROFIT_FIELD);
		for (Iterator it=options.iterator(); it.hasNext(); ) {
			Element e = (Element)it.next();
			String field = e.attributeValue(ATTRIB_FIELD);
			String friendlyName = e.attributeValue(ATTRIB_FRIENDLY_NAME);
			String key = e.attributeValue(ATTRIB_KEY);
			rcMap.put(friendlyName, new String[] {field,key});
		}
		
		rtff.setKeyMap(rcMap);
		
		option = pd.getDescriptionElement().element(TAG_INITIAL_FIELDS);
		if (option == null) {
			return;
		}
		options = option.elements(TAG_INITIAL_FIELD);
		for (Iterator it=options.iterator(); it.hasNext(); ) {
			Element e = (Element)it.next();
			// Each initial field's element text is added in document order.
			rcIndex.add(e.getText());
		}
		rtff.setIndexFields((String[])rcIndex.toArray(new String[rcIndex.size()]));
	}
}
