package ncsa.maeviz.analysis.ui.fields;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.analysis.ui.fields.TabularFormField;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.util.FeatureUtils;
import ncsa.maeviz.analysis.ui.retrofit.RetrofitHeader;
import ncsa.maeviz.analysis.ui.retrofit.RetrofitRow;
import ncsa.maeviz.analysis.ui.retrofit.RetrofitRowObject;
import ncsa.maeviz.ui.util.RetrofitUtils;

import org.apache.log4j.Logger;
import org.eclipse.swt.nebula.widgets.compositetable.CompositeTable;
import org.eclipse.swt.nebula.widgets.compositetable.IRowContentProvider;
import org.eclipse.swt.nebula.widgets.compositetable.IRowFocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

/**
 * The retrofit table of an analysis parameter: one row per feature of the retrofit cost dataset,
 * labelled by its index fields, where the user picks a retrofit for the feature and sees its cost.
 * The value is the map from each retrofitted feature's GUID to the key of its retrofit; features
 * left as built are not in it.
 */
public class RetrofitTableFormField extends TabularFormField {

	private final Logger logger = Logger.getLogger(getClass());

	private RetrofitHeader header;

	private RetrofitRow row;

	/** retrofit name shown in the combo to {cost field, key} */
	private Map<String, String[]> keyMap = new HashMap<String, String[]>();

	/** key back to the retrofit name */
	private Map<String, String> reverseMap = new HashMap<String, String>();

	private String[] indexFieldNames = new String[0];

	private FeatureDataset retrofitCosts;

	private List<RetrofitRowObject> rows = new LinkedList<RetrofitRowObject>();

	private Map<String, String> resultMap = new HashMap<String, String>();

	/**
	 * Retrofit name to {cost field, key}; the names are offered in the order of the map.
	 */
	public void setKeyMap(Map<String, String[]> keyMap) {
		this.keyMap = keyMap;
		reverseMap = new HashMap<String, String>();
		for (Map.Entry<String, String[]> entry : keyMap.entrySet())
			reverseMap.put(entry.getValue()[1], entry.getKey());
		handleUpdate();
	}

	/**
	 * The fields whose values label a row, one column each.
	 */
	public void setIndexFields(String[] indexFields) {
		this.indexFieldNames = indexFields;
		handleUpdate();
	}

	public void setRetrofitCosts(FeatureDataset retrofitCosts) {
		this.retrofitCosts = retrofitCosts;
		handleUpdate();
	}

	public CompositeTable getCompositeTable() {
		return table;
	}

	@Override
	protected Composite createHeader(Composite parent, int style) {
		int columns = indexFieldNames.length + 2;
		header = new RetrofitHeader(parent, style, columns);
		int[] weights = new int[columns];
		String[] texts = new String[columns];
		for (int i = 0; i < indexFieldNames.length; i++) {
			weights[i] = 50;
			texts[i] = indexFieldNames[i];
		}
		weights[columns - 2] = 100;
		texts[columns - 2] = Messages.getString("RetrofitTableFormField.retrofit"); //$NON-NLS-1$
		weights[columns - 1] = 75;
		texts[columns - 1] = Messages.getString("RetrofitTableFormField.cost"); //$NON-NLS-1$
		header.setColumnWeights(weights);
		header.setHeaders(texts);
		header.setFeatures(rows);
		header.setTable(this);
		return header;
	}

	@Override
	protected Composite createRow(Composite parent, int style) {
		row = new RetrofitRow(parent, style, indexFieldNames.length);
		// a retrofit chosen in any row changes the value
		row.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				fireModifyListeners();
			}
		});
		return row;
	}

	@Override
	public RetrofitHeader getHeader() {
		return header;
	}

	@Override
	public RetrofitRow getRow() {
		return row;
	}

	@Override
	protected int getNumRows() {
		return rows.size();
	}

	@Override
	protected IRowFocusListener getRowFocusAdapter() {
		return null;
	}

	@Override
	protected IRowContentProvider getRowContentProvider() {
		return new IRowContentProvider() {
			public void refresh(CompositeTable parent, int index, Control child) {
				RetrofitRow retrofitRow = (RetrofitRow) child;
				retrofitRow.setKeyMap(keyMap, reverseMap);
				retrofitRow.setResultMap(resultMap);
				retrofitRow.setRow(rows.get(index));
			}
		};
	}

	@Override
	public Object getCurrentValue() {
		return resultMap;
	}

	@Override
	public void setCurrentValue(Object value) {
		if (value instanceof Map) {
			resultMap = (Map<String, String>) value;
			if (table != null)
				table.refreshAllRows();
		}
	}

	/**
	 * Builds a row for each feature of the retrofit costs once they are given; each starts as built
	 * with no cost.
	 */
	private void handleUpdate() {
		if (retrofitCosts == null)
			return;
		rows.clear();
		String[] items = keyMap.keySet().toArray(new String[keyMap.size()]);
		try {
			FeatureCollection features = retrofitCosts.getFeatures();
			FeatureIterator iterator = features.features();
			try {
				while (iterator.hasNext()) {
					Feature feature = iterator.next();
					RetrofitRowObject rowObject = new RetrofitRowObject();
					rowObject.featureList.add(feature);
					rowObject.idVal = FeatureUtils.getGUID(feature);
					rowObject.labels = new String[indexFieldNames.length];
					for (int i = 0; i < indexFieldNames.length; i++) {
						Object label = feature.getAttribute(indexFieldNames[i]);
						rowObject.labels[i] = label == null ? "" : label.toString(); //$NON-NLS-1$
					}
					rowObject.items = items;
					rowObject.selectedKey = RetrofitUtils.NON_RETROFIT;
					rows.add(rowObject);
				}
			} finally {
				features.close(iterator);
			}
		} catch (IOException e) {
			logger.error("Could not read the retrofit costs", e); //$NON-NLS-1$
		}
		if (table != null)
			table.setNumRowsInCollection(rows.size());
	}
}
