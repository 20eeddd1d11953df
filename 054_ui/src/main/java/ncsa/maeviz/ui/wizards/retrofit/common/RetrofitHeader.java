/*
 * Supplies the sortable header for the retrofit composite table. All of its state is static, so
 * every header instance shares one row list, table, header texts, column weights and column count.
 * setFeatures and setTable must be called before a column is sorted, because sortOnColumn reorders
 * that shared row list in place and then redraws every row of the shared table. The two
 * comparators order rows by a column's label text or features by a named attribute, and SWT.UP
 * reverses either order.
 */
package ncsa.maeviz.ui.wizards.retrofit.common;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections.comparators.ComparableComparator;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.nebula.widgets.compositetable.AbstractNativeHeader;
import org.eclipse.swt.widgets.Composite;
import org.geotools.feature.Feature;

public class RetrofitHeader extends AbstractNativeHeader {
  private static final Logger logger = Logger.getLogger(RetrofitHeader.class);
  
  private static RetrofitTable table;
  private static List<RetrofitRowObject> rows;
  
  /**
   * These defaults, one column of weight 100 titled "Temp", are what the two-argument constructor
   * applies unless a setter or the column-count constructor has already replaced them.
   */
  private static int[] weights = {100};
  private static String[] headers = {"Temp"};
  private static String idFeature;
  private static int numColumns;

  public RetrofitHeader(Composite parent, int style, int numColumns) {
    super(parent, style);
    
    // This replaces the shared arrays with numColumns entries of weight 50 and text "Temp",
    // discarding anything stored earlier through setHeaders or setColumnWeights.
    RetrofitHeader.numColumns = numColumns;
    
    weights = new int[numColumns];
    headers = new String[numColumns];
    
    for (int c=0; c<numColumns; c++) {
      weights[c] = 50;
      headers[c] = "Temp";
    }
    
    setWeights(weights);
    setColumnText(headers);
  }
  
  public RetrofitHeader(Composite parent, int style) {
    super(parent, style);
    
    // Applies whatever the static arrays hold at this moment, so setter calls made before this
    // header was constructed take effect here.
    setWeights(weights);
    setColumnText(headers);
  }

  protected boolean sortOnColumn(int column, int direction) {
    RowObjectComparator c = new RowObjectComparator(column, direction);
    // Sorting the shared list in place is what changes the display order; the refresh then redraws
    // the rows from that list.
    Collections.sort(rows,c);
    
    table.getCompositeTable().refreshAllRows();
    return true;
  }

  /**
   * Only stores the array; it takes effect when a constructor next passes it to setColumnText.
   */
  public void setHeaders(String[] h) {
    headers = h;
  }
  
  public void setIdFeature(String s) {
    idFeature = s;
  }
  
  public void setColumnWeights(int[] w) {
    weights = w;
  }
  
  public void setFeatures(List<RetrofitRowObject> l) {
    rows = l;
  }
  
  public void setTable(RetrofitTable rfTable) {
    table = rfTable;
  }
  
  public static final class RowObjectComparator implements Comparator<RetrofitRowObject> {
    private String fieldName;
    private final int column;
    private Comparator comparableComparator = new ComparableComparator();
    private int sortDirection = 1;
    
    RowObjectComparator(int column, int direction) {
      this.column = column;
      
      // Only SWT.UP reverses the order. Every other value sorts in natural order.
      if (direction == SWT.UP) {
        logger.debug("Sorting up");
        sortDirection = -1;
      } else {
        sortDirection = 1;
        logger.debug("Sorting down");
      }
    }
    
    public int compare(RetrofitRowObject lhs, RetrofitRowObject rhs) {
      // Labels compare as strings, so "10" sorts before "9"; for "B" against "A" the comparison is
      // positive, and the -1 set for SWT.UP makes it negative, putting "B" first.
      String e1 = lhs.labels[column];
      String e2 = rhs.labels[column];
      
      int c = comparableComparator.compare(e1,e2);
      return sortDirection * c;
    }
  }  
  
  public static final class FeatureComparator implements Comparator<Feature> {
    private String fieldName;
    private Comparator comparableComparator = new ComparableComparator();
    private int sortDirection = 1;
    
    FeatureComparator(String fname, int direction) {
      this.fieldName = fname;
      
      // As in RowObjectComparator, only SWT.UP gives a descending order.
      if (direction == SWT.UP) {
        logger.debug("Sorting up");
        sortDirection = -1;
      } else {
        sortDirection = 1;
        logger.debug("Sorting down");
      }
    }
    
    public int compare(Feature lhs, Feature rhs) {
      // The values of the named attribute are compared through their own compareTo, so both
      // features must carry mutually comparable values for that field.
      Comparable<?> e1 = (Comparable) lhs.getAttribute(fieldName);
      Comparable<?> e2 = (Comparable) rhs.getAttribute(fieldName);
      
      int c = comparableComparator.compare(e1,e2);
      return sortDirection * c;
    }
  }  
}
