package ncsa.maeviz.ui.mappingeditor.wizard.simpleeditor;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.ui.wizards.SimpleWizardPage;
import ncsa.maeviz.ui.mappingeditor.types.Rule;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.geotools.feature.AttributeType;

/**
 * Wizard page for creating a sql-like (simple) criteria for
 * a selected field. 
 * 
 * This page allows the user to type in an sql-like statement
 * that can be used to select a subset of the rows from the 
 * database. For example:
 * 
 * FIELD NAME >= 5000
 * 
 * would set up a criteria for the current field with the 
 * selected operator and value. Note that the editor will
 * not verify the syntax of the selection when a field name,
 * operator, and value are entered in the criteria combo 
 * directly. Hence the developer needs to keep track of the
 * type of fields that the operator works on. 
 */
public class AddRulePage extends SimpleWizardPage {

	/**
	 * The control for editing the fieldCriteria. The text of this 
	 * control is set to a previously-defined expression (if any).
	 */
	private Combo fieldCombo;
	
	/** 
	 * The currently selected rule for this field that is defined
	 * in the enclosing editor. This criteria will be 
	 * displayed in this page for editing.
	 */
	private String currentRule = "";
	
	private String[] fieldNames = new String[0];
	
	/**
	 * Constructor for extended attribute wizard page.
	 */
	public AddRulePage() {
		super();
	}

	/**
	 * @param currentRule
	 */
	public AddRulePage(Rule currentRule) {

		// The page edits the rule's toString form; a null rule throws here.
		this.currentRule = currentRule.toString();
	}

	/**
	 * Must run before createDialogControls to fill the combo. A null dataset keeps the previous
	 * names.
	 */
	public void setInventoryDataset(FeatureDataset dataset) {
		if(dataset!=null) {
			AttributeType[] attrs = dataset.getFeatureSource().getSchema().getAttributeTypes();
			fieldNames = new String[attrs.length];
			int i = 0;
			for(AttributeType attrType: attrs ) {
			    fieldNames[i] = attrType.getName();
			    i++;
			}
		}
		
	}
	/* (non-Javadoc)
	 * @see ncsa.gis.ui.wizards.SimpleWizardPage#getResult()
	 */
	public Object getResult() {
		return new Rule(fieldCombo.getText());
	}

	/**
	 * Only shown if called before createDialogControls; later calls change nothing on screen.
	 */
	public void setRule(String rule) {
		currentRule = rule;
	}
	
	/* (non-Javadoc)
	 * @see ncsa.gis.ui.wizards.SimpleWizardPage#createDialogControls(org.eclipse.swt.widgets.Composite)
	 */
	public void createDialogControls(Composite container) {

		setTitle(Messages.getString("AddRulePage.enterRule")); //$NON-NLS-1$
		setMessage(Messages.getString("AddRulePage.instructions")); //$NON-NLS-1$
		/** create the combo box**/
		fieldCombo = EclipseUtils.createCombo(
				container
				, Messages.getString("AddRulePage.rule") //$NON-NLS-1$
				, null
				, 1);
		fieldCombo.setItems(fieldNames);
		// The text is set before the listener is attached, so it fires no modify event. The
		// explicit dialogModified() call below sets the first completion state instead.
		fieldCombo.setText(this.currentRule);
		/** Add a listener to be notified when the combo text is changed **/
		fieldCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				dialogModified();
			}
		});	
		
		/** Set the initial completion state of the page **/
		dialogModified();
	}
	
	/**
	 * Marks the page complete when the rule text is not empty.
	 */
	private void dialogModified() {
	
		// Any non-empty text, even spaces, completes the page; the rule syntax is never checked.
		setPageComplete( (fieldCombo.getText().length() > 0));
	}
	
}
