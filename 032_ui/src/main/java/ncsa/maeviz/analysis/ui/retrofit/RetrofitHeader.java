/*
 * Builds the header for a table of retrofit rows: it sets column widths and titles, and on a sort
 * request it reorders the row list and refreshes the table. All state is static, so every instance
 * shares the same rows, table, weights and headers. setFeatures and setTable must run before any
 * sort. The comparators turn an SWT direction into a factor of -1 or 1 applied to a
 * ComparableComparator result.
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

public class RetrofitHeader extends AbstractNativeHeader {

	private static final Logger logger = Logger.getLogger(RetrofitHeader.class);

	private static RetrofitTableFormField table; 
	
	private static List<RetrofitRowObject> rows;
	
	/**
	 * Fallback weights and titles for the two-argument constructor; the other constructor and the
	 * setters overwrite them.
	 */
	private static int[] weights={100};
	private static String[] headers={"Temp"};;
	
	private static String idFeature;
	
	private static int numColumns;
	
	public RetrofitHeader(Composite parent, int style, int numColumns) {

		super(parent, style);
		
		this.numColumns = numColumns;

		// These overwrite the shared arrays, which later two-argument instances then pick up;
		// numColumns 2 yields weights {50, 50} and two "Temp" titles.
		RetrofitHeader.weights = new int[numColumns];
		RetrofitHeader.headers = new String[numColumns];
		
		for (int x=0; x<numColumns; x++) {
			weights[x] = 50;
			headers[x] = "Temp";
		}
		
		setWeights(weights);
		setColumnText(headers);
	}
	
	public RetrofitHeader(Composite parent, int style) {

		super(parent, style);
		
		// Applies whatever shared arrays are current, so earlier setter calls show up here but do
		// not change headers that already exist.
		setWeights(weights);
		setColumnText(headers);
	}
	
	@Override
	protected boolean sortOnColumn(int column, int direction) {
		
		RowObjectComparator fc = new RowObjectComparator(column, direction);
		// The list is sorted in place and shared, so the refresh is what shows the new order on
		// screen.
		Collections.sort(rows, fc);
		table.getCompositeTable().refreshAllRows();
		return true;
	}
	
	public void setHeaders(String[] headers) {
		RetrofitHeader.headers = headers;
	}
	
	public void setIdFeature(String id) {
		idFeature = id;
	}
	
	public void setColumnWeights(int[] weighting) {
		RetrofitHeader.weights = weighting;
	}

	public void setFeatures(List<RetrofitRowObject> features) {
		RetrofitHeader.rows = features;
	}

	public void setTable(RetrofitTableFormField table) {
		RetrofitHeader.table = table;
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
			
            // SWT.UP gives -1 and reverses the comparison; every other direction keeps ascending
            // order.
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
			
			// Attribute values must implement Comparable, or this cast throws a
			// ClassCastException.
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
			
			// Compares the label text at the sorted column, which must be in range for both rows;
			// "10" sorts before "9" because the comparison is on strings, not numbers.
			String val1 = item1.labels[column];
			String val2 = item2.labels[column];
			
			return sortDirection * comparableComparator.compare(val1, val2);
		}



	}

}
