package ncsa.maeviz.ui.wizards.retrofit.common;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
 * One table row: a set of labels, a fragility-key combo and a cost label. numLabels, idField and
 * the change listeners are static and shared by all rows.
 */
public class RetrofitRow extends AbstractSelectableRow {
  protected final Logger logger = Logger.getLogger(getClass());
  protected Label[]           labels;
  protected Combo             key;
  protected Label             cost;

  protected Feature           feature;
  
  protected Map<String, String[]> keyMap;
  protected Map<String, String[]> retrofitMap;
  protected Map<String, String> featureMap;
  protected Map<String, String> resultMap;
  
  protected static String idField = "id";
  protected static PropertyChangeSupport listeners = new PropertyChangeSupport(RetrofitRow.class);
  /** The listeners added through this row, which its dispose removes. */
  private List<PropertyChangeListener> ownListeners = new ArrayList<PropertyChangeListener>();
  
  
  private RetrofitRowObject rowObject;
  private static int numLabels;
  
  public RetrofitRow(Composite parent, int style, int numLabels) {
    super(parent, style);
    
    // Because numLabels is static, this sets the label count for every later row. The two-argument
    // constructor reuses the last value, or 0 if it was never set.
    RetrofitRow.numLabels = numLabels;
    
    init(parent);
  }
  
  public RetrofitRow(Composite parent, int style) {
    super(parent, style);
    
    init(parent);
  }
  
  private void init(final Composite parent) {
    setLayout(new ResizableGridRowLayout());
    
    // Create the labels that will store our data
    labels = new Label[numLabels];
    for (int i = 0; i < numLabels; i++) {
      labels[i] = new Label(this, SWT.LEFT);
      labels[i].setBackground(parent.getBackground());
    }

    // Create criteria combo for the feature ("fragility rating" in the UI)
    key = new Combo(this, SWT.NONE);
    // Set before the listener is attached, so this text does not run the cost update while
    // rowObject and keyMap are still null.
    key.setText(RetrofitUtils.NON_RETROFIT);
    
    // Add a listener for the combo box, to update the cost label when fragility key
    // is selected
    key.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent event) {
        // An empty or partly typed text names no keyMap key, so it is ignored and the row is left
        // unchanged.
        if (key.getText().equals("") || !keyMap.containsKey(key.getText()))
          return;

        rowObject.selectedKey = key.getText();

        // Update cost
        double oldValue = rowObject.cost;
        // The combo text is a keyMap key here. Element 0 names the cost attribute and element 1 is
        // the fragility id stored in resultMap.
        double newValue = rowObject.updateCost(keyMap.get(key.getText())[0]);

        // Update global cost
        listeners.firePropertyChange("cost",
                                     Double.valueOf(oldValue),
                                     Double.valueOf(newValue));
        
        for (Feature f: rowObject.featureList) {
          String featureId = (String)f.getAttribute("FeatureId");
                    
          if (!key.getText().equals(RetrofitUtils.NON_RETROFIT)) {
            // Maps the feature's "FeatureId" to the fragility id of the selected key.
            // The result map is shared by all rows.
            resultMap.put(featureId, keyMap.get(key.getText())[1]);
          } else {
            // Choosing the non-retrofit key takes the row's features out of the shared result.
            resultMap.remove(featureId);
          }
        }

        // Update this row's cost label
        RetrofitUtils.updateValueLabel(cost, rowObject.cost);
      }
    });

    cost = new Label(this, SWT.RIGHT);
    cost.setBackground(parent.getBackground());
  }

  public void setRow(RetrofitRowObject ro) {
    // Assigned first because setting the combo text below fires the modify listener, which reads
    // rowObject.
    rowObject = ro;
    
    for (int i = 0; i < numLabels; i++) {
      labels[i].setText(ro.labels[i]);
    }
    
    key.setItems(ro.items);
    key.setText(ro.selectedKey);

    RetrofitUtils.updateValueLabel(cost, ro.cost);
  }
  
  @Override
  public void dispose() {
    // Only this row's listeners leave the shared support; the other rows' stay.
    for (PropertyChangeListener l : ownListeners) {
      listeners.removePropertyChangeListener(l);
    }
    super.dispose();
  }

  public void setIdField(String idField) {
    RetrofitRow.idField = idField;
  }
  
  public void setKeyMap(Map<String, String[]> keyMap) {
    this.keyMap = keyMap;
  }

  public void setFeatureMap(Map<String, String> featureMap) {
    this.featureMap = featureMap;
  }

  public void setRetrofitMap(Map<String, String[]> retrofitMap) {
    this.retrofitMap = retrofitMap;
  }

  public void setResultMap(Map<String, String> resultMap) {
    this.resultMap = resultMap;
  }
  
  public void addPropertyChangeListener(PropertyChangeListener pcl) {
    // PropertyChangeSupport keeps duplicates, so removing first makes sure a listener is
    // registered only once.
    listeners.removePropertyChangeListener(pcl);    
    listeners.addPropertyChangeListener(pcl);
    ownListeners.add(pcl);
  }
}
