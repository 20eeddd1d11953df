/*
 * Holds the data behind one retrofit table row: its shown labels, hidden ids, the fragility keys
 * offered and the one selected, and the features grouped under the row. updateCost recomputes the
 * row cost from those features.
 */
package ncsa.maeviz.ui.wizards.retrofit.common;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.geotools.feature.Feature;

public class RetrofitRowObject {
  private final Logger logger = Logger.getLogger(this.getClass());
  public List<Feature> featureList = new LinkedList<Feature>();
  public String[] hiddenIds;
  public String[] labels;
  public String selectedKey;
  public String[] items;
  public double cost = 0;

  /**
   * Sums the Double attribute named col over every feature. For example, costs of 100 and 250 give
   * 350, but if any feature lacks the attribute, the cost resets to 0 and 0 is returned. An empty
   * feature list also gives 0.
   */
  public double updateCost(String col) {
    cost = 0;

    for (Feature f : featureList) {
      Double fCost = (Double) f.getAttribute(col);
      if (fCost != null)
        cost += fCost;
      else {
        // A missing cost makes the whole row cost zero
        cost = 0;
        return 0.0;
      }
    }

    return cost;
  }
  
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("(").append(Arrays.asList(hiddenIds));
    buf.append(", ").append(Arrays.asList(labels));
    buf.append(", ").append(selectedKey);
    buf.append(", ").append(Arrays.asList(items));
    buf.append(", ").append(cost);
    buf.append(", ").append(featureList.size() + " features");
    buf.append(")");
    
    return buf.toString();
  }

}
