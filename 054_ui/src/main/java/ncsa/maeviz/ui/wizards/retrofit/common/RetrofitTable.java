/*
 * Builds an editable table of retrofit choices from a retrofit-cost feature dataset combined with
 * a fragility mapping. There is one row per feature in individual mode, or one row per distinct
 * value of the first index field in aggregate mode. handleUpdate rebuilds rows and features
 * whenever either input changes, but only once both are set, then fires "reset". The row content
 * provider hands each RetrofitRow widget its row object together with keyMap and resultMap. The
 * toolbar menu applies one choice to all rows or to filtered rows, sums the resulting costs and
 * reports the total as a "sum" property change.
 */
package ncsa.maeviz.ui.wizards.retrofit.common;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.fields.HasAnalysisParameter;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.map.MatchFilterMap;
import ncsa.gis.ui.wizards.createfilter.feature.CreateFeatureFilterWizard;
import ncsa.gis.util.MatchUtils;
import ncsa.maeviz.ui.util.RetrofitUtils;
import ncsa.maeviz.util.FragilityMappingUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.nebula.widgets.compositetable.CompositeTable;
import org.eclipse.swt.nebula.widgets.compositetable.IRowContentProvider;
import org.eclipse.swt.nebula.widgets.compositetable.IRowFocusListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.geotools.feature.AttributeType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;

public abstract class RetrofitTable extends TabularInputField implements HasAnalysisParameter {
	protected final Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Values for mode: INDIVIDUAL keeps one row per cost feature, AGGREGATE merges features that
	 * share a first index field value into one row.
	 */
	public static final int INDIVIDUAL = 0;
	public static final int AGGREGATE = 1;
	
	protected RetrofitHeader header;
	protected RetrofitRow row;
	
	/**
	 * Every cost feature that had a fragility mapping, in dataset order unless sortFeatures
	 * reorders it; the filter wizard works over this list.
	 */
	protected List<Feature> features = new ArrayList<Feature>();
	
	protected MappingDataset fragilityMapping;
	protected FeatureDataset retrofitCost;
	
	/**
	 * Read by createMenuItems and handleUpdate, so a subclass must set it before createControl and
	 * before the datasets arrive.
	 */
	protected int mode = INDIVIDUAL;
	
	/**
	 * Parallel to labelFieldNames, one entry per id column; the length fixes the number of field
	 * combos and the size of each row's hiddenIds and labels, so it must be non-null before
	 * createControl.
	 */
	protected String[] indexFieldNames;
	protected String[] labelFieldNames; 
	
	protected List<RetrofitRowObject> rows = new LinkedList<RetrofitRowObject>();
	
	/**
	 * Passed unchanged to every row widget on refresh; nothing in this class fills it.
	 */
	protected Map<String, String> resultMap = new HashMap<String, String>();
	protected PropertyChangeSupport listeners = new PropertyChangeSupport(RetrofitTable.class);
	
	/**
	 * Both maps are built during this class's field initialization, which runs before subclass
	 * field initializers and constructor bodies, so implementations must not rely on subclass
	 * fields; keyMap maps a friendly name to an array whose first element is passed to updateCost,
	 * reverseKeyMap maps a mapping key to a friendly name.
	 */
	protected Map<String, String[]> keyMap = buildMap();
	protected Map<String, String> reverseKeyMap = buildReverseMap();
	
	/**
	 * Taken from the last non-null cost dataset; it supplies the field combo choices only if set
	 * before createControl.
	 */
	private FeatureType schema;
	
	public RetrofitTable(boolean resizable) {
		super(resizable);
	}

	public abstract String getHelpContextId();
	
	public void createControl(Composite parent) {
		createMenu(parent);
		super.createControl(parent);
		
		createFieldSelector(parent);
	}
	private void createMenu(Composite parent) {
		final ToolBar bar = new ToolBar(parent, SWT.FLAT);
		
	    final ToolItem toolItem = new ToolItem(bar, SWT.DROP_DOWN);
	    toolItem.setText(Messages.getString("RetrofitTable.select")); //$NON-NLS-1$
		
	    final Menu menu = new Menu(parent.getShell(), SWT.POP_UP);
	    createMenuItems(menu);
	    // show the menu below the tool item when its arrow is pressed
	    toolItem.addListener(SWT.Selection, new Listener() {
	    	// Only a press on the arrow opens the menu; pressing the item's text does nothing.
	    	public void handleEvent(Event e) {
	    		if (e.detail == SWT.ARROW) {
	    			Rectangle rect = toolItem.getBounds();
	    			Point pt = new Point(rect.x, rect.y + rect.height);
	    			pt = bar.toDisplay(pt);
	    			menu.setLocation(pt);
	    			menu.setVisible(true);
	    		}
	    	}
	    });
	}
	private void createMenuItems(Menu menu) {
		
		MenuItem item;
		
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(Messages.getString("RetrofitTable.setAllTo")); //$NON-NLS-1$
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setAllTo();
			}
		});
		
		// Uses mode as it stands when the control is created, so a later mode change does not add
		// or remove this item.
		if (mode == INDIVIDUAL) {
			item = new MenuItem(menu, SWT.PUSH);
			item.setText(Messages.getString("RetrofitTable.setByFilter")); //$NON-NLS-1$
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setByFilter();
				}
			});
		}
		
	}
	public RetrofitHeader getHeader() {
		return header;
	}
	public RetrofitRow getRow() {
		return row;
	}
	protected int getNumRows() {
		return rows.size();
	}
	
	protected IRowFocusListener getRowFocusAdapter() {
		return null;
	}
	
	/**
	 * Index and label fields are set together; in individual mode each row's ids and labels are
	 * simply reread, while in aggregate mode the grouping key changes, so the whole row list is
	 * rebuilt.
	 */
	public void setIndexFieldName(int i, String name) {
		indexFieldNames[i] = name;
		labelFieldNames[i] = name;
		header.setIdFeature(name);
		row.setIdField(name);
		if (mode == INDIVIDUAL) {
			updateLabel(i);
		} else {
			handleUpdate();
		}
		getCompositeTable().refreshAllRows();
	}
	/**
	 * Reads the column from each row's first feature, falling back to attribute 0 when the named
	 * attribute is null; e.g. if the field "ID" is absent, a feature whose attribute 0 is 17 gets
	 * id and label "17".
	 */
	protected void updateLabel(int index) {
		Iterator<RetrofitRowObject> itr = rows.iterator();
		while (itr.hasNext()) {
			RetrofitRowObject r = itr.next();
			Feature f = r.featureList.get(0);
			if (f == null)
				continue;

			Object o = f.getAttribute(indexFieldNames[index]);
			if (o == null)
				o = f.getAttribute(0);
			r.hiddenIds[index] = o.toString();

			r.labels[index] = o.toString();
		}		
	}
	public void setLabelFieldName(int i, String name) {
		labelFieldNames[i] = name;
	}

	/**
	 * Triggers a rebuild, which does nothing until a cost dataset has also been set.
	 */
	public void setFragilityMapping(MappingDataset fragilityMapping) {
		this.fragilityMapping = fragilityMapping;
		handleUpdate();
	}
	
	/**
	 * A null dataset is ignored and the previous one stays in use.
	 */
	public void setRetrofitCosts(FeatureDataset retrofitCost) {
		if (retrofitCost != null) {
			this.retrofitCost = retrofitCost;
			schema = retrofitCost.getSchema();
			handleUpdate();
		}
	}
	
	/**
	 * Clears and drops all shared state, so no other method may be called afterwards.
	 */
	public void dispose() {
		super.dispose();
		
		retrofitCost = null;
		fragilityMapping = null;

		features.clear();
		features = null;
		
		keyMap.clear();
		keyMap = null;
		reverseKeyMap.clear();
		reverseKeyMap = null;
		
		rows.clear();
		rows = null;
		
		header.dispose();
		header = null;
		row.dispose();
		row = null;
	}

	protected IRowContentProvider getRowContentProvider() {
		IRowContentProvider adapter = new IRowContentProvider() {
			// Called by the table for each visible row, where index is the position in rows.
			public void refresh(CompositeTable parent_, int index, Control c) {
				RetrofitRow row_ = (RetrofitRow)c;
				RetrofitRowObject rowObject = rows.get(index);
				
				row_.setKeyMap(keyMap);
				row_.setResultMap(resultMap);
				row_.setRow(rowObject);
			}
		};
		return adapter;
	}
	protected void dialogModified() {
		
	}
	/**
	 * Returns early until both inputs are present; otherwise it clears rows and features before
	 * refilling them, so the table never shows stale and new rows mixed.
	 */
	protected void handleUpdate() {
		if (retrofitCost == null || fragilityMapping == null) {
			return;
		}
		// Groups aggregate-mode rows by the string form of the first index attribute; it is local,
		// so grouping restarts on each rebuild.
		Map<String, RetrofitRowObject> idMap = new HashMap<String, RetrofitRowObject>();
		rows.clear();
		features.clear();
		
		try {
			FeatureCollection fc = retrofitCost.getFeatures();
			FeatureIterator iter = fc.features();
			try {
			while (iter.hasNext()) {
				Feature f = iter.next();

				//lookup fragility
				Map<String, String> map = FragilityMappingUtils.retrieveMappingMap(f, fragilityMapping);
				// Features without a fragility mapping get no row and are left out of features.
				if (map == null) {
					logger.debug("NULL FRAGILITY MAP FOR: " + f); //$NON-NLS-1$
					continue;
				}

				//setup the structure
				
				RetrofitRowObject rowObject;
				// handle individual mode
				if (mode == INDIVIDUAL) {
					rowObject = createRowObject(f, map);
					rows.add(rowObject);
				//handle aggregate mode
				} else {
					// Same attribute-0 fallback as createRowObject, so a feature lacking the field
					// groups by its first attribute.
					Object oid = f.getAttribute(indexFieldNames[0]);
					if (oid == null)
						oid = f.getAttribute(0);
					rowObject = idMap.get(oid.toString());
					if (rowObject != null) {
						Map<String, String> itemsMap = new HashMap<String, String>();
						for (String item : rowObject.items) {
							itemsMap.put(item, item);
						}
						
						String[] mapStrArray = lookupFriendly(map);
						for (String string : mapStrArray) {
							itemsMap.put(string, string);		
						}
						// Union of the old and new choices; e.g. items {A,B} merged with {B,C}
						// gives A, B and C once each, in hash order rather than insertion order.
						rowObject.items = itemsMap.keySet().toArray(new String[itemsMap.keySet().size()]);
					} else {
						rowObject = createRowObject(f, map);
						idMap.put(oid.toString(), rowObject);
						rows.add(rowObject);
					}
				}
				rowObject.featureList.add(f);
				features.add(f);
			}
			} finally {
				// Closes the iterator even when a lookup throws.
				fc.close(iter);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (FailedComparisonException e) {
			e.printStackTrace();
		}
		// The table may not exist yet when data arrive before createControl; createCompositeTable
		// then reads the row count itself.
		if (this.getCompositeTable() != null) {
			this.getCompositeTable().setNumRowsInCollection(rows.size());
		}
		listeners.firePropertyChange("reset", false, true);
	}
	/**
	 * Each id column falls back to attribute 0 for both id and label when either named attribute
	 * is null; the cost starts at 0 and the selection at the as-built value.
	 */
	private RetrofitRowObject createRowObject(Feature f, Map<String, String> mappingMap) {
		RetrofitRowObject obj = new RetrofitRowObject();
		
		obj.hiddenIds = new String[indexFieldNames.length];
		obj.labels = new String[indexFieldNames.length];
		
		for (int j = 0; j < indexFieldNames.length; j++) {
			Object o1 = f.getAttribute(indexFieldNames[j]);
			Object o2 = f.getAttribute(labelFieldNames[j]);
			if (o1 == null || o2 == null) {
				o1 = f.getAttribute(0);
				o2 = f.getAttribute(0);
			}
			obj.hiddenIds[j] = o1.toString();
			obj.labels[j] = o2.toString();
		}
		
		obj.items = lookupFriendly(mappingMap);
		
		obj.selectedKey = determineAsBuilt(f);
		obj.cost = 0.0;
		return obj;
	}
	protected abstract Map<String, String[]> buildMap();
	protected abstract Map<String, String> buildReverseMap();
	
	/**
	 * Keys without a reverseKeyMap entry are dropped; e.g. keys {k1, k2} with only k1 mapped to
	 * "Wrap" give ["Wrap"].
	 */
	protected String[] lookupFriendly(Map<String, String> mappingMap) {
		List<String> list = new LinkedList<String>();
		Iterator<String> itr = mappingMap.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			String friendlyName = reverseKeyMap.get(key);
			if (friendlyName != null)
				list.add(friendlyName);
			
		}
		return list.toArray(new String[list.size()]);
	}
	/**
	 * Default starting selection for every row; subclasses may derive it from the feature.
	 */
	protected String determineAsBuilt(Feature feature) {
		return RetrofitUtils.NON_RETROFIT;
	}
	/**
	 * Removing first keeps a listener from being registered twice, which PropertyChangeSupport
	 * would otherwise allow.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		listeners.removePropertyChangeListener(l);
		listeners.addPropertyChangeListener(l);
	}

	/**
	 * Reorders only features, as seen by the filter wizard; rows keep their order.
	 */
	public void sortFeatures(Comparator<Feature> c) {
		Collections.sort(features, c);
	}
	public CompositeTable getCompositeTable() {
		return this.table;
	}
	
	private Combo[] combos;
	/**
	 * The combos list the cost schema's attribute names and start at the current index field
	 * names.
	 */
	private void createFieldSelector(Composite parent) {
		
		Composite panel = EclipseUtils.createFormishContainer(
				parent, indexFieldNames.length*2+1, false, SWT.BORDER, 100, 2);

		String[] attributeNames = null;
		if (schema != null) {
			AttributeType[] types = schema.getAttributeTypes();
			 attributeNames = new String[types.length];
			for (int i = 0; i < types.length; i++) {
				attributeNames[i] = types[i].getName();
			}
		}
		Combo c;
		combos = new Combo[indexFieldNames.length];
		for (int i = 0; i < indexFieldNames.length; i++) {
			c = EclipseUtils.createCombo(panel, 
					Messages.getString("RetrofitTable.field") + (i + 1), null, 1); //$NON-NLS-1$
			if (attributeNames != null) {
				c.setItems(attributeNames);
			}
			c.setText(indexFieldNames[i]);			
			// The listener is added after setText, so the initial text does not trigger
			// setIndexFieldName.
			c.addModifyListener(new MyModifyListener(i,c));
			
			combos[i] = c;
			
		}
		
	}
	protected void reset() {
	}
	private class MyModifyListener implements ModifyListener {
		private final int index;
		private final Combo combo;
		public MyModifyListener(int index, Combo combo) {
			this.index = index;
			this.combo = combo;
		}
		/**
		 * Fires on every text change, including typing, so each keystroke reapplies the field name
		 * and refreshes the table.
		 */
		public void modifyText(ModifyEvent e) {
			String itemlabel = combo.getText();
			setIndexFieldName(index, itemlabel);
		}
	}
	/**
	 * A row is collected once for each of its features that match the filter, and features whose
	 * comparison fails are skipped.
	 */
	protected void setByFilter() {
		CreateFeatureFilterWizard wizard = new CreateFeatureFilterWizard(features);
		WizardDialog dialog = new WizardDialog(getCompositeTable().getShell(), wizard);
		if (dialog.open() == WizardDialog.CANCEL) {
			return;
		}
		MatchFilterMap filterMap = wizard.getMatchFilterMap();
		List<RetrofitRowObject> workingRows = new LinkedList<RetrofitRowObject>();
		
		Iterator<RetrofitRowObject> iter = rows.iterator();
		while (iter.hasNext()) {
			RetrofitRowObject obj = iter.next();
			List<Feature> fl = obj.featureList;
			
			if (fl.isEmpty())
				continue;
			
			Iterator<Feature> iter2 = fl.iterator();
			while (iter2.hasNext()) {
				try {
					Feature feature = iter2.next();
					if (MatchUtils.matches(feature, filterMap)) {
						workingRows.add(obj);
					}
				} catch (FailedComparisonException e) {
				}
			}

		}
		
		// The choices are the union of every row's items, not only those of matching rows.
		Map<String, String> map = new HashMap<String, String>();
		Iterator<RetrofitRowObject> iter2 = rows.iterator();
		while (iter2.hasNext()) {
			RetrofitRowObject obj = iter2.next();
			String[] items = obj.items;
			for (String item : items) {
				map.put(item, item);
			}
		}

		String[] items = map.keySet().toArray(new String[map.keySet().size()]);
		
		// With no choices the dialog is not shown.
		if (items.length == 0) {
			return;
		}
		SelectDialog dialog2 = new SelectDialog(
				getCompositeTable().getShell(), 
				Messages.getString("RetrofitTable.selectAValue"),//$NON-NLS-1$
				Messages.getString("RetrofitTable.set") + workingRows.size() + Messages.getString("RetrofitTable.structuresTo"), //$NON-NLS-1$ //$NON-NLS-2$
				items[0], 
				items, null);
		
		if (dialog2.open() == SelectDialog.CANCEL) {
			return;
		}
		String value = dialog2.getValue();
	

		double oldsum = 0.0;
		
		iter = workingRows.iterator();
		while (iter.hasNext()) {
			RetrofitRowObject obj = iter.next();
			// Only rows that offer the chosen value are changed; the cost comes from the first
			// element of the value's keyMap entry, and the returned amounts are summed.
			if (Arrays.asList(obj.items).contains(value)) {
				obj.selectedKey = value;
				oldsum += obj.updateCost(this.keyMap.get(value)[0]);		
			}
		}
		getCompositeTable().refreshAllRows();
		// PropertyChangeSupport does not fire when old and new are equal, so a total of 0.0
		// produces no "sum" event.
		listeners.firePropertyChange("sum", (double) 0, oldsum);
	}
	/**
	 * Same flow as setByFilter, but applied to every row without a filter step.
	 */
	protected void setAllTo() {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<RetrofitRowObject> iter2 = rows.iterator();
		while (iter2.hasNext()) {
			RetrofitRowObject obj = iter2.next();
			String[] items = obj.items;
			for (String item : items) {
				map.put(item, item);
			}
		}

		String[] items = map.keySet().toArray(new String[map.keySet().size()]);
		
		if (items.length == 0) {
			return;
		}
		SelectDialog dialog2 = new SelectDialog(
				getCompositeTable().getShell(), 
				Messages.getString("RetrofitTable.selectAValue"),//$NON-NLS-1$
				Messages.getString("RetrofitTable.select"),
				items[0], 
				items, null);
		
		if (dialog2.open() == SelectDialog.CANCEL) {
			return;
		}
		String value = dialog2.getValue();
	

		double oldsum = 0.0;
		
		Iterator<RetrofitRowObject> iter = rows.iterator();
		while (iter.hasNext()) {
			RetrofitRowObject obj = iter.next();
			if (Arrays.asList(obj.items).contains(value)) {
				obj.selectedKey = value;
				oldsum += obj.updateCost(this.keyMap.get(value)[0]);		
			}
		}
		getCompositeTable().refreshAllRows();
		listeners.firePropertyChange("sum", (double) 0, oldsum);
		
	}
	
}
