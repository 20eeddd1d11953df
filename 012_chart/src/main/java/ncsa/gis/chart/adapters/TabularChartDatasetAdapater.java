/*
 * Builds chart values from any ITabular dataset through its table data model. Fields are located
 * by their position in getFieldIds and named from metadata. Each row with a non-null label adds
 * one value per non-null field value. The factory falls back to this adapter when no adapter is
 * registered for a tabular dataset's format, so it relies only on the ITabular view.
 */
package ncsa.gis.chart.adapters;

import java.util.List;

import ncsa.gis.chart.exceptions.DatasetAdaptationException;
import ncsa.gis.chart.types.ChartData;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.util.MetadataUtil;

/**
 * Adapts tabular datasets into a ChartData element for JFreeCharts</br>
 *
 */
public class TabularChartDatasetAdapater extends BaseChartDatasetAdapter {

	private boolean roundDoubles;
	private int doublePlaces;

	public ChartData createChartData() throws DatasetAdaptationException{
		ITableDataModel tabularData;
		if (dataset instanceof ITabular){
			tabularData = ((ITabular) dataset).getTableDataModel();
		}else{
			throw new DatasetAdaptationException("Dataset must be tabular");
		}

		int theTableRows = tabularData.getRowCount();
		// indexOf gives -1 when rowLabelField is not among the field ids.
		int rowLabelCol = tabularData.getFieldIds().indexOf(rowLabelField);

		// These are parallel arrays in field order: seriesCols[k] and seriesNames[k] both describe
		// fields.get(k).
		int [] seriesCols = new int[fields.size()];
		String [] seriesNames = new String [fields.size()];
		int i = 0;
		for(String field : fields){
			seriesCols[i] = tabularData.getFieldIds().indexOf(field);
			seriesNames[i] = MetadataUtil.getTableMetadataFriendlyName(
					dataset.getMetadata(), field);
			i++;
		}

		ChartData cData = new ChartData();
		cData.roundDoubles(roundDoubles, doublePlaces);
		for(int row = 0; row < theTableRows; row++){
	        // The label is the value's toString; rows with a null label are skipped.
	        Object labelValue = tabularData.getValue(row, rowLabelCol);
	        if (labelValue == null){
	        	continue;
	        }
	        String name = labelValue.toString();
	        for(int statCol = 0; statCol < seriesCols.length; statCol++){
	        	double value;
	        	Object cellValue = tabularData.getValue(row, seriesCols[statCol]);
	        	// A null value adds nothing for this key pair, so it is absent from the chart
	        	// rather than plotted as zero.
	        	if (cellValue == null){
	        		continue;
	        	}
	        	try{
					// Non-numeric text becomes 0.0 and is logged as a warning. A null value is
					// treated as missing and not added.
					value = Double.parseDouble(cellValue.toString());
				}catch(NumberFormatException nfe){
					value = 0.0;
					logger.warn("Could not convert to a double", nfe);
				}
	        	// Example: with series fields named "A" and "B" and a row labelled "r1",
	        	// rowForCategory false adds (r1, A) and (r1, B); true adds (A, r1) and (B, r1).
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
		if (dataset instanceof ITabular){
			return ((ITabular) dataset).getTableDataModel().getFieldIds();
		} else {
			throw new DatasetAdaptationException("Dataset must be TableDataset");
		}
	}

	/**
	 * Only stored here; it is applied at the next createChartData.
	 */
	public void setRounding(boolean round, int places) {
		roundDoubles = round;
		doublePlaces = places;
	}

}
