/*
 * Edits an existing repository's name and connection parameters. setRepository must be called
 * first: it creates a repository of the same type to learn the input parameter names and creates
 * the matching parameter page from the extension registry, or else sets canShow to false and shows
 * an error. Callers check canShow before opening the dialog; addPages then fills the page with the
 * current values, and performFinish passes the edited values to
 * RepositoryManager.replaceRepository.
 */
package ncsa.gis.ui.wizards.repositoryproperties;

import java.util.Map;

import ncsa.gis.Repository;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.gis.ui.wizards.newRepository.BaseRepositoryParamsPage;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;

/** 
 * This wizard is used to modify a repositories properties. 
 */
public class RepositoryPropertiesWizard extends Wizard {
	private final Logger logger = Logger.getLogger(getClass());

	protected Repository repository;
	protected String prompt;
	protected boolean ingestOnly;
	protected boolean canShow=true;
	private BaseRepositoryParamsPage page;

	@Override
	public void addPages() {
		// Adds no page when setRepository failed or was never called, leaving page null.
		if (page==null) return;
		Map params = repository.getConnectionParameters();
		// The repository name travels with the connection parameters under REPO_NAME so the page
		// can show it as an editable field.
		params.put("REPO_NAME", repository.getName()); //$NON-NLS-1$
		addPage(page);
		page.setConnectionValues(params);
	}

	public void setPrompt(String s) {
		this.prompt = s;
	}

	@Override
	public boolean performFinish() {
		RepositoryManager repositoryManager = RepositoryManager.getInstance();

		// The repository keeps its type; only the name read back from REPO_NAME and the page's
		// parameter map are replaced.
		String name = page.getValue("REPO_NAME"); //$NON-NLS-1$
		
		Map params = page.getParams();
		
		//modify the repository
		boolean ok = repositoryManager.replaceRepository(repository, name, repository.getRepositoryType(), 
				params);
		
		// On failure the user sees an error dialog and false keeps the wizard open for another
		// attempt.
		if (!ok){
			ErrorMessage.showSimpleErrorDlg(getShell(), 
					Messages.getString("RepositoryPropertiesWizard.cantModifyRepoError"), //$NON-NLS-1$
					Messages.getString("RepositoryPropertiesWizard.cantModifyRepoErrorDesc")); //$NON-NLS-1$
			return false;
		}
		

		return true;
	}

	public void setRepository(Repository repository) {
		this.repository = repository;
		
		
		String type = repository.getRepositoryType();
		// A repository with no type that carries the plugin's cache name gets an information
		// dialog instead of an editing page.
		if (type==null&&repository.getName().equals(UIPlugin.CACHE_NAME)) {
			canShow=false;
			ErrorMessage.showSimpleErrorDlg(getShell(), 
					Messages.getString("RepositoryPropertiesWizard.cacheInfo"), //$NON-NLS-1$
					Messages.getString("RepositoryPropertiesWizard.cacheInfoDesc")); //$NON-NLS-1$
			
			return;
		}
		
		try {
			//get the input parameter names for this repository type
			
			Repository repo = (Repository) BaseDescriptorHelper.createNew(type, "ncsa.gis.repositoryTypes"); //$NON-NLS-1$
			
			Map paramList = repo.getRepositoryInputParamNames();
			// Both lookups use the same repository type id, so the parameter names and the page
			// that edits them come from matching extensions.
			page = (BaseRepositoryParamsPage) BaseDescriptorHelper.createNew(type, "ncsa.gis.ui.repositoryParamsPages"); //$NON-NLS-1$
		
			page.setParamList(paramList);
		}
		catch (UnknownExtensionException e){
			e.printStackTrace();
			// An unknown type leaves page null, so addPages adds nothing and canShow reports
			// false.
			canShow=false;
			ErrorMessage.showSimpleErrorDlg(getShell(), 
					Messages.getString("RepositoryPropertiesWizard.unknownRepoTypeError"), //$NON-NLS-1$
					Messages.getString("RepositoryPropertiesWizard.unknownRepoTypeErrorDesc")); //$NON-NLS-1$
		}
	}

	/**
	 * @return the repository being modified (may be unchanged).
	 */
	public Repository getRepository() {
		return repository;
	}

	/**
	 * @return true if there is an associated page to show. 
	 */
	public boolean canShow() {
		return canShow;
	}
}
