/*
 * Defines the bridge form of the retrofit table: rows keyed by the id, class and FOR_SORT fields,
 * a five-column header, and two matching maps between retrofit type names and the labels of their
 * fragility ID codes. Row property changes are passed on to the table's own listeners. The table's
 * result map is given out as a string-map analysis parameter named bridgefragilitykeymap.
 */
package ncsa.maeviz.ui.wizards.bridgeretrofit;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.StringMapParameter;
import ncsa.maeviz.ui.util.RetrofitUtils;
import ncsa.maeviz.ui.wizards.retrofit.common.RetrofitHeader;
import ncsa.maeviz.ui.wizards.retrofit.common.RetrofitRow;
import ncsa.maeviz.ui.wizards.retrofit.common.RetrofitTable;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;

public class BridgeRetrofitTable extends RetrofitTable {
  private final Logger logger = Logger.getLogger(this.getClass());
  private static final String HELP_CONTEXT_ID = "ncsa.maeviz.ui.bridge_damage_all_table";
  public BridgeRetrofitTable(boolean selectable) {
    super(selectable);
    // The number of index fields, three, also sets how many fields each row built in createRow
    // gets.
    indexFieldNames = new String[]{"id", "class", "FOR_SORT"};
    labelFieldNames = new String[]{"id", "class", "FOR_SORT"};
  }
  public String getHelpContextId(){
  	return HELP_CONTEXT_ID;
  }
  public AnalysisParameter getAnalysisParameter() {
    StringMapParameter parameter = new StringMapParameter();
    parameter.setName("bridgefragilitykeymap");
    // Wraps the inherited resultMap under the fixed parameter name bridgefragilitykeymap.
    parameter.setActualValue(resultMap); 
    return parameter;
  }
  protected Composite createHeader(Composite composite, int style) {
    // The column count of 5 matches the five weights and five header labels set below, so the
    // three arrays must change together.
    header = new RetrofitHeader( composite, style, 5 );
    header.setFeatures(rows);
    header.setColumnWeights(new int[]{75, 75, 75, 75, 75});
    header.setIdFeature("id");
    header.setHeaders(new String[]{"Field 1", "Field 2", "Field 3", "Key", "Cost"});
    header.setTable(this);
    return header;
  }
  protected Composite createRow(Composite composite, int style) {
    row = new RetrofitRow(composite, style, indexFieldNames.length);
    row.setIdField("id");
    // Fires each row event again through the table's listeners, so code watching the table sees
    // row edits without registering on every row.
    row.addPropertyChangeListener( new PropertyChangeListener() {

      public void propertyChange(PropertyChangeEvent event) {
        listeners.firePropertyChange(event);
      }      
    });
    return row;
  }  
  protected Map<String, String[]> buildMap() {
    Map<String, String[]> map = new HashMap<String, String[]>();
    // Each entry maps a retrofit type name to a two-element array holding its short code and the
    // label of its fragility ID code. For example, "Steel Jacket" maps to {"SJ", "Steel Jacket
    // Retrofit Fragility ID Code"}, and the non-retrofit entry has an empty code.
    map.put(RetrofitUtils.NON_RETROFIT, new String[]{"", "Non-Retrofit Fragility ID Code"});
    map.put("Elastomeric Bearing", new String[]{"EB", "Elastomeric Bearing Retrofit Fragility ID Code"});
    map.put("Restrainer Cables", new String[]{"RC", "Restrainer Cables Retrofit Fragility ID Code"});
    map.put("Steel Jacket", new String[]{"SJ", "Steel Jacket Retrofit Fragility ID Code"});
    map.put("Seat Extender",  new String[]{"SE", "Seat Extender Retrofit Fragility ID Code"});
    map.put("Shear Key", new String[]{"SK", "Shear Key Retrofit Fragility ID Code"});
    return map;
  }
  protected Map<String, String> buildReverseMap() {
    Map<String, String> map = new HashMap<String, String>();
    // Inverse of buildMap, keyed by the label in the second array slot, so a label read back turns
    // into its type name; any entry added to one map needs its partner here.
    map.put("Non-Retrofit Fragility ID Code", RetrofitUtils.NON_RETROFIT);
    map.put("Elastomeric Bearing Retrofit Fragility ID Code", "Elastomeric Bearing");
    map.put("Restrainer Cables Retrofit Fragility ID Code", "Restrainer Cables");
    map.put("Steel Jacket Retrofit Fragility ID Code", "Steel Jacket");
    map.put("Seat Extender Retrofit Fragility ID Code", "Seat Extender"); 
    map.put("Shear Key Retrofit Fragility ID Code", "Shear Key"); 
    return map;
  }    
}
