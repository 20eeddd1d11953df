/*
 * Collects the export settings: a file base name from a history combo, a target directory from a
 * browsing text field, and a filters checkbox. ExportDatasetWizard reads them through the getters
 * in performFinish, so createControl must have run first. createControl casts the owning wizard to
 * ExportDatasetWizard, so this page works only inside one.
 */
package ncsa.gis.ui.wizards.export;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.datasets.FeatureDataset;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Main page for export dataset wizard.
 */
public class MainPage extends BasePage {

	private Text browseText;
	private Button useFilters;
	private Combo fileName;
	
	public MainPage(AbstractUIPlugin plugin) {
		super(plugin);
		setTitle(Messages.getString("MainPage.exportDataset")); //$NON-NLS-1$
		setDescription(Messages.getString("MainPage.description")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite container = EclipseUtils.createFormishContainer(parent);
		fileName = registerHistoryCombo(container,"FILENAME",Messages.getString("MainPage.fileBaseName"));
		browseText = registerDirectoryBrowsingText(container, "BASEDIRECTORY",Messages.getString("MainPage.path"),true);
		useFilters = EclipseUtils.createButton(container,Messages.getString("MainPage.useCurrentFilters"),SWT.CHECK,2,null);
		// Starts ticked; for datasets that are not FeatureDataset it is disabled but stays ticked,
		// so getUseFilters still returns true.
		useFilters.setSelection(true);
		if( ((ExportDatasetWizard)getWizard()).getDataset() instanceof FeatureDataset) {
			useFilters.setEnabled(true);
		} else {
			useFilters.setEnabled(false);
		}
		setControl(container);
	}

	protected void dialogModified() {
	}

	public String getFileName() {
		return fileName.getText();
	}
	
	public String getBaseDirectory() {
		return browseText.getText();
	}
	
	public boolean getUseFilters() {
		return useFilters.getSelection();
	}
}
