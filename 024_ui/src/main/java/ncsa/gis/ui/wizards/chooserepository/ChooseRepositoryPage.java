/*
 * Wizard page with a combo of repositories, optionally limited to ingest repositories, whose
 * choice is read back through getRepository. createControl builds a label and the combo, fills it
 * from the repository content provider and preselects the first entry, so a repository is chosen
 * even if the user changes nothing.
 */
package ncsa.gis.ui.wizards.chooserepository;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.Repository;
import ncsa.gis.ui.providers.RepositoryLabelProvider;
import ncsa.gis.ui.providers.RepositoryManagerContentProvider;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A WizardPage which displays a combo widget for choosing
 * repositories, optionally restricted to ingest repositories.
 */
public class ChooseRepositoryPage extends BasePage {

	protected ComboViewer viewer;
	
	/**
	 * Passed to the content provider when the combo is built; changing it afterwards does not
	 * change the shown list.
	 */
	protected boolean ingestOnly;

	public ChooseRepositoryPage(AbstractUIPlugin plugin, String msg, boolean ingestOnly) {
		super(plugin, Messages.getString("ChooseRepositoryPage.chooseRepository")); //$NON-NLS-1$
		this.setTitle(Messages.getString("ChooseRepositoryPage.selectRepositoryTitle")); //$NON-NLS-1$
		this.setDescription(msg);
		this.ingestOnly = ingestOnly;
	}

	public void createControl(Composite parent) {
		Composite container = EclipseUtils.createFormishContainer(parent);

		Label lbl = new Label(container, SWT.NONE);
		lbl.setText(Messages.getString("ChooseRepositoryPage.selectRepositoryPrompt")); //$NON-NLS-1$

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		Composite choicesContainer = EclipseUtils.createFormishContainer(container);
		choicesContainer.setLayoutData(data);

		// Let's use a combo box for choosing a rep
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		Combo combo = new Combo(choicesContainer, SWT.BORDER);
		combo.setLayoutData(gd);
		ComboViewer viewer = new ComboViewer(combo);
		RepositoryManagerContentProvider rmcp = new RepositoryManagerContentProvider();
		// The ingest restriction is set on the provider before it is attached and given input.
		rmcp.setIngestOnly(this.ingestOnly);
		viewer.setContentProvider(rmcp);
		viewer.setLabelProvider(new RepositoryLabelProvider());
		viewer.setInput("");
		combo.setText("");
		// Preselection happens only when the provider supplied at least one repository; with none
		// the selection stays empty and getRepository returns null.
		if (combo.getItemCount() > 0) {
			viewer.setSelection(new StructuredSelection(viewer.getElementAt(0)));
		}

		setControl(container);
		this.viewer = viewer;
	}

	protected void dialogModified() {
	}
	
	public Repository getRepository()
	{
		// Takes the first selected element; anything that is not a Repository, including an empty
		// selection, yields null.
		Object toReturn = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		
		if (toReturn instanceof Repository)
			return (Repository) toReturn;
		
		return null;
	}

}
