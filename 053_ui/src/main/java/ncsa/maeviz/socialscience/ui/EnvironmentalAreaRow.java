/*
 * Builds one environmental-area row in a composite table: a label with the area id, a text with a
 * readable area name and an editable weight text. setRow fills these from a row vector of id, raw
 * name and default weight, taking a weight from the result map when one exists. Any non-empty
 * weight edit goes to the parent table under the area id.
 */
package ncsa.maeviz.socialscience.ui;

import java.util.Map;
import java.util.Vector;

import ncsa.maeviz.socialscience.ui.fields.TempHousingEnvironmentalAreasFormField;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.nebula.widgets.compositetable.AbstractSelectableRow;
import org.eclipse.swt.nebula.widgets.compositetable.ResizableGridRowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EnvironmentalAreaRow extends AbstractSelectableRow
{
	/**
	 * The modify listener in init uses this to log each key and value it reports.
	 */
	private final Logger logger = Logger.getLogger(this.getClass());
	/* The values of the subcriteria as entered by persons working with
	 * the model */
	protected Map<String, String> resultMap;
	/**
	 * Static, so every row shares it; the three-argument constructor overwrites it for all rows.
	 */
	private static int numLabels = 0;

	protected Label areaId; /** Label for the environmental area ID */
	protected Text areaName; /** Name of the environmental area */ 
	protected Text weight; /** Weight of the environmental area */
	
	protected TempHousingEnvironmentalAreasFormField parentTable;

	/**
	 * Constructor
	 *
	 * @param parent
	 * @param style
	 */
	public EnvironmentalAreaRow(Composite parent, int style)
	{
		super(parent, style);
		init(parent);
	}

	/**
	 * Constructor
	 *
	 * @param parent
	 * @param style
	 * @param numColumns
	 */
	public EnvironmentalAreaRow(Composite parent, int style, int numColumns)
	{
		super(parent, style);
		numLabels = numColumns;		
		init(parent);
	}
	
	public void setTempHousingTable(TempHousingEnvironmentalAreasFormField f){
		this.parentTable = f;
	}

	private void init(Composite parent)
	{
		// Columns follow creation order: id label, name text, then weight text.
		setLayout(new ResizableGridRowLayout());
		areaId = new Label(this, SWT.LEFT);
		areaId.setBackground(parent.getBackground()); 
		areaName = new Text(this, SWT.NONE);
		weight = new Text(this, SWT.NONE);
		weight.addModifyListener(new org.eclipse.swt.events.ModifyListener() {
			public void modifyText(org.eclipse.swt.events.ModifyEvent arg0) {
				// A blank weight is not reported, so clearing the field leaves the parent table's
				// last value in place.
				if(weight.getText().equals("")) return;
				
				String key = areaId.getText();
				String value = weight.getText();
				
				logger.debug("key = " + key + " value = " + value);
				if(parentTable != null)
					parentTable.updateRow(key, value);
			}
		});
	}

	public void setValue(String value)
	{
		// Null or empty values are ignored, so the current weight is kept.
		if (value == null || value.length() <= 0)
			return;
		weight.setText(value);
	}

	public void setRow(Vector<String> row)
	{	
		String id = row.get(0);
		// The id is set first because the weight listener reads its key from this label when
		// setValue changes the weight.
		this.areaId.setText(id);
		if (resultMap != null) {
			setValue(resultMap.get(id));
		}
		
		// If the result map gave no weight, the default in column 2 is used; parentTable must be
		// set by then.
		if(weight.getText() == null || weight.getText().length()==0){
			weight.setText(row.get(2));
			// Pushed explicitly to the parent table for this area.
			parentTable.updateRow(id, row.get(2));
		}
		
		this.areaId.setText(row.get(0));
		areaName.setText(translateIntoFriendlyLabels(row.get(1)));
	}

	private String translateIntoFriendlyLabels(String name) {
		try{
			// Strips the first "Env_Area" and parses the rest as a 1-based index, so "Env_Area3"
			// reads entry 2 of the default labels. If the rest is not an integer, the name is
			// shown unchanged.
			int index = Integer.parseInt(name.replaceFirst("Env_Area", ""));
			return TempHousingEnvironmentalAreasFormField.ENV_AREA_DEFAULT_LABELS[index-1];
		}
		catch(NumberFormatException e){
			return name;
		}
	}

	public void setResultMap(Map<String, String> map) {
		resultMap = map;
	}
}
