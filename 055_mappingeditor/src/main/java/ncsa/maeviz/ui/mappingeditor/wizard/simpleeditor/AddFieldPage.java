package ncsa.maeviz.ui.mappingeditor.wizard.simpleeditor;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.ui.wizards.SimpleWizardPage;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.geotools.feature.AttributeType;

/**
 * Wizard page for creating a sql-like (simple) criteria for
 * a selected field. 
 */
public class AddFieldPage extends SimpleWizardPage {

	/*
	 * An array of attribute names listed by the combo box. The 
	 * names of the attributes in the selected
	 * dataset are set using the setInventoryDataset method.
	 */
	String[] fieldNames = new String[0];
	
	/**
	 * The control allow the user to choose from a list of 
	 * fields in the selected dataset. 
	 */
	private Combo fieldCombo;
	
	public AddFieldPage(FeatureDataset dataset) {
		super();
		setInventoryDataset(dataset);
	}

	/**
	 * @param dataset
	 */
	public void setInventoryDataset(FeatureDataset dataset) {

		// A null dataset leaves fieldNames unchanged, so the combo keeps the previous list, or
		// shows none before any dataset is set.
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
		// Only valid after createDialogControls has built the combo; the result is the typed or
		// chosen text.
		return fieldCombo.getText();
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.ui.wizards.SimpleWizardPage#createDialogControls(org.eclipse.swt.widgets.Composite)
	 */
	public void createDialogControls(Composite container) {

		setTitle(Messages.getString("AddFieldPage.selectField")); //$NON-NLS-1$
		setMessage(Messages.getString("AddFieldPage.selectCriteriaField")); //$NON-NLS-1$

		/** create the combo box**/
		fieldCombo = EclipseUtils.createCombo(
				container
				, Messages.getString("AddFieldPage.fieldName") //$NON-NLS-1$
				, null
				, 1);
		// The names are copied into the combo only here, so setInventoryDataset has no effect on
		// an existing combo.
		fieldCombo.setItems(fieldNames);
	}
}
