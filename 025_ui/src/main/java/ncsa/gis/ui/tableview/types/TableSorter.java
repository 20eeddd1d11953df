/*
 * Orders KTable rows by cell value, treating cells as numbers after stripping commas and dollar
 * signs, so "$1,200" sorts after "950". If either cell fails to parse, the stripped strings are
 * compared as text instead.
 */
package ncsa.gis.ui.tableview.types;

import de.kupzog.ktable.KTableSortComparator;
import de.kupzog.ktable.KTableSortedModel;

/**
 * Used to sort table data which is passed as a KTableSortedModel. 
 */
public class TableSorter  extends KTableSortComparator {


    public TableSorter(KTableSortedModel model, int start, int end) {
        super(model, start, end);
    }  

 
        
        public int doCompare(Object o1, Object o2, int col, int dir) {
            String us1 = o1.toString().replaceAll(",", "").replaceAll("\\$", "");            
            String us2 = o2.toString().replaceAll(",", "").replaceAll("\\$", "");
            
            double d1;
            double d2;

            try {
            	
            	d1 = Double.parseDouble(us1);
            	d2 = Double.parseDouble(us2);
            	
            	if (d1 < d2) {
            		return -1;
                } else if  (d1 > d2) {    
                	return 1;
                } else {    
                	return 0;
                }
            } catch (NumberFormatException e) {    
            	// Text order is character by character, so "10a" sorts before "9a".
            	return us1.compareTo(us2);
            }
        }
}
