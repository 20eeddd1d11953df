/*
 * Drives the new-repository wizard through a real WizardDialog on a throwaway shell. It picks the
 * local type, then fills the name and location on the parameters page and finishes. Afterwards it
 * checks that the repository manager holds a writable repository and that the repository view's
 * content provider lists that same object.
 */
package ncsa.gis.ui.wizards.newRepository;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import ncsa.gis.Repository;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.ui.GisTestSupport;
import ncsa.gis.ui.providers.RepositoryManagerContentProvider;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A user creates a local repository with the new-repository wizard, and the repository view lists
 * it.
 */
public class NewRepositoryWizardTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void createsLocalRepositoryShownInRepositoryView() throws Exception {
		// The platform state lives in a fresh temporary folder, so repositories from earlier runs
		// are absent; the folder rule deletes it after the test.
		GisTestSupport.start(folder.newFolder("state"));
		String location = folder.newFolder("local").getPath();

		Shell shell = new Shell(Display.getDefault());
		try {
			NewRepositoryWizard wizard = new NewRepositoryWizard();
			WizardDialog dialog = new WizardDialog(shell, wizard);
			// create() builds every page's controls; without it the type page's getControl() would
			// be null and choose would have nothing to search.
			dialog.create();
			SelectRepositoryTypePage typePage = (SelectRepositoryTypePage) wizard
					.getNamedPage(SelectRepositoryTypePage.REPOSITORY_TYPE_PAGE);
			GisTestSupport.choose(typePage.getControl(), "Local repository");
			// The page after the type page depends on the type chosen, so it is fetched only after
			// choose; showPage makes it the dialog's current page.
			IWizardPage next = typePage.getNextPage();
			dialog.showPage(next);
			BaseRepositoryParamsPage paramsPage = (BaseRepositoryParamsPage) next;
			paramsPage.setValue(BaseRepositoryParamsPage.REPO_NAME, "My data");
			// Repository parameters are keyed by the REPO_PARAMS prefix followed by the parameter
			// name.
			paramsPage.setValue(BaseRepositoryParamsPage.REPO_PARAMS + "Location", location);

			assertTrue(wizard.canFinish());
			assertTrue(wizard.performFinish());
		} finally {
			shell.dispose();
		}

		// Looked up by the name typed on the parameters page; contains compares with equals.
		Repository created = RepositoryManager.getInstance().getRepository("My data");
		Object[] shown = new RepositoryManagerContentProvider().getElements(RepositoryManager.getInstance());
		assertTrue(Arrays.asList(shown).contains(created));
		assertTrue(created.isWritable());
	}
}
