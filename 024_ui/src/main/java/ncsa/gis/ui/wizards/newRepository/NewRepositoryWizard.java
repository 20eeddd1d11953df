/*
 * Wizard that creates a new repository. Its type page builds the matching parameter page on
 * demand. performFinish takes the name and connection parameters from that page and the selected
 * type tag, and asks RepositoryManager to create the repository. On failure it shows an error
 * dialog against the repository view captured in init. canFinish allows finishing only when the
 * parameter page exists and is complete.
 */
package ncsa.gis.ui.wizards.newRepository;

import java.util.Map;

import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.gis.ui.views.RepositoryView;
import ncsa.gis.ui.wizards.NamedPageWizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewRepositoryWizard extends NamedPageWizard implements INewWizard {
	
	private final Logger logger = Logger.getLogger(getClass());
	private RepositoryView repoView;
	
	public void addPages() {
		addPage(new SelectRepositoryTypePage(UIPlugin.getDefault(), SelectRepositoryTypePage.REPOSITORY_TYPE_PAGE));
		addPage(new SelectRepositoryTypePage(UIPlugin.getDefault(), SelectRepositoryTypePage.REPOSITORY_TYPE_PAGE + "dummy"));
	}
	
	public boolean performFinish() {
		RepositoryManager repoMgr = RepositoryManager.getInstance();
		
		String tag = null;
		SelectRepositoryTypePage repoTypePage = (SelectRepositoryTypePage)this.getNamedPage(SelectRepositoryTypePage.REPOSITORY_TYPE_PAGE);
		// getNextPage returns the parameter page already registered for the selected tag, so this
		// is the same instance the user filled in.
		BaseRepositoryParamsPage paramsPage = (BaseRepositoryParamsPage)repoTypePage.getNextPage();
		String name = paramsPage.getValue(BaseRepositoryParamsPage.REPO_NAME);
		Map<String, String> connectionParams = paramsPage.getParams();
		tag = repoTypePage.getSelectedTag();
		// Returning false keeps the wizard open after the error dialog.
		if (!repoMgr.createRepository(name, tag, connectionParams)) {
			ErrorMessage.showSimpleErrorDlg(repoView, Messages.getString("NewRepositoryWizard.cantCreateError"),
					Messages.getString("NewRepositoryWizard.cantCreateErrorDetail"));
			return false;
		}
		
		return true;
	}
	
	public boolean canFinish() {
		SelectRepositoryTypePage repoPage = (SelectRepositoryTypePage)getNamedPage(SelectRepositoryTypePage.REPOSITORY_TYPE_PAGE);
		BaseRepositoryParamsPage paramsPage = (BaseRepositoryParamsPage)repoPage.getNextPage();
		if (paramsPage == null)
			return false;
		if (paramsPage.isPageComplete()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Need to get a reference to the active Repository View, since that's where
		// errors will be shown.
		try {
			// Uses the first workbench window's active page. findView yields null when the view is
			// not open, and the cast passes that null through, so only a view of another type
			// reaches the catch.
			repoView = (RepositoryView)
			workbench.getWorkbenchWindows()[0].getActivePage().findView(RepositoryView.ID);
		} catch (ClassCastException ce) {
			logger.error("Could not find the repository view for refreshing");
			repoView = null;
		}
	}
}
