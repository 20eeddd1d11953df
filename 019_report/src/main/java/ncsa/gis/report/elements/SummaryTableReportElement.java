package ncsa.gis.report.elements;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ncsa.gis.Dataset;
import ncsa.gis.chart.types.ChartMetadata;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.report.render.ReportRenderException;
import ncsa.gis.util.FormatUtils;
import ncsa.gis.util.MetadataUtil;
import ncsa.tools.common.util.UserFacingUtils;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * User-configurable summary table.  Which fields are included and
 * how rows are combined are all dataset-dependent.
 * 
 * Need UI to choose rows and table layout.
 */
public class SummaryTableReportElement extends TableReportElement {

    private final Logger logger = Logger.getLogger(getClass());

	// todo - move to abstract superclass?
	// xml serialization keys
	public static final String TAG_SELF = "summaryTable";
	public static final String PROP_GROUP_BY_FIELD = "groupByField";
	public static final String PROP_AGGREGATES = "aggregates";
	
	// aggregate types
	public static final String AGGREGATE_SUM = "sum";
	public static final String AGGREGATE_COUNT = "count";
	public static final String AGGREGATE_MEAN = "mean";
	
	// xml tag names
	public static final String TAG_FIELD = "field";
	public static final String TAG_FIELD_ID = "fieldId";
	
	String groupByField;
	/**
	 * Maps a field id to its ordered aggregate names. Each name becomes its own column, so a field
	 * with two names fills two columns.
	 */
	Map<String, List<String>> aggregates = new HashMap<String, List<String>>();
	
	public SummaryTableReportElement() {
		super();
		
		//TODO fill me in 
		// aggregate by doc.creation date, and count columns

	}


	public Element asXmlElement() {
		
		// todo - include clean rosetta stone of aggregate types and formalNames
		// todo - clean way to do permalink documentation hover tooltips (good for UI or for doc)
		Element element = super.asXmlElement();
		element.setName(TAG_SELF);
		addSerializedStringProperty(element, groupByField, PROP_GROUP_BY_FIELD);
		Element aggregatesElement = element.addElement(PROP_AGGREGATES);
		
		for (String fieldId : aggregates.keySet()) {
			List<String> aggregateValues = aggregates.get(fieldId);
			Element aggregateElement = aggregatesElement.addElement(TAG_FIELD);
			aggregateElement.addAttribute(TAG_FIELD_ID, fieldId);
			UserFacingUtils.serializeStringList(aggregateElement, aggregateValues);
			
		}
		return element;
	}
	
	
	public void initializeFromXmlElement(Element element) {
		super.initializeFromXmlElement(element);
		
		// todo breaks if groupByField is null
		groupByField = restoreSerializedStringProperty(element, PROP_GROUP_BY_FIELD);
		// Cleared so that restored entries replace earlier state instead of merging with it.
		aggregates.clear();
		
		Element aggregatesElement = element.element(PROP_AGGREGATES);
		if (aggregatesElement != null) {
			for (Iterator iter = aggregatesElement.elementIterator(TAG_FIELD); iter.hasNext();) {
				Element aggregateElement = (Element) iter.next();
				String fieldId = aggregateElement.attributeValue(TAG_FIELD_ID);
				// Expects the child element that serializeStringList writes, named "list". The two
				// must stay in step.
				Element aggregatesListElement = aggregateElement.element("list"); 
				List<String> aggregateValues = UserFacingUtils.deserializeStringList(aggregatesListElement);
				// If the same fieldId appears more than once, the later entry overwrites the
				// earlier one.
				aggregates.put(fieldId, aggregateValues);
				
			}
		}

	}
	

	/**
	 * Generate the PDF table element to be displayed in the report
	 * Base class is only responsible for rendering the table, not allocating its space
	 * @return
	 * @throws ReportRenderException
	 */
	public PdfPTable generateTable() throws ReportRenderException {

		
		
		if (getDataset() == null) {
			throw new ReportRenderException(Messages.getString("SummaryTableReportElement.noDatasetSpecified")); //$NON-NLS-1$
		}
		
		
		// calculate the aggregates
		if (groupByField == null) {
			// grouping isn't defined yet, so just default to regular TableReport defaults
			super.autoConfigDatasetDefaults();
			// Without a group field, the plain table layout and its defaults are used.
			return super.generateTable();
		}
		
		// This checks the inherited field list. The local declared below shadows it for the rest
		// of the method.
		if (fieldIds == null || fieldIds.size() == 0) {
			autoConfigDatasetDefaults();
		}

		/**
		 * Ok, we have a non-null dataset, and a field selection - we can create a table!
		 * Step 1 - basic table dimensions and styles
		 */

		List<String> fieldIds = getInternalFieldIds(); // field label ids
		// The labels line up one for one with the column ids: the group field first, then one
		// "field (aggregate)" per aggregate entry.
		List<String> fieldLabels = getFieldIdLabels(); // actual labels
		final int nFields = fieldIds.size(); // total number of fields (columns)

		// The column count is 1 plus the number of aggregate entries. For example, a group field,
		// fieldA with [sum, mean] and fieldB with [count] give 4 columns.
		PdfPTable table = new PdfPTable(nFields);

		float cellTextSize = 5;
		table.setWidthPercentage(100);

		BaseFont font;
		try {
			font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, true);
		} catch (DocumentException e1) {
			// ugh:(
			throw new ReportRenderException("Document exception creating table font", e1); //$NON-NLS-1$
		} catch (IOException e1) {
			// ugh:(
			throw new ReportRenderException("ioexception creating table font", e1); //$NON-NLS-1$
		}

		/**
		 * Generate layout, styles, etc.
		 */

		
		useHeaderStyle(table);

		 Font cellFont = new Font(font, cellTextSize, Font.NORMAL);

		for (String fieldName : fieldLabels) {
			table.addCell(new Phrase(fieldName, cellFont));
			
		}
		
		
			
		

		// doesn't seem to actually respect header rows
		table.setHeaderRows(1);

		/**
		 * Parse out dataset and table data
		 * Allocate row structures
		 * Fill up the table with aggregates based on user-input
		 */

		Dataset dataset = getDataset();
		
		
		// generateTableSummary casts the dataset to ITabular, so this check has to come first.
		if (!(dataset instanceof ITabular)) {
			throw new ReportRenderException("Dataset does not include tabular data"); //$NON-NLS-1$
		}

		List<Map<String, String>> summaryRows = generateTableSummary().getRows();
		
		int iRow = 0;
		for (Map<String, String> summaryRow : summaryRows) {
			// Alternates style 0 and 1, starting with 0. iRow is incremented after it is read.
			useOddEvenStyle(table, iRow++ % 2);
			
			// iRow is already incremented, so this is true only on the last row. That row is the
			// totals row that getRows always appends.
			if (iRow == summaryRows.size()) {
				// we are on the summary/total row
				useHeaderStyle(table);
			}
			
			// todo - add to render a row (byt he same styling parameters as header)

			table.addCell(new Phrase(summaryRow.get(groupByField), cellFont));
			
			// Each row has to add exactly nFields cells, counting the group cell above, so only the
			// first column is skipped, also where the group field is a summary field as well.
			// Otherwise PdfPTable carries the cells into the next row.
			for (int iCol = 1; iCol < nFields; iCol++) {
				String fieldId = fieldIds.get(iCol);
				String value = summaryRow.get(fieldId.equals(groupByField) ? groupByField : String.valueOf(iCol));
				table.addCell(new Phrase(value, cellFont));
			}
		}

		return table;
	}
	
	private MyTableSummary generateTableSummary() {
		MyTableSummary summary = new MyTableSummary();
		
		// starts with rows
		ITableDataModel table = ((ITabular)getDataset()).getTableDataModel();
		for (int i = 0; i < table.getRowCount(); i++) {
			// Every row of the data model is tallied; none are filtered out.
			summary.addRow(table.getRow(i));
		}
		
		return summary;
	}
	
	public String getGroupByField() {
		return groupByField;
	}
	public void setGroupByField(String groupByField) {
		String former = this.groupByField;
		this.groupByField = groupByField;
		firePropertyChange(PROP_GROUP_BY_FIELD, former, groupByField);
	}
	public Map<String, List<String>> getAggregates() {
		return aggregates;
	}
	public void setAggregates(Map<String, List<String>> aggregates) {
		Map<String, List<String>> former = this.aggregates;
		// The map is kept as given, not copied, so later changes by the caller change this
		// element.
		this.aggregates = aggregates;
		firePropertyChange(PROP_AGGREGATES, former, aggregates);
	}

	/**
	 * Generate a list of aggregated field (includes duplicates)
	 * Indexes of those fields are exactly the same as they 
	 * have in the table view -- first is group by field (unique, no dups)
	 * but all of the rest have duplicates (e.g. min to max, or sum and mean)
	 * 
	 * This list doesn't include aggregates for the row/group by field
	 * 
	 * @return
	 */
	public List<String> getFieldIdsWithDups() {
		List<String> listIds = new LinkedList<String>();
		// Index 0 is always the group field, even when it is null.
		listIds.add(groupByField);
		
		for (String fieldId : getFieldIds()) {
			List<String> possibleAggregates = aggregates.get(fieldId);
			// Every id in getFieldIds needs an entry in aggregates. The field is repeated once per
			// aggregate.
			for (int i = 0; i < possibleAggregates.size(); i++) {
				listIds.add(fieldId);
			}
		}
		
		return listIds;
	}
	
	public List<String> getFieldIdLabels() {
		List<String> labels = new ArrayList<String>();
		List<String> fields = getFieldIdsWithDups();
		List<String> aggregates = aggregatesAsList();
		for (int i = 0; i < fields.size(); i++) {
			String string = fields.get(i);
			// Index 0 has no suffix. Other columns read as, for example, "population (mean)",
			// using the same index in aggregatesAsList.
			if (i > 0) {
				string += " (" + aggregates.get(i) + ")";
			}
			labels.add(string);
			
		}
		return labels;
	}
	
	public List<String> aggregatesAsList() {
		List<String> list = new LinkedList<String>();
		// This placeholder keeps the indices aligned with getFieldIdsWithDups, where index 0 is
		// the group field.
		list.add("none (groupByField)");
		for (String fieldId : getFieldIds()) {
			for (String aggregateName :	aggregates.get(fieldId)) {
				list.add(aggregateName);
			}
		}
		
		return list;
		
	}

	protected List<String> getInternalFieldIds() {
		if (groupByField == null) {
			return super.getInternalFieldIds();
		} else {
			return getFieldIdsWithDups();
		}
		
	}
	

	

	
	/**
	 * Get a dataset-dependent set of default reasonable values for the 
	 * field (column) width, sorting  
	 * based on current dataset and re-set stuff here so that we're ready
	 * to start outputting rows
	 */
	protected void autoConfigDatasetDefaults() {
		// todo - use our progress monitor appropriately:(
		
		Dataset dataset = getDataset();
		
		if (dataset instanceof ITabular) {
			List<String> fields = MetadataUtil.getTableFieldsToDisplay((ITabular)dataset, dataset.getMetadata(), 10);
			
			// i'm paranoid that modifying this returned list will modify the Metadata beneath us
			ChartMetadata chartDefaults = null;

			chartDefaults = ChartMetadata.guessReasonableChartDefaults((ITabular)dataset);
			
			fieldIds = new ArrayList<String>(fields.size());
			// New maps are created instead of clearing the old ones, so a map passed to
			// setAggregates is not changed here.
			aggregates = new HashMap<String, List<String>>();
			
			
			// ok, try to figure out aggregate
			String chartAggregateType =  chartDefaults.getAggregateType();
			// Count needs no column of its own, so mean takes its place.
			if (AGGREGATE_COUNT.equals(chartAggregateType)) {
				// count is implied
				chartAggregateType = AGGREGATE_MEAN;
			}
			
			List<String> summaryAggregates = new ArrayList<String>(1);
			summaryAggregates.add(chartAggregateType);
			
			// todo - repeat field names based on their selections
			// and ensure that the subclass's fieldNames match our label keys
			// but leave serialization up to the subclass
			
			// the first displayed field is dropped; the row header is our group by field
			fields.remove(0);
			// Only numeric fields become columns. Non-numeric fields are dropped completely.
			List<String> numericTableFields = ((ITabular)dataset).getTableDataModel().getNumericFieldIds();
			for (String tableFieldName : fields) {
				ArrayList<String> aggs = new ArrayList<String>(1);
				
				if (numericTableFields.contains(tableFieldName)) {
					// only supported for numerics; get a table-specific aggregate type (if any),
					// else the one chosen above
					String aggType = MetadataUtil.getTableMetadataAggType(dataset.getMetadata(), tableFieldName);
					aggs.add(aggType != null ? aggType : chartAggregateType);

					fieldIds.add(tableFieldName);
					aggregates.put(tableFieldName, aggs);
				}

				// todo - try guessing widths for these fields
			}
			
			// As the field is named, which is how the data-model rows are keyed.
			setGroupByField(chartDefaults.getRowLabelField());
			
		}
	}
	
	/**
	 * Helper class to keep track of all the running aggregate calculations
	 * This is definitely the hardest place to customize this class,
	 * and breaks the nested nature of the aggregate contents (since it uses
	 * a flat fieldIds list.
	 * 
	 * Also, this class seems to tie together various elements (fields, counts, etc,
	 * so it should probably be non-private and non-nested.  
	 * Otherwise, we might end up writing more of this for the chart!)
	 */
	private class MyTableSummary {
		
		// map of group (row) values to runningTotals (map of duplicated
		// field ids as in the fieldIds array)
		private Map<String, Map<String, Double>> runningValues;
		// number of rows tallied for each group by value
		private Map<String, Integer> counts;
		
		
		public MyTableSummary() {
			// A TreeMap orders the groups by their string value, so "10" sorts before "9".
			runningValues = new TreeMap<String, Map<String, Double>>();
			counts = new HashMap<String, Integer>();
		}
		
		/**
		 * The row must hold non-null values for the group field and every aggregated field,
		 * because toString is called on each.
		 */
		public void addRow(Map<String, Object> row) {
			// get row's group header (flat field name)
			String rowGroupKey = row.get(groupByField).toString();
			Map<String, Double> groupByValues = runningValues.get(rowGroupKey);
			if (groupByValues == null) {
				// new key, initialize map and counts
				groupByValues = new HashMap<String, Double>();
				runningValues.put(rowGroupKey, groupByValues);
				// The count starts at 1 because this row is the first of its group.
				counts.put(rowGroupKey, 1);  // initialize as a new group by
			}  else {
				// increment previous count
				int nRows = counts.get(rowGroupKey);
				nRows += 1;
				counts.put(rowGroupKey, nRows);
			}
			
			// now tally up the other aggregate columns
			
			for (String valueFieldId : getFieldIds()) {
				// skip the row group field - it's just a cased-up Object.toString
				// don't know if we even have a good spot for a total cell in there
				
				if (valueFieldId.equals(groupByField)) {
					continue;
				}
				// yuck - what if there are repeats ever?
				Double sumForField = groupByValues.get(valueFieldId);
				// Every aggregate is kept as a running sum here. Count and mean are worked out
				// from it in getRows.
				if (sumForField == null) {
					sumForField = 0d;
				}
				
				// ok, now we have a non-null value for sumForField
				Double rawValueToTally = 0d;
				try {
					// Non-numeric values add 0 but still count toward the group. For example, 4,
					// "n/a" and 8 give a sum of 12, a count of 3 and a mean of 4.
					rawValueToTally = Double.parseDouble(row.get(valueFieldId).toString());
				} catch (NumberFormatException nfe) {
					// just use 0 as the value
					logger.error("Summary fields must be numbers -- using 0 as value for " + valueFieldId + ":" + row.get(valueFieldId).toString());
				}
				sumForField += rawValueToTally;
				// now put it back in the map
				groupByValues.put(valueFieldId, sumForField);
			}
			
			
			
			
		}
		
		/**
		 * Returns one row per group in key order, then a totals row that is always last. With no
		 * data, only the totals row is returned.
		 */
		public List<Map<String, String>> getRows() {
			List<String> aggregateTypes = aggregatesAsList();
			// todo - fix aggregates labels so we don't use average twice on what if there are dups.
			// be nice to do calculate a total row ourselves -- maybe need a marker so it can be re-formatted?
			// a total row would potentially double-count stuff based on the average (or just drop a column of
			//  the average) so we might as well have the UI drop them from the pre-display table anyway,
			//  instead of having the logic on the pdf side.
			List<Map<String, String>> rows = new LinkedList<Map<String,String>>();
			
			// if aggregate === count, value is total count
			// else ...
			
			// row totals just sums up each column (instead of some better implicit data typing)
			Map<String, Double> rowTotals = new HashMap<String, Double>();
			double totalNumDocs = 0;
			
			for (String groupByValue : runningValues.keySet()) {
				// flat representation we're going with (need a more generic hierchical model to serialize in 
				// many cases anyway!)
				Map<String, String> formattedTableRow = new HashMap<String, String>();
				List<String> rowFieldIds = getFieldIdsWithDups();
				
				Map<String, Double> valueMap = runningValues.get(groupByValue);
				
				int iRow = 0;
				for (String rowFieldId : rowFieldIds) {
					// check for total value to add (just do row totals)
					Double colTotal = rowTotals.get(String.valueOf(iRow));
					if (colTotal == null) {
						colTotal = 0d;
					}
					
					if (rowFieldId.equals(groupByField)) {
						formattedTableRow.put(groupByField, groupByValue);
					} else {
						// iRow is the column index into aggregateTypes, which lines up with
						// rowFieldIds.
						String aggregateType = aggregateTypes.get(iRow);
					
						double rawValue = valueMap.get(rowFieldId);
						
						// Totals collect raw sums before conversion, so the totals mean is a
						// pooled mean, not a mean of means. For example, A with sum 10 over 2 rows
						// and B with sum 30 over 1 row give 40 / 3 ≈ 13.33.
						colTotal += rawValue;
						// if this is an average, then we need the actual count!
						if (AGGREGATE_COUNT.equals(aggregateType)) {
							// For count, the tallied sum is ignored and the number of rows in the
							// group is used.
							rawValue = counts.get(groupByValue);
						} else if (AGGREGATE_MEAN.equals(aggregateType)) {
							rawValue = rawValue / counts.get(groupByValue);
						}
						
						String formattedValue = FormatUtils.formatDatasetValue(rawValue, getDataset().getMetadata(), rowFieldId);
						// or we could just save them as a double in the map (so that we have the ability in the render to re-display them), 
						// and call this as we output.
						formattedTableRow.put(String.valueOf(iRow), formattedValue);
						
						rowTotals.put(String.valueOf(iRow), colTotal);
					}
					
					iRow++;
				}
				
				rows.add(formattedTableRow);
			}
			
			// add in our totals row (which we might want to indicate specially)
			for (Integer rowCount : counts.values()) {
				// yuck - sum up the counts to get totals
				totalNumDocs += rowCount;
			}
			
			Map<String, String> formattedTotalRow = new HashMap<String, String>();
			// The group cell reads Total also where the group field is no summary field, and the
			// aggregate types start with the group field's, so columns are counted from 0.
			formattedTotalRow.put(groupByField, Messages.getString("SumaryTableReportElement.Total"));
			int col = 0;
			// The totals row is keyed by column index over the list with duplicates.
			for (String fieldId : getFieldIdsWithDups()) {
				
				if (fieldId.equals(groupByField)) {
					formattedTotalRow.put(groupByField, Messages.getString("SumaryTableReportElement.Total"));
				} else {
					String aggregateType = aggregateTypes.get(col);
					
					Double colTotal = rowTotals.get(String.valueOf(col));
					double rawValue = colTotal != null ? colTotal : 0d;
					
					// if this is an average, then we need the actual count!
					if (AGGREGATE_COUNT.equals(aggregateType)) {
						// The count total is the number of data rows across all groups.
						rawValue = totalNumDocs;
					} else if (AGGREGATE_MEAN.equals(aggregateType)) {
						rawValue = rawValue / totalNumDocs;
					}
					
					String formattedValue = FormatUtils.formatDatasetValue(rawValue, getDataset().getMetadata(), fieldId);
					// or we could just save them as a double in the map (so that we have the ability in the render to re-display them), 
					// and call this as we output.
					formattedTotalRow.put(String.valueOf(col), formattedValue);
				}
				col++;
			}
			// Appended last; generateTable applies the header style to the final row.
			rows.add(formattedTotalRow);

			
			
			return rows;
			
		}
	}
}
