/*
 * Puts dataset names into a string-map field and translates them to and from datasets. The
 * constructor fills the keys, the name choices and the name-to-dataset table all at once, so only
 * datasets in the scenario when the field is built can be offered or returned. Both value
 * accessors use that table.
 */
package ncsa.analysis.ui.widgetbuilders;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.analysis.ui.utils.AutoGenUtils;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.eclipse.core.forms.fields.StringMapSelectFormField;
import ncsa.gis.Dataset;

import org.dom4j.Element;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Builds the field of a parameter that maps keys to datasets: for each key the parameter's
 * description lists (its key elements), a choice among the scenario's datasets of the parameter's
 * types. A key left without a dataset stays out of the map.
 */
public class DatasetMapWidgetBuilder implements IAnalysisParameterWidgetBuilder {

	public BindableFormField buildWidget(ParameterNode node) {
		DatasetMapField field = new DatasetMapField(node);
		field.setKey(node.getDescription().getKey());
		field.setLabel(AutoGenUtils.getI18nFriendlyName(node));
		return field;
	}

	private static class DatasetMapField extends StringMapSelectFormField {

		private final Map<String, Dataset> datasetsByName = new HashMap<String, Dataset>();

		public DatasetMapField(ParameterNode node) {
			ParameterDescription description = node.getDescription();
			List<String> keys = new LinkedList<String>();
			// Each key element's trimmed text becomes one row of the map, in the order of the
			// description.
			for (Object key : description.getDescriptionElement().elements("key")) //$NON-NLS-1$
				keys.add(((Element) key).getTextTrim());
			setKeys(keys);

			ViewerFilter filter = SingleDatasetWidgetBuilder.getFilterForParameter(description);
			List<String> names = new LinkedList<String>();
			// The blank choice comes first and is also the default, so a key can be left without a
			// dataset.
			names.add(""); //$NON-NLS-1$
			for (Dataset dataset : node.getAnalysisNode().getUseCase().getScenario().getDatasets()) {
				// The filter is applied here with no viewer, so only its type test on the dataset
				// counts.
				if (filter.select(null, null, dataset)) {
					// If two datasets share a friendly name, the later one replaces the earlier in
					// the table, so both listed names resolve to it.
					datasetsByName.put(dataset.getFriendlyName(), dataset);
					names.add(dataset.getFriendlyName());
				}
			}
			setSimpleChoices(names, ""); //$NON-NLS-1$
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object getCurrentValue() {
			Map<String, Dataset> datasets = new HashMap<String, Dataset>();
			Map<String, String> names = (Map<String, String>) super.getCurrentValue();
			for (String key : names.keySet()) {
				// A blank or unknown name looks up null and its key is skipped. For example,
				// {k1=Zones, k2=""} becomes {k1=the Zones dataset}.
				Dataset dataset = datasetsByName.get(names.get(key));
				if (dataset != null)
					datasets.put(key, dataset);
			}
			return datasets;
		}

		@Override
		public void setCurrentValue(Object value) {
			Map<String, String> names = new HashMap<String, String>();
			// A null or non-map value clears every key. Entries whose value is not a Dataset are
			// dropped, and keys must be strings.
			if (value instanceof Map) {
				Map<?, ?> datasets = (Map<?, ?>) value;
				for (Object key : datasets.keySet())
					if (datasets.get(key) instanceof Dataset)
						names.put((String) key, ((Dataset) datasets.get(key)).getFriendlyName());
			}
			super.setCurrentValue(names);
		}
	}
}
