package ncsa.maeviz.socialscience.ui;

import java.util.Map;
import java.util.Vector;

import ncsa.maeviz.socialscience.ui.fields.TemporaryHousingMAUTableFormField;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.nebula.widgets.compositetable.AbstractSelectableRow;
import org.eclipse.swt.nebula.widgets.compositetable.ResizableGridRowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

public class MAURow extends AbstractSelectableRow
{
	private final Logger logger = Logger.getLogger(this.getClass());
	/* The values of the subcriteria as entered by persons working with
	 * the model
	 * value: value provided for mau weights and factor values*/
	protected Map<String, String> resultMap;

	/**
	 * Holds four columns. values[0] is the key sent to the table.
	 */
	protected Label[] labels; /** Labels for the first four columns of the row */ 
	protected String[] values; /** Values for the labels */

	protected Text magFactorTextField; /** Input area for the magnitude factor */
	protected Text utilWeightTextField; /** Input area for the weights */
	protected TemporaryHousingMAUTableFormField parentTable; 

	private ProgressBar improvement;

	/**
	 * Constructor
	 *
	 * @param parent
	 * @param style
	 */
	public MAURow(Composite parent, int style)	{
		super(parent, style);
		init(parent);
	}

	public void setTempHousingTable(TemporaryHousingMAUTableFormField f){
		this.parentTable = f;
	}
	
	private void init(Composite parent){
		setLayout(new ResizableGridRowLayout());
		labels = new Label[4];
		values = new String[4];
		
		int i=0;
		for(i=0;i<4;i++){
			labels[i] = new Label(this, SWT.LEFT);
			labels[i].setBackground(parent.getBackground());
			values[i] = "";
		}
		
		improvement = new ProgressBar(this, SWT.NONE);
		improvement.setBackground(parent.getBackground()); 
		
		ModifyListener listener = new org.eclipse.swt.events.ModifyListener() {
			public void modifyText(org.eclipse.swt.events.ModifyEvent arg0) {
				// Only the magnitude field is checked. An empty weight still sends "x__".
				if(magFactorTextField.getText().equals("")) return;
				
				String key = values[0];
				// value is formatted as follows {magFactor}__{utilWeight}
				String value = magFactorTextField.getText() + "__" + utilWeightTextField.getText();
				if(parentTable != null)
					parentTable.updateRow(key, value);
			}
		};
		
		// The listener is created before these fields exist, but it only fires after they are
		// assigned. Both fields share it, so editing either one sends the combined pair.
		magFactorTextField = new Text(this, SWT.NONE);
		magFactorTextField.addModifyListener(listener);
		utilWeightTextField = new Text(this, SWT.NONE);
		utilWeightTextField.addModifyListener(listener);
	}

	public void setValue(String value)
	{
		if (value == null)
			return;
		// Expects "{magFactor}__{utilWeight}"; the weight part may be empty. The limit -1 keeps a
		// trailing empty part, so "0.5__" yields two elements.
		String[] result = value.split("__", -1);
		if(result[0] != null)
			magFactorTextField.setText(result[0]);
		if(result[1] != null)
			utilWeightTextField.setText(result[1]);
	}

	public void setRow(Vector<String> row)
	{
		int i=0;
		for(i=0;i<4;i++){
			this.labels[i].setText(row.get(i));
			this.values[i] = row.get(i);
		}
		// Column 3 is parsed as a float and rounded for the bar, e.g. "42.6" gives 43.
		int x = Math.round(Float.parseFloat(row.get(3)));
		this.improvement.setSelection(x);
		String id = row.get(0);
		// Runs after values[0] is filled, because the modify listener uses it as the key.
		if (resultMap != null) {
			setValue(resultMap.get(id));
		}
	}

	public void setResultMap(Map<String, String> map) {
		resultMap = map;
	}
}
