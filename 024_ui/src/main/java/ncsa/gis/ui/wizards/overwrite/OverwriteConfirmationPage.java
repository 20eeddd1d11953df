package ncsa.gis.ui.wizards.overwrite;

import ncsa.eclipse.core.providers.ObjectArrayContentProvider;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A wizard page that allows for multi-select through a list of 
 * presumably existing entities.
 */
public class OverwriteConfirmationPage extends BasePage {

	protected boolean ingestOnly;
	private CheckboxTableViewer viewer;
	private Object[] choices;

	/**
	 * @param title of page
	 * @param description description of page style text
	 * @param choices of selectable items
	 */
	public OverwriteConfirmationPage(AbstractUIPlugin plugin, String title, String description, Object[] choices) {
	    super(plugin, title);
        setTitle(title); 
        setDescription(description);
        // The array is kept as given and becomes the table input once createControl runs.
        this.choices = choices;
    }

	/*
	 * (non-Javadoc)
	 * @see ncsa.gis.ui.wizards.BasePage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite control = EclipseUtils.createFormishContainer(parent);

		// List of choices, all checked initially
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		// The table spans two grid columns and takes spare space in both directions.
		gd.horizontalSpan = 2;
		viewer = CheckboxTableViewer.newCheckList(control, SWT.BORDER);
		viewer.setContentProvider(new ObjectArrayContentProvider());
		viewer.setInput(choices);
		// Every choice starts checked, so finishing without changes selects all of them.
		viewer.setAllChecked(true);
		viewer.getControl().setLayoutData(gd);

		setControl(control);
	}

	/* (non-Javadoc)
	 * @see ncsa.gis.ui.wizards.BasePage#dialogModified()
	 */
	protected void dialogModified() {
	}

	/**
	 * Valid only after createControl has built the viewer; returns the items checked at the time
	 * of the call.
	 */
	public Object[] getChosen() {
		return viewer.getCheckedElements();
	}
}
