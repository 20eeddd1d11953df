/*
 * Supplies the column header for a table of retrofit rows: it sizes and labels the columns and,
 * when a column is sorted, reorders the row list and has the table redraw. Every field is static,
 * so all instances share one row list, one table and one set of weights and headers. setFeatures
 * and setTable must be called before the first sort. Each comparator turns the SWT direction into
 * a sign that multiplies the ComparableComparator result.
 */
package ncsa.maeviz.analysis.ui.retrofit;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ncsa.maeviz.analysis.ui.fields.RetrofitTableFormField;

import org.apache.commons.collections.comparators.ComparableComparator;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.nebula.widgets.compositetable.AbstractNativeHeader;
import org.eclipse.swt.widgets.Composite;
import org.geotools.feature.Feature;

public class CopyOfRetrofitHeader extends AbstractNativeHeader {

	private static final Logger logger = Logger.getLogger(CopyOfRetrofitHeader.class);

	private static RetrofitTableFormField table; 
	
	private static List<RetrofitRowObject> rows;
	
	/**
	 * Defaults that the two-argument constructor uses until a column-count constructor or a setter
	 * replaces them.
	 */
	private static int[] weights={100};
	private static String[] headers={"Temp"};
	
	private static String idFeature;
	
	private static int numColumns;
	
	public CopyOfRetrofitHeader(Composite parent, int style, int numColumns) {

		super(parent, style);
		
		this.numColumns = numColumns;

		// These replace the shared arrays, so a later two-argument constructor reuses them; for
		// numColumns 3 the weights become {50, 50, 50} and the headers become three "Temp"
		// entries.
		CopyOfRetrofitHeader.weights = new int[numColumns];
		CopyOfRetrofitHeader.headers = new String[numColumns];
		
		for (int x=0; x<numColumns; x++) {
			weights[x] = 50;
			headers[x] = "Temp";
		}
		
		setWeights(weights);
		setColumnText(headers);
	}
	
	public CopyOfRetrofitHeader(Composite parent, int style) {

		super(parent, style);
		
		// Reads the shared arrays as they are now, so setHeaders and setColumnWeights only affect
		// headers built after those calls.
		setWeights(weights);
		setColumnText(headers);
	}
	
	@Override
	protected boolean sortOnColumn(int column, int direction) {
		
		RowObjectComparator fc = new RowObjectComparator(column, direction);
		// Sorts the shared list in place, then the refresh redraws the rows in the new order.
		Collections.sort(rows, fc);
		table.getCompositeTable().refreshAllRows();
		return true;
	}
	
	public void setHeaders(String[] headers) {
		CopyOfRetrofitHeader.headers = headers;
	}
	
	public void setIdFeature(String id) {
		idFeature = id;
	}
	
	public void setColumnWeights(int[] weighting) {
		CopyOfRetrofitHeader.weights = weighting;
	}

	public void setFeatures(List<RetrofitRowObject> features) {
		CopyOfRetrofitHeader.rows = features;
	}

	public void setTable(RetrofitTableFormField table) {
		CopyOfRetrofitHeader.table = table;
	}		
	
	public static final class FeatureComparator implements Comparator<Feature> {
		
		@SuppressWarnings("unchecked")
		private String fieldName; 
		@SuppressWarnings("unchecked")
		private Comparator comparableComparator = new ComparableComparator();
		private int sortDirection = 1;
		
		@SuppressWarnings("unchecked")
		FeatureComparator(String fieldName, int direction) {
			this.fieldName = fieldName;
			
            // Only SWT.UP reverses the order; any other direction value sorts ascending.
            if (direction == SWT.UP) {
                logger.debug("Sorting up");
                sortDirection = -1;
            } else {
            	sortDirection = 1;
            	logger.debug("Sorting down");
            }

		}
	
		@SuppressWarnings("unchecked")
		public int compare(Feature item1, Feature item2 ) {
			
			// If an attribute value is not Comparable, this cast throws a ClassCastException.
			Comparable val1 = (Comparable) item1.getAttribute(fieldName);
			Comparable val2 = (Comparable) item2.getAttribute(fieldName);
			
			return sortDirection * comparableComparator.compare(val1, val2);
		}

	}
	
    public static final class RowObjectComparator implements Comparator<RetrofitRowObject> {
		
		private String fieldName; 
		@SuppressWarnings("unchecked")
		private Comparator comparableComparator = new ComparableComparator();
		private int sortDirection = 1;
		private final int column;
		
		RowObjectComparator(int column, int direction) {
			this.column = column;
			
            if (direction == SWT.UP) {
                logger.debug("Sorting up");
                sortDirection = -1;
            } else {
            	sortDirection = 1;
            	logger.debug("Sorting down");
            }

		}
	
		public int compare(RetrofitRowObject item1, RetrofitRowObject item2 ) {
			
			// The column must index into every row's labels; for "A" against "B" the comparator
			// gives a negative value, which SWT.UP turns positive so "B" sorts first.
			String val1 = item1.labels[column];
			String val2 = item2.labels[column];
			
			return sortDirection * comparableComparator.compare(val1, val2);
		}



	}

}
