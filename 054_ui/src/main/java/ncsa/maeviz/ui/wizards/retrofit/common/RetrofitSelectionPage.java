/*
 * Wizard page that hosts the retrofit table with a running cost total shown beneath it. It
 * registers one listener on the table at construction time, and that listener keeps sum up to date
 * from "cost", "reset" and "sum" events and rewrites the total label. createControl builds the
 * base page first and then the total label, which needs the base page's container. Fragility
 * mappings and retrofit costs are forwarded straight to the table.
 */
package ncsa.maeviz.ui.wizards.retrofit.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.types.Scenario;
import ncsa.maeviz.ui.util.RetrofitUtils;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class RetrofitSelectionPage extends NewBaseParametersPage {
  private static final Logger logger = Logger.getLogger(RetrofitSelectionPage.class);

  private RetrofitTable retrofitTable;
  /**
   * A "cost" event moves the total by the difference. For example, a sum of 500 with a row going
   * from 100 to 250 becomes 650.
   */
  private double sum = 0.0;
  private Label total;
  
  private PropertyChangeListener listener = new MyPropertyChangeListener();

  public RetrofitSelectionPage(AbstractUIPlugin plugin, Scenario scen, RetrofitTable retTab) {
    super(plugin, scen);
    retrofitTable = retTab;
    
    retrofitTable.addPropertyChangeListener(listener);
  }
  
  public RetrofitSelectionPage(AbstractUIPlugin plugin, String title, Scenario scen, RetrofitTable retTab) {
    super(plugin, title, scen);
    retrofitTable = retTab;
    
    retrofitTable.addPropertyChangeListener(listener);
  }
  
  public String getHelpContextId() {
    return retrofitTable.getHelpContextId();
  }
  
  public void createControl(Composite parent) {
    super.createControl(parent);
    // container is filled in by super.createControl, so the bottom label can only be added after
    // that call.
    createBottom(container);
  }

  public void setFragilityMapping(MappingDataset ds) {
    retrofitTable.setFragilityMapping(ds);
  }

  public void setRetrofitCosts(FeatureDataset ds) {
    retrofitTable.setRetrofitCosts(ds);
  }
  
  @Override
  protected void createFields() {
    // The table joins the base page's input group under the field key "FOO".
    inputGroup.addInputField("FOO", retrofitTable);
  }

  @Override
  protected void init() {
    setDescription("Select a fragility key for each row.");
    setTitle("Fragility Key Selection");
  }
  
  /**
   * The base page is disposed first, then the table. Resetting sum to 0 keeps an old total from
   * carrying into later "cost" deltas.
   */
  public void dispose() {
    logger.debug("CALLED DISPOSE");
    
    super.dispose();
    
    retrofitTable.dispose();
    retrofitTable = null;
    total = null;
    sum = 0.0;
  }

  private void createBottom(Composite parent) {

    Composite c = EclipseUtils.createFormishContainer(parent, false);

    // "$----.00" is placeholder text that stays until the first handled event updates the label.
    total = EclipseUtils.createFillingLabel(c, "$----.00", SWT.RIGHT, 2);
  }
  
  private class MyPropertyChangeListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent event) {
      if (event.getPropertyName().equals("cost")) {
        Double oldValue = (Double) event.getOldValue();
        Double newValue = (Double) event.getNewValue();
        
        // Removing the old value before adding the new one swaps this row's previous contribution
        // for its current one.
        sum -= oldValue;
        sum += newValue;
      } else if (event.getPropertyName().equals("reset")) {
        logger.debug("Resetting...");
        sum = .0;
      } else if (event.getPropertyName().equals("sum")) {
        logger.debug("Forcing...");
        // A "sum" event overwrites the total with the event's new value instead of adjusting it.
        sum = (Double) event.getNewValue();
      } else {
        // Any other property name returns early and leaves the label untouched.
        return;
      }

      RetrofitUtils.updateValueLabel(total, sum);
    }
  }
}
