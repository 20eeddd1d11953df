/*
 * Builds one submetric row of a composite table: read-only label columns, an editable value field,
 * a unit label and a progress bar. setRow fills the labels from a row vector, showing friendly
 * text but keeping the raw cells. It then loads any saved value from the result map and the unit
 * from the units map. Non-empty edits go to the parent table, keyed by the raw first two cells
 * joined together.
 */
package ncsa.maeviz.socialscience.ui;

import java.util.Map;
import java.util.Vector;

import ncsa.maeviz.socialscience.temphousing.TemporaryHousingModel;
import ncsa.maeviz.socialscience.ui.fields.TemporaryHousingTableFormField;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.nebula.widgets.compositetable.AbstractSelectableRow;
import org.eclipse.swt.nebula.widgets.compositetable.ResizableGridRowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

public class SubmetricRow extends AbstractSelectableRow
{
	private final Logger logger = Logger.getLogger(this.getClass());
	/* The values of the subcriteria as entered by persons working with
	 * the model
	 * value: value provided for the submetric*/
	protected Map<String, String> resultMap;
	/**
	 * Static and shared by all rows, and init sizes the label arrays from it. The two-argument
	 * constructor therefore relies on an earlier three-argument call to set it.
	 */
	private static int numLabels = 0;

	protected Label[] labels; /** Label for the Submetric */ 
	protected String[] values; /** Values for the labels */

	protected Text textField; /** Input area for the data */
	protected TemporaryHousingTableFormField parentTable; 
	private Label unitLabel;

	private ProgressBar improvement;

	private Map<String, String> units;

	/**
	 * Constructor
	 *
	 * @param parent
	 * @param style
	 */
	public SubmetricRow(Composite parent, int style)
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
	public SubmetricRow(Composite parent, int style, int numColumns)
	{
		super(parent, style);
		numLabels = numColumns;		
		init(parent);
	}
	
	public void setTempHousingTable(TemporaryHousingTableFormField f){
		this.parentTable = f;
	}

	private void init(Composite parent)
	{
		// Children are laid out in creation order: numLabels-1 labels, the value field, the unit
		// label, then the progress bar.
		setLayout(new ResizableGridRowLayout());
		labels = new Label[numLabels-1];
		values = new String[numLabels-1];
		int i=0;
		for(i=0;i<(numLabels-1);i++){
			labels[i] = new Label(this, SWT.LEFT);
			labels[i].setBackground(parent.getBackground());
			values[i] = "";
		}
		textField = new Text(this, SWT.NONE);
		textField.addModifyListener(new org.eclipse.swt.events.ModifyListener() {
			public void modifyText(org.eclipse.swt.events.ModifyEvent arg0) {
				// Empty text is not sent, so a blank field never overwrites the parent table's
				// entry.
				if(textField.getText().equals("")) return;
				
				// The key uses the raw cells, not the translated labels; for example "1" and "3"
				// give "13", the same form setRow uses for the result map.
				String key = values[0]+values[1];
				String value = textField.getText();
				logger.debug("key = " + key + " value = " + value);
				if(parentTable != null)
					parentTable.updateRow(key, value);
			}
		});
		
		unitLabel = new Label(this, SWT.NONE);
		unitLabel.setBackground(parent.getBackground()); 
		
		improvement = new ProgressBar(this, SWT.NONE);
		improvement.setBackground(parent.getBackground()); 
	}

	public void setValue(String value)
	{
		// An empty string is still written and clears the field; only null keeps the current text.
		if (value == null)
			return;
		textField.setText(value);
	}

	public void setRow(Vector<String> row)
	{
		// The key must match how values were saved to the result map, which is raw cell 0 followed
		// by raw cell 1.
		String key = row.get(0) + row.get(1);
		int i=0;
		for(i=0;i<(numLabels-1);i++){
			String unformatted = row.get(i);
			String formatted = translateIntoFriendlyLabels(unformatted, i);
			this.labels[i].setText(formatted);
			this.values[i] = unformatted;
		}
		// Runs after values are filled, because the modify listener uses them as the key.
		if (resultMap != null) {
			setValue(resultMap.get(key));
		}
		
		this.unitLabel.setText(unitForRow(row));
		
		// The last cell is the improvement figure, rounded to an int for the bar; for example
		// "42.6" becomes 43.
		float x = Float.parseFloat(row.get(numLabels-1));
		this.improvement.setSelection(Math.round(x));
	}

	private String unitForRow(Vector<String> row) {
		// Cell 1 is a 1-based metric number, used to look up the metric name and then its unit.
		String metricRowNumber = row.get(1);
		try{
			int i = Integer.parseInt(metricRowNumber);
			String m = TemporaryHousingModel.METRICS_BY_ROW_NUMBER[i-1];
			if(units != null){
				String s = units.get(m);
				if(s != null)
					return s;
			}
		}
		catch(NumberFormatException e){
			
		}
		// Used when cell 1 is not an integer, units were never set, or the metric has no unit
		// entry.
		return Messages.getString("SubmetricRow.none");
	}

	/**
	 * Only a code of "1" in column 0 and codes "1" to "7" in column 1 are mapped to names. Columns
	 * 2 to 4 are rounded, and Double.toString of the rounded long gives text like "3.0" for 2.7.
	 * Any other value is returned as is.
	 */
	private String translateIntoFriendlyLabels(String value, int column) {
		if(column==0 && "1".equals(value))
			return "Socioeconomic disruption";
		if(column==1){
			if("1".equals(value))
				return "Displacement distance";
			if("2".equals(value))
				return "Housing Quality";
			if("3".equals(value))
				return "Delivery Time";
			if("4".equals(value))
				return "Median Houshold Income";
			if("5".equals(value))
				return "Neighborhood Safety";
			if("6".equals(value))
				return "Unemployment Rate";
			if("7".equals(value))
				return "Cost of Living Index";
		}else if (column == 2 || column == 3 || column == 4){
			value = Double.toString(Math.round(Double.parseDouble(value)));
		}
		return value;
	}

	public void setResultMap(Map<String, String> map) {
		resultMap = map;
	}

	/**
	 * This must be called before setRow for units to show, since setRow reads the map directly.
	 */
	public void setUnits(Map<String, String> u) {
		units = u;
	}
}
