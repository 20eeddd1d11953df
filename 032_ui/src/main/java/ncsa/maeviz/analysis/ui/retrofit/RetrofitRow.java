package ncsa.maeviz.analysis.ui.retrofit;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.gis.util.FeatureUtils;
import ncsa.maeviz.ui.util.RetrofitUtils;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.nebula.widgets.compositetable.AbstractSelectableRow;
import org.eclipse.swt.nebula.widgets.compositetable.ResizableGridRowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.geotools.feature.Feature;

/**
 * One table row: a label per column, a combo of retrofit alternatives and a cost label.
 */
public class RetrofitRow extends AbstractSelectableRow  {
	
	protected final Logger logger = Logger.getLogger(this.getClass());

	// Each label is a value within a row. Each row has n labels, n corresponding to the number of columns.
	protected Label[] labels;

	protected Combo retrofitCombo;
	protected Label cost;
	
	protected Feature feature;
	protected Map<String, String[]> keyMap;
	protected Map<String, String> reverseMap;
	protected Map<String, String> resultMap;
	
	/**
	 * This support is static, so a listener added through any row receives cost changes from every
	 * row.
	 */
	protected static PropertyChangeSupport listeners = new PropertyChangeSupport(RetrofitRow.class);	

	/** The listeners added through this row, which its dispose removes. */
	private List<PropertyChangeListener> ownListeners = new ArrayList<PropertyChangeListener>();

	private RetrofitRowObject rowObject;
	
	private boolean useStoredMap = false;
	private Map<String, String> storeMap;
	
	/**
	 * numLabels is static. The three-argument constructor sets it for all rows built afterwards,
	 * and the two-argument constructor reuses the last value.
	 */
	private static int numLabels;

	
	public RetrofitRow(Composite parent, int style, int numLabels) {
		
		super(parent, style);  
		
		this.numLabels = numLabels;
		
		init(parent);

	}

	public RetrofitRow(Composite parent, int style) {
		
		super(parent, style);  
		
		init(parent);

	}
	
	private void init(Composite parent) {
		setLayout(new ResizableGridRowLayout());
		
		// Create labels based on number of columns.
		labels = new Label[numLabels];
		for (int x=0; x<numLabels; x++) {
			labels[x] = new Label(this, SWT.LEFT);
			labels[x].setBackground(parent.getBackground());
		}
		
		//***************************************************************************
		// Retrofit Combo
		//***************************************************************************
		retrofitCombo = new Combo(this, SWT.NONE);
		retrofitCombo.setText(RetrofitUtils.NON_RETROFIT);
		retrofitCombo.addModifyListener(new ModifyListener() {

			/**
			 * Keep the new selection in the features.
			 */
			public void modifyText(ModifyEvent e) {

				
				// Ignore a combo text that names no alternative, such as an empty or partly typed one.
				String text = retrofitCombo.getText();
				// Such a text has no entry in keyMap, so it is skipped.
				if (text.equals("") || !keyMap.containsKey(text)) return;

				rowObject.selectedKey = retrofitCombo.getText();
				
				// The old cost is captured before updateCost overwrites it.
				double oldCost = rowObject.cost;
				
				// *********************************************************************
				// Retrieve the new cost based on the selected strategy specified
				// within the comboBox.
				// *********************************************************************
				double newCost = rowObject.updateCost(keyMap.get(retrofitCombo.getText())[0]);
								
				// Every feature of the row gets the same alternative. Index 0 of the keyMap entry
				// is the cost attribute and index 1 is the value stored per feature GUID.
				for (Feature f : rowObject.featureList) { 

					String id = FeatureUtils.getGUID(f);
					
					// Remove the piece if it is now set to NONE. 
					if (!retrofitCombo.getText().equals(RetrofitUtils.NON_RETROFIT)) {
						// If non-default, then put into the result map.
						resultMap.put(id,  keyMap.get(retrofitCombo.getText())[1]);
	
					} else {
						resultMap.remove(id);
					}
					
				}
				
				// Fired after resultMap is updated. PropertyChangeSupport sends nothing when the
				// old and new cost are equal.
				listeners.firePropertyChange("cost", oldCost, newCost);
				
				// *********************************************************************
				// Update the cost label with new cost information.
				// *********************************************************************				
				RetrofitUtils.updateValueLabel(cost, rowObject.cost);
			}

		});

		//***************************************************************************
		// Cost Label
		//***************************************************************************
		cost = new Label(this, SWT.RIGHT);
		cost.setBackground(parent.getBackground());
	}
	
	/**
	 * Set the row object into the row and render.
	 */
	public void setRow(RetrofitRowObject obj) {
		
		// Must be set before the combo is edited, because the modify listener reads rowObject.
		this.rowObject = obj;
		

		// obj.labels needs at least numLabels entries.
		for (int x=0; x<numLabels; x++) {
			labels[x].setText(obj.labels[x]);
		}

		// A result map given before any row object existed is refilled from its snapshot if it has
		// been emptied since.
		if (useStoredMap && resultMap.size() == 0) {
			resultMap.putAll(storeMap);
			useStoredMap = false;
		}
		 

		// Set the last items to the driving combo.
		retrofitCombo.setItems(obj.items);

			
		// Show a stored alternative if any feature of the row has one.
		boolean textSet = false;

		// When several features have a stored alternative, the last match is shown.
		for (Feature f : obj.featureList) {
			
			String id = FeatureUtils.getGUID(f);
			
			// ****************************************************
			// We need to locate the displayed alternative, whether
			// Built In or Custom.
			// **************************************************** 
			String value = resultMap.get(id);
			String result = reverseMap.get(value);
			
			// This will be set if there is a match between id and selected alternative.
			if (result != null) {
				retrofitCombo.setText(result);
				textSet = true;
			}
		}
		
		// Default the text to the selected key if the text was not yet set. 
		if (textSet == false) {
			retrofitCombo.setText(obj.selectedKey);
		}
	
		// *********************************************************************
		// Update the cost label with new cost information.
		// *********************************************************************				
		RetrofitUtils.updateValueLabel(cost, rowObject.cost);
	}

	public void dispose() {
		// Only this row's listeners leave the shared support; the other rows' stay.
		for (PropertyChangeListener pcl : ownListeners) {
			listeners.removePropertyChangeListener(pcl);
		}
		super.dispose();
	}
	

	
	/**
	 * keyMap maps combo text to {cost attribute, stored value}. reverseMap maps a stored value
	 * back to its combo text.
	 */
	public void setKeyMap(Map<String, String[]> keyMap, Map<String, String> reverseMap) {
		this.reverseMap = reverseMap;
		this.keyMap = keyMap;
	}
	
	/**
	 * A non-empty map arriving before a row object is snapshotted and flagged for restoring. Once
	 * a row object exists, an empty map is refilled from that snapshot a single time.
	 */
	public void setResultMap(Map<String, String> resultMap) {
	
		// Before a row object is set, keep a copy of the incoming map to restore later.
		if (resultMap.size() > 0 && this.rowObject == null) {
			this.resultMap = resultMap;
			
			storeMap = new HashMap<String,String>();
			storeMap.putAll(resultMap);
			useStoredMap = true;
			return;
		}

		if (rowObject != null) {
			
			if (useStoredMap && resultMap.size() == 0) {
				resultMap.putAll(storeMap);
				useStoredMap = false;
			} else {
				this.resultMap = resultMap;
			}
			
			// The combo shows the matched alternative or NON_RETROFIT. The last feature in the
			// list decides.
			for (Feature f : rowObject.featureList) {
				
				String id = FeatureUtils.getGUID(f);
				
				// ****************************************************
				// We need to locate the displayed alternative, whether
				// Built In or Custom.
				// **************************************************** 
				String value = resultMap.get(id);
				String result = reverseMap.get(value);
				if (result != null) {
					retrofitCombo.setText(result);
				} else {
					retrofitCombo.setText(RetrofitUtils.NON_RETROFIT);
				}
			}

		}
		
		if (!useStoredMap) {
			this.resultMap = resultMap;
		}
		
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Removing the listener first keeps it from being registered twice.
		listeners.removePropertyChangeListener(listener);
		listeners.addPropertyChangeListener(listener);
		ownListeners.add(listener);
    }

}
