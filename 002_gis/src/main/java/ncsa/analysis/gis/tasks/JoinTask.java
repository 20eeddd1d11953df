/*
 * Joins table rows onto features. handleFeature copies each feature attribute into resultMap, then
 * scans the table for the first row whose tableField value equals the feature's shapefileField
 * value, ignoring case. It adds that row's columns under lower-cased names, replacing same-named
 * entries. createFeatureResult turns resultMap into a feature of resultType.
 */
package ncsa.analysis.gis.tasks;

import java.util.Map;
import java.util.Set;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.DataUtilities;
import org.geotools.feature.Feature;
import org.geotools.feature.IllegalAttributeException;

public class JoinTask extends SimpleFeatureTask {
	
	private TableDataset table;

	private String shapefileField;

	private String tableField;
	
	@Override
	protected void handleFeature(IProgressMonitor monitor)
			throws ScriptExecutionException {
		// A null attribute here makes toString throw, so every feature needs a join value, which
		// is compared as text.
		String shapeFile_join_value = feature.getAttribute(shapefileField).toString();
		addOriginalFields();
		//Go through the table content, and find the correct row, and set to results.
		ITableDataModel model = table.getTableDataModel();
		for (int row = 0; row < model.getRowCount(); row++) {
			Map<String, Object> rowData = model.getRow(row);
			Object keyValue = rowData.get(tableField);
			String key = keyValue == null ? null : keyValue.toString();
			if (key != null && key.equalsIgnoreCase(shapeFile_join_value)) {
				for (String field : rowData.keySet()) {
					resultMap.put(field.toLowerCase(), rowData.get(field));
				}
				// Stops at the first match; with no match, resultMap keeps only the feature's own
				// attributes.
				return;
			}
		}
	}
	
	private void addOriginalFields(){
		int count = feature.getFeatureType().getAttributeCount();
		for(int i = 0; i < count; i++){
			String label = feature.getFeatureType().getAttributeType(i).getLocalName();
			Object value = feature.getAttribute(i);
			resultMap.put(label, value);
		}
	}

	@Override
	protected Object createFeatureResult() throws ScriptExecutionException {
		
		String label = null;
		try{
		Feature newFeature = DataUtilities.template(resultType);
		newFeature.getFeatureType();
		Set<String> labels = resultMap.keySet();
		for (String l : labels) {
			Object attr = null;
			label = l.toLowerCase();
			// Keys are lower-cased before lookup, so keys with no matching attribute in resultType
			// are dropped; the_geom is skipped because the geometry is set below from the input
			// feature.
			if (newFeature.getFeatureType().find(label) != -1) {
				attr = resultMap.get(l);
				if (!l.equals("the_geom")){
					newFeature.setAttribute(label, attr);
				}
			}
		}
		newFeature.setDefaultGeometry(feature.getDefaultGeometry());
		return newFeature;
		} catch(IllegalAttributeException e){
			// label holds the lower-cased name being set when the exception arose.
			throw new ScriptExecutionException("Failed to field with label " + label, e);
		}
	}
	
	public void setTable(TableDataset table){
		this.table = table;
	}
	
	public void setShapefilefield(String shapefileField){
		this.shapefileField = shapefileField;
	}
	
	public void setTablefield(String tableField){
		this.tableField = tableField;
	}
}
