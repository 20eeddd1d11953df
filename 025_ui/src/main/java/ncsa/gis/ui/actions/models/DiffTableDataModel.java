package ncsa.gis.ui.actions.models;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.metadata.Metadata;

/**
 * Side-by-side comparison of two table models. Column 0 is the guid when present; after it, each
 * field in fieldsToDiff gets three columns: primary value, secondary value, difference. Example:
 * with guid and fields {a, b}, column 5 becomes 4, giving field 4/3=1 (b) and operation 4%3=1
 * (secondary value).
 */
public class DiffTableDataModel implements ITableDataModel {
	private static final String VALUES_DIFFER = Messages.getString("DiffTableDataModel.valuesDiffer"); //$NON-NLS-1$
	private static final String GUID = "guid"; //$NON-NLS-1$
	
	ITableDataModel primary; 
	ITableDataModel secondary;
	String [] fieldsToDiff;
	Map<Integer, Integer> rowMapping; 
	boolean hasGuid = false;
	List<String> fieldIds;
	List<String> numericFieldIds;
	private int primaryCount;
	private int numberUnmatched;

	
	public DiffTableDataModel(ITableDataModel old,
			ITableDataModel current, String[] fieldsToDiff) {
		// Make sure we have the biggest at the top
		if(current.getRowCount() > old.getRowCount()) {
			this.secondary = old;
			this.primary = current;
		} else {
			this.primary = old;
			this.secondary = current;
		}
		this.fieldsToDiff = fieldsToDiff;
		
		generateDiffInfo();
	}
	
	
	
	private void generateDiffInfo() {
		rowMapping = null;
		fieldIds = new LinkedList<String>();
		numericFieldIds = new LinkedList<String>();
		primaryCount = primary.getRowCount();
		
		// Do we have a guid?
		if(primary.getFieldIds().contains(GUID)) {
			hasGuid = true;
			fieldIds.add(GUID);
			rowMapping = new HashMap<Integer, Integer>();
			// Rows are matched by guid only when primary has one; otherwise rows are paired by
			// index.
			mapRows();
		} else {
			rowMapping = null;
		}
		
		List<String> primaryNumericFields = primary.getNumericFieldIds();
		
		// Now add the other fields
		for(String field : fieldsToDiff) {
			// These ids are display labels. getValue(int, String) finds them by position in this
			// list, not by source field id.
			fieldIds.add(primary.getFriendlyName() +":" + field); //$NON-NLS-1$
			fieldIds.add(secondary.getFriendlyName() +":" + field); //$NON-NLS-1$
			fieldIds.add(Messages.getString("DiffTableDataModel.diff") + field); //$NON-NLS-1$
			if(primaryNumericFields.contains(field)) {
				// Numeric status comes from primary alone. numericFieldIds holds raw field names,
				// and getDiff subtracts those fields as doubles; all others are compared as
				// strings.
				numericFieldIds.add(field);
			}
		}
	}

	/**
	 * Afterwards keys 0..primaryCount-1 hold each primary row's secondary row (-1 if unmatched),
	 * and keys -1, -2, ... hold secondary rows that no primary row claimed. Example: primary rows
	 * match secondary 0, 2 and none; secondary has 4 rows; then -1->1, -2->3 and size is 5.
	 */
	private void mapRows() {
		// map rows from primary and find any left over in secondary
		primaryCount = primary.getRowCount();
		for(int i=0; i < primaryCount; i++) {
			findAndMap(i);
		}
		
		numberUnmatched = 0;
		for(int i=0; i < secondary.getRowCount(); i++) {
			// values().contains scans the whole map, so this loop is quadratic in row count.
			if(!rowMapping.values().contains(i)) {
				numberUnmatched++;
				rowMapping.put(-numberUnmatched, i);
			}
		}
	}
	
	private int getMappedSecondaryRow(int row) {
		if(rowMapping != null) {
			Integer newRow = rowMapping.get(row);
			if(newRow == null) {
				newRow = findAndMap(row);
			}
			return newRow;
		}
		return row;
	}

	/**
	 * Tries the same index first, then scans secondary in order. The first guid match wins. -1 is
	 * stored when the guid is null or not found, and the secondary side then shows as missing.
	 */
	private int findAndMap(int row2) {
		int secondaryRow = -1;
		Object guid = primary.getValue(row2, GUID);
		if(guid != null) {
			String guidString = guid.toString();
			// Matches only when the secondary guid is a String equal to the primary guid's string
			// form.
			if(row2 < secondary.getRowCount() && guidString.equals(secondary.getValue(row2, GUID))) {
				// Same order...
				secondaryRow = row2;
			} else {
				// Find matching guid
				for(int i=0; i < secondary.getRowCount(); i++) {
					if(guidString.equals(secondary.getValue(i, GUID))) {
						secondaryRow = i;
						break;
					}
				}
			}
		}
		
		rowMapping.put(row2, secondaryRow);
		return secondaryRow;
	}
	
	

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getClone()
	 */
	public ITableDataModel getClone() {
		DiffTableDataModel returnVal = new DiffTableDataModel(primary.getClone(), secondary.getClone(), fieldsToDiff);
		// Steal the row map since it is the most expensive to create
		returnVal.rowMapping = rowMapping;
		return returnVal;
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getFieldIds()
	 */
	public List<String> getFieldIds() {
		return fieldIds;
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getFriendlyName()
	 */
	public String getFriendlyName() {
		return "Diff: "  + primary.getFriendlyName() + ", "  + secondary.getFriendlyName(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getHighlightLevel(int, int)
	 */
	public int getHighlightLevel(int row, int column) {
		// Should only ever highlight the diff columns
		if(hasGuid) {
			if(column == 0) {
				// GUID
				return 0;
			}
			column--;
		}
		// Only the field's diff result decides, so all three columns of a field get the same
		// highlight level.
		int fieldIndex = column / 3;
		Object value = getDiff(row, fieldsToDiff[fieldIndex]);
		// If it is a string mark it if not blank (they are different)
		if(VALUES_DIFFER.equals(value)) {
			return 1;
		}  else if("".equals(value)) { //$NON-NLS-1$
			return 0;
		} else if (value instanceof Double) {
			// If the diff value is 0 nothing changed
			if(Math.abs((Double)value) < 0.000000001) {
				return 0;
			} 
			return 1;
		} 
		return 0;
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getMetadata()
	 */
	public Metadata getMetadata() {
		// use the primary metadata
		return primary.getMetadata();
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getNumericFieldIds()
	 */
	public List<String> getNumericFieldIds() {
		return numericFieldIds;
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getRow(int)
	 */
	public Map<String, Object> getRow(int row) {
		Map<String, Object> returnVal = new HashMap<String, Object>();
		for(String field : fieldIds) {
			returnVal.put(field, getValue(row, field));
		}
		return returnVal;
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getRowCount()
	 */
	public int getRowCount() {
		// With a guid, this is the matched primary rows plus the unmatched secondary rows;
		// otherwise it is the longer table's count.
		if(this.rowMapping != null) {
			return this.rowMapping.size();
		} else {
			return Math.max(primary.getRowCount(), secondary.getRowCount());
		}
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getRowCountEstimate(int)
	 */
	public int getRowCountEstimate(int countIfLarge) {
		if(this.rowMapping != null) {
			return this.rowMapping.size();
		} else {
			return Math.max(primary.getRowCountEstimate(countIfLarge),
					secondary.getRowCountEstimate(countIfLarge));
		}
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getRowNative(int)
	 */
	public Object getRowNative(int row) {
		if(this.hasGuid) {
			if(row < this.primaryCount) {
				return primary.getRowNative(row);
			} 
			int secondaryRow = getMappedSecondaryRow(primaryCount - row -1);
			return this.secondary.getRowNative(secondaryRow);			
		}
		return primary.getRowNative(row);
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getSourceDataset()
	 */
	public Dataset getSourceDataset() {
		return primary.getSourceDataset();
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getValue(int, int)
	 */
	public Object getValue(int row, int column) {
		if(this.hasGuid) {
			if(column == 0) {
				// GUID
				if(row < this.primaryCount) {
					return primary.getValue(row, GUID);
				}
				return getSecondaryValue(row, GUID);
			}
			column--;
		}
		// Example: with guid, column 7 becomes 6, giving field 2, operation 0 (primary value).
		int fieldIndex = column / 3;
		int operation = column % 3;
		
		String fieldId = this.fieldsToDiff[fieldIndex];
		switch (operation) {
		case 0:
			return getPrimaryValue(row, fieldId);
		case 1:
			return getSecondaryValue(row, fieldId);
		case 2:
			return getDiff(row, fieldId);
		}
		return ""; //$NON-NLS-1$
	}

	private Object getPrimaryValue(int row, String fieldId) {
		// Rows at or past primaryCount exist only in secondary.
		if(row >= primaryCount) {
			// it has been deleted, bring over 0 if number blank if string
			if(numericFieldIds.contains(fieldId)) {
				// This Integer 0 parses back as 0 in getDiff.
				return 0;
			}
			return "";
		}
		return primary.getValue(row, fieldId);
	}

	private Object getSecondaryValue(int row, String fieldId) {
		if(row >= primaryCount) {
			// If we are beyond the guid set then we are dealing
			// with a negative row (to separate it)
			row = primaryCount - row - 1;
		}
		if(getMappedSecondaryRow(row) < 0 || getMappedSecondaryRow(row) >= secondary.getRowCount()) {
			// it has been deleted, bring over 0 if number blank
			// string
			if(numericFieldIds.contains(fieldId)) {
				return 0;
			} 
			return "";
		}
		return secondary.getValue(getMappedSecondaryRow(row), fieldId);
	}
	
	private Object getDiff(int row, String fieldId) {
		if(numericFieldIds.contains(fieldId)) {
			double primaryValue = 0;
			double secondaryValue = 0;
			try {
				// Parsing the string form accepts Integer, Double or numeric text; unparseable
				// text counts as 0.
				primaryValue = Double.parseDouble(String.valueOf(getPrimaryValue(row, fieldId)));
			} catch(NumberFormatException nfe) {
				// Ignore, just becomes 0 on that side
			}
			try {
				secondaryValue = Double.parseDouble(String.valueOf(getSecondaryValue(row, fieldId)));
			} catch(NumberFormatException nfe) {
				// Ignore, just becomes 0 on that side
			}
			return primaryValue - secondaryValue;
		}
		
		// String so check for null and if all null then ""
		try {
			// A null value on either side is kept as null and compared below.
			Object primaryObject = getPrimaryValue(row, fieldId);
			Object secondObject = getSecondaryValue(row, fieldId);
			String primaryString = primaryObject == null ? null : primaryObject.toString();
			String secondString = secondObject == null ? null : secondObject.toString();

			if(primaryString == null && secondString == null) {
				return "";
			}
			
			if(primaryString != null && primaryString.equals(secondString)) {
				return "";
			}
			return VALUES_DIFFER;
		} catch(NullPointerException npe) {
			// Otherwise just return ""
			return "";
		}
	}


	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getValue(int, java.lang.String)
	 */
	public Object getValue(int row, String fieldId) {
		// Looks up display labels such as "name:field"; an unknown id gives "".
		int column = fieldIds.indexOf(fieldId);
		if(column == -1) {
			return ""; //$NON-NLS-1$
		}
		return getValue(row, column);
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#nativeToRow(java.lang.Object)
	 */
	public int nativeToRow(Object nativeRow) {
		return 0;
	}

}
