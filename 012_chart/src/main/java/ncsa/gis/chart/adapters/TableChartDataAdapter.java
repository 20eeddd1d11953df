/*
 * Turns a TableDataset's Swing table model into chart values. Each chosen field is located by
 * column name and given its metadata friendly name. Every row with a non-null label then
 * contributes one value per non-null cell. Keys are oriented by rowForCategory, and the rounding
 * set by setRounding is applied to the ChartData before filling.
 */
package ncsa.gis.chart.adapters;

import java.util.List;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.chart.exceptions.DatasetAdaptationException;
import ncsa.gis.chart.types.ChartData;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.util.MetadataUtil;

/**
 * Adapts Tables into a ChartData element for JFreeCharts</br>
 *
 */
public class TableChartDataAdapter extends BaseChartDatasetAdapter {

	private boolean roundDoubles;
	private int doublePlaces;


	public ChartData createChartData()throws DatasetAdaptationException{
		DefaultTableModel theTable;
		if (dataset instanceof TableDataset){
			TableDataset tableDataset = (TableDataset) dataset;
			theTable = tableDataset.getTableModel();
		}else{
			throw new DatasetAdaptationException("Dataset must be TableDataset");
		}

		int theTableRows = theTable.getRowCount();
		// findColumn matches on column name and returns -1 when no column has that name.
		int rowLabelCol = theTable.findColumn(rowLabelField);

		// Column indices and friendly names are parallel arrays in the order of fields, so statCol
		// indexes both.
		int [] seriesCols = new int[fields.size()];
		String [] seriesNames = new String [fields.size()];
		int i = 0;
		for(String field : fields){
			seriesCols[i] = theTable.findColumn(field);
			seriesNames[i] = MetadataUtil.getTableMetadataFriendlyName(
					dataset.getMetadata(), field);
			i++;
		}

		ChartData cData = new ChartData();
		cData.roundDoubles(roundDoubles, doublePlaces);

		for(int row = 0; row < theTableRows; row++){
	        // The label is the cell's toString; rows with a null label cell are skipped.
	        Object labelValue = theTable.getValueAt(row, rowLabelCol);
	        if (labelValue == null){
	        	continue;
	        }
	        String name = labelValue.toString();
	        for(int statCol = 0; statCol < seriesCols.length; statCol++){
	        	double value;
	        	Object cellValue = theTable.getValueAt(row, seriesCols[statCol]);
	        	// A null cell leaves no entry for this key pair, whereas unparseable text is
	        	// plotted as 0.0.
	        	if (cellValue == null){
	        		continue;
	        	}
	        	try{
					// Non-numeric text becomes 0.0 and is logged as a warning. A null cell is
					// treated as missing and not added.
					value = Double.parseDouble(cellValue.toString());
				}catch(NumberFormatException nfe){
					value = 0.0;
					logger.warn("Could not convert to a double", nfe);
				}
	        	// Example: a field named "pop" with friendly name "Population" and a row labelled
	        	// "Ohio" give row key Population and column key Ohio for categories; for series
	        	// the keys are reversed.
	        	String rowKey = seriesNames[statCol];
	        	String columnKey = name;
		    	if (!rowForCategory){
		    		rowKey = name;
		    		columnKey = seriesNames[statCol];
	        	}
				cData.addValue(value,rowKey, columnKey);
	        }
	    }
		return cData;
	}

	public List<String> getNumericFields() throws DatasetAdaptationException {
		if (dataset instanceof ITabular){
			return ((ITabular) dataset).getTableDataModel().getNumericFieldIds();
		} else {
			throw new DatasetAdaptationException("Dataset must be TableDataset");
		}
	}

	public List<String> getFields() throws DatasetAdaptationException {
		if (dataset instanceof TableDataset){
			return ((ITabular) dataset).getTableDataModel().getFieldIds();
		} else {
			throw new DatasetAdaptationException("Dataset must be TableDataset");
		}
	}

	/**
	 * Only stored here; it is read by the next createChartData.
	 */
	public void setRounding(boolean round, int places) {
		roundDoubles = round;
		doublePlaces = places;
	}

}
