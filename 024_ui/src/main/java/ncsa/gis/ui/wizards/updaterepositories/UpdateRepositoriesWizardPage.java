/*
 * Shows two checklists, one of new repositories to add and one of deprecated ones to remove, with
 * every entry checked at first, and reports the entries still checked. setRepositories must run
 * before createDialogControls, which reads both list sizes and fails on null lists. When both
 * lists are empty only an up-to-date message is shown.
 */
package ncsa.gis.ui.wizards.updaterepositories;

import java.util.List;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.Repository;
import ncsa.gis.ui.providers.RepositoryLabelProvider;
import ncsa.gis.ui.wizards.SimpleWizardPage;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Choose the repositories to add and the deprecated ones to remove.
 */
public class UpdateRepositoriesWizardPage extends SimpleWizardPage {
	List<Repository> newRepos;
	List<Repository> deprecated;

	private CheckboxTableViewer toAddList;
	private CheckboxTableViewer toRemoveList;
	
	public void setRepositories(List<Repository> newRepos, List<Repository> deprecated) {
		this.newRepos = newRepos;
		this.deprecated = deprecated;
	}
	
	@Override
	public void createDialogControls(Composite parent) {
		setTitle(Messages.getString("UpdateRepositoriesWizardPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("UpdateRepositoriesWizardPage.description")); //$NON-NLS-1$
		
		// if there are no new or deprecated repositories, then just show up-to-date label and exit.
		if (newRepos.size() == 0 && deprecated.size() == 0) {
			// The title and description set just above are replaced here with the up-to-date
			// versions.
			setTitle(Messages.getString("UpdateRepositoriesWizardPage.noneTitle")); //$NON-NLS-1$
			setDescription(Messages.getString("UpdateRepositoriesWizardPage.upToDateDesc")); //$NON-NLS-1$
			
			EclipseUtils.createLabel(parent, Messages.getString("UpdateRepositoriesWizardPage.upToDateMessage"), SWT.NONE, 2); //$NON-NLS-1$
			
			// Returning here leaves both viewers null, which getResult relies on to return null.
			return;
		}
		
		EclipseUtils.createLabel(parent, Messages.getString("UpdateRepositoriesWizardPage.newToAdd"), SWT.NONE, 2); //$NON-NLS-1$
		// The provider returns the list it was built with and ignores the viewer's input. setInput
		// below is still needed so the viewer asks it for elements.
		toAddList = EclipseUtils.createCheckList(parent, new MyChecklistProvider(newRepos), new RepositoryLabelProvider(), SWT.NONE);
		toAddList.setInput(newRepos);
		// Checking happens after setInput because items exist only once input is set.
		toAddList.setAllChecked(true);

		EclipseUtils.createLabel(parent, Messages.getString("UpdateRepositoriesWizardPage.deprecatedToDelete"), SWT.NONE, 2); //$NON-NLS-1$
		toRemoveList = EclipseUtils.createCheckList(parent, new MyChecklistProvider(deprecated), new RepositoryLabelProvider(), SWT.NONE);
		toRemoveList.setInput(deprecated);
		toRemoveList.setAllChecked(true);		
	}
	

	/**
	 * Returns the checked items to add and the checked items to remove.
	 */
	@Override
	public Object getResult() {
		// Both viewers are created together, so testing one covers both.
		if (toAddList == null)   return null;
		
		Object[] checkedToAdd = toAddList.getCheckedElements();
		Object[] checkedToRemove = toRemoveList.getCheckedElements();
		
		// Index 0 holds the entries to add and index 1 the entries to remove. For example, with
		// two of three new repositories checked and one deprecated one checked, the result is {{a,
		// b}, {d}}.
		return new Object[][] {checkedToAdd, checkedToRemove};
	}
	

	private class MyChecklistProvider implements IStructuredContentProvider {
		List<Repository> repos;

		public MyChecklistProvider(List<Repository> repos) {
			this.repos = repos;
		}

		public Object[] getElements(Object inputElement) {
			// Each call returns a new array from the captured list.
			return repos.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {	
		}
		
	}}
