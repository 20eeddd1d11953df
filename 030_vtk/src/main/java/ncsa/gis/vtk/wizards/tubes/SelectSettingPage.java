/*
 * Wizard page that reads whether a layer's first feature type style already carries a 3D tube
 * marker and its scaling factor, then shows a check box and a text field for them. createControl
 * seeds tubeOn and scalingFactor from the style before it builds the widgets. The listeners write
 * user edits back into those fields, and the wizard reads them through the getters on finish. The
 * page counts as complete only while the factor text parses as a double.
 */
package ncsa.gis.vtk.wizards.tubes;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.types.GISMapLayer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SelectSettingPage extends BasePage {
	
	protected static final String PAGE_NAME = SelectSettingPage.class.getName();
	
	private final GISMapLayer layer;
	
	
	/**
	 * This default stays when the style has no tube marker.
	 */
	private String scalingFactor = "0.0005"; //$NON-NLS-1$
	private boolean tubeOn = false;
	
	private Button checkOn;
	private Text scalingFactorText;
	
	public SelectSettingPage(AbstractUIPlugin plugin, GISMapLayer layer) {
		super(plugin, PAGE_NAME);
		this.layer = layer;
		this.setTitle(Messages.getString("SelectSettingPage.pageTitle")); //$NON-NLS-1$
		this.setDescription(Messages.getString("SelectSettingPage.pageDesc")); //$NON-NLS-1$
	}

	@Override
	protected void dialogModified() {
		setPageComplete(false);
		
		try {
			// The string is parsed only to check it, and the raw text is what gets passed on. This
			// check runs even while the tube is switched off.
			Double.parseDouble(scalingFactor);  			
		} catch (NumberFormatException nfe) {  	  			
			setErrorMessage(Messages.getString("SelectSettingPage.nonNumericError")); //$NON-NLS-1$
			return;
		}	
		
		setErrorMessage(null);
		setPageComplete(true);		
	}

	@Override
	public void createControl(Composite parent) {
		// Only the first feature type style is inspected, which matches the style the wizard
		// rewrites.
		String [] semanticIds = layer.getStyle().getFeatureTypeStyles()[0].getSemanticTypeIdentifiers();
		for (String id : semanticIds) {
			if(id.startsWith("maeviz-3DTube")) { //$NON-NLS-1$
				tubeOn = true;
				// Takes the text after the first colon, so "maeviz-3DTube:0.001" gives "0.001". If
				// several ids match, the last one wins.
				scalingFactor = id.split(":")[1]; //$NON-NLS-1$
			}
		}
		
		Composite container = EclipseUtils.createFormishContainer(parent);
		
		checkOn = EclipseUtils.createFillingButton(container, Messages.getString("SelectSettingPage.turnOnTubeLabel"), SWT.CHECK, 2, createSelectionListener()); //$NON-NLS-1$
		checkOn.setSelection(tubeOn);
		
		scalingFactorText = EclipseUtils.createLabelledText(container, Messages.getString("SelectSettingPage.scalingFactorLabel"), scalingFactor, new MyModifyListener()); //$NON-NLS-1$
		scalingFactorText.setEnabled(tubeOn);
		
		
		setControl(container);
		// Validates once so that the initial completeness and error message reflect the seeded
		// factor.
		dialogModified();
	}
	
	protected SelectionListener createSelectionListener () {
		return new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				// The text field is enabled only while the box is checked. The typed factor is
				// kept either way.
				tubeOn = checkOn.getSelection();
				
				if (checkOn.getSelection()) {					
					scalingFactorText.setEnabled(true);
				} else {
					scalingFactorText.setEnabled(false);
				}
				dialogModified();
			}
		};
	}
	
	public boolean isTubeEnabled() {
		return tubeOn;
	}
	
	public String getScalingFactor() {
		return scalingFactor;
	}
	
	protected class MyModifyListener implements ModifyListener {
		
		public void modifyText(ModifyEvent event) {
			// Each edit updates the factor straight away, so getScalingFactor returns the latest
			// text.
			scalingFactor = scalingFactorText.getText();
			dialogModified();
		}
		
	}

}
