/*
 * Page with one file-browse field. Each edit calls dialogModified, which marks the page complete
 * only when the text is non-empty and names a path that exists, and shows an error message
 * otherwise.
 */
package ncsa.eclipse.core.wizards;

import java.io.File;

import ncsa.eclipse.core.utils.EclipseUtils;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A wizard page for selecting an existing file.
 *
 * @see BasePage
 */
public class FileSelectionPage extends BasePage {
	public static final String TAG_FILENAME = "TAG_FILENAME"; //$NON-NLS-1$
	
	public FileSelectionPage(AbstractUIPlugin plugin, String pageName, String pageDescription) {
		super(plugin);
		
		this.setTitle(pageName);
		this.setDescription(pageDescription);
	}

	public void createControl(Composite parent) {
		Composite composite = EclipseUtils.createFormishContainer(parent);
		
		this.registerFileBrowsingText(composite, TAG_FILENAME, Messages.getString("FileSelectionPage.file"), true); //$NON-NLS-1$
		
		this.setControl(composite);
		// Running the check once at creation shows the empty-field error and keeps the page
		// incomplete from the start.
		this.dialogModified();
	} 
	
	protected void dialogModified() {
		// The page is marked incomplete first, so only the success branch can set it complete.
		this.setPageComplete(false);
		if (this.getValue(TAG_FILENAME).equals("")) { //$NON-NLS-1$
			this.setErrorMessage(Messages.getString("FileSelectionPage.error.fileMustBeSet")); //$NON-NLS-1$
		} else if (!new File(this.getValue(TAG_FILENAME)).exists()) {
			this.setErrorMessage(Messages.getString("FileSelectionPage.error.pathMustBeValid")); //$NON-NLS-1$
		} else {
			// No errors.
			this.setErrorMessage(null);
			this.setPageComplete(true);
		}
	}
}
