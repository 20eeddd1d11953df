/*
 * An ITableDataModel with no rows and no fields. Value and name lookups give empty strings, row
 * lookups give fresh empty objects, and the source is a NullDataset. The only state is an empty
 * field list and one metadata object, so any call order gives the same results.
 */
package ncsa.gis.ui.actions.models;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.NullDataset;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.metadata.BaseMetadata;
import ncsa.gis.metadata.Metadata;

public class BlankTable implements ITableDataModel {
	/**
	 * Returned by both getFieldIds and getNumericFieldIds, so both calls hand out the same list
	 * instance; it starts empty and this class never adds to it.
	 */
	List<String> blankList = new LinkedList<String>();
	/**
	 * getMetadata returns this same BaseMetadata instance on every call.
	 */
	BaseMetadata metadata = new BaseMetadata();
	
	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getFieldIds()
	 */
	public List<String> getFieldIds() {
		return blankList;
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getNumericFieldIds()
	 */
	public List<String> getNumericFieldIds() {
		return blankList;
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getRow(int)
	 */
	public Map<String, Object> getRow(int row) {
		// Gives a new empty map on each call, whatever the row index, with no bounds check.
		return new HashMap<String, Object>();
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getRowCount()
	 */
	public int getRowCount() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getRowNative(int)
	 */
	public Object getRowNative(int row) {
		return new Object();
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getValue(int, int)
	 */
	public Object getValue(int row, int column) {
		return "";
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getValue(int, java.lang.String)
	 */
	public Object getValue(int row, String fieldId) {
		return "";
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getFriendlyName()
	 */
	public String getFriendlyName() {
		return "";
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getMetadata()
	 */
	public Metadata getMetadata() {
		return metadata;
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getSourceDataset()
	 */
	public Dataset getSourceDataset() {
		return new NullDataset();
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#nativeToRow(java.lang.Object)
	 */
	public int nativeToRow(Object nativeRow) {
		// Returns -1 to mean that no row matches; with a row count of 0 there is no valid row to
		// find.
		return -1;
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getRowCountEstimate(int)
	 */
	public int getRowCountEstimate(int countIfLarge) {
		// Delegates to getRowCount, so the estimate is 0 and countIfLarge has no effect.
		return getRowCount();
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getClone()
	 */
	public ITableDataModel getClone() {
		// Returns this instance rather than a copy, so the "clone" shares blankList and metadata
		// with the original.
		return this;
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.datasets.tablemodels.ITableDataModel#getHighlightLevel(int, int)
	 */
	public int getHighlightLevel(int row, int column) {
		return 0;
	}
}
