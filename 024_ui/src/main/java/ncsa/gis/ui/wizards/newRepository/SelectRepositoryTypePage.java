/*
 * First page of the new-repository wizard, listing the repository types contributed under the
 * plugin key given to PluginChoicePage. getNextPage lazily builds a parameter page for the chosen
 * tag from the EXT_PT extension point. It passes that page the input parameters of an instance of
 * the selected type, names it with the tag and adds it to the wizard. Later calls find the page by
 * that name, so each tag gets at most one parameter page.
 */
package ncsa.gis.ui.wizards.newRepository;

import java.util.Map;

import ncsa.gis.Repository;
import ncsa.gis.ui.wizards.NamedPageWizard;
import ncsa.gis.ui.wizards.PluginChoicePage;
import ncsa.gis.ui.wizards.ingest.SelectDatasetPage;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.geotools.data.DataStore;

public class SelectRepositoryTypePage extends PluginChoicePage {
	private final Logger logger = Logger.getLogger(getClass());
	public static final String REPOSITORY_TYPE_PAGE = "REPOSITORY_TYPE_PAGE";

	public SelectRepositoryTypePage(AbstractUIPlugin plugin, String name) {
		super(plugin, name);
		this.setTitle(Messages.getString("SelectRepositoryTypePage.title"));
		this.setDescription(Messages.getString("SelectRepositoryTypePage.description"));
	}
	
	public IWizardPage getNextPage() {
		// The lookup is by the current tag, so choosing another type builds a new page while pages
		// built for earlier tags stay in the wizard.
		if (getDatasourceSelectorPage() == null) {
			try {
				String tag = getSelectedTag();
				if (tag == null) {
					return null;
				}
				NamedPageWizard wizard = getNamedPageWizard();
				// An instance of the selected type is created only to ask for its parameter names,
				// each mapped to whether it is required.
				Repository repo = (Repository)createSelectedInstance();
				Map<String, Boolean> params = repo.getRepositoryInputParamNames();
				BaseRepositoryParamsPage dsPage = (BaseRepositoryParamsPage)BaseDescriptorHelper.createNew(tag, BaseRepositoryParamsPage.EXT_PT);
				dsPage.setParamList(params);
				dsPage.setPageName(BaseRepositoryParamsPage.REPOSITORY_PARAMS_PAGE + tag);
				wizard.addPage(dsPage);
			} catch (UnknownExtensionException e) {
				logger.fatal("Could not create repository parameters page", e);
				// With no parameter page for this tag there is no next page, and the wizard's
				// canFinish returns false.
				return null;
			}
		}
		return getDatasourceSelectorPage();
	}

	private IWizardPage getDatasourceSelectorPage() {
		String tag = getSelectedTag();
		NamedPageWizard wizard = getNamedPageWizard();
		return wizard.getNamedPage(BaseRepositoryParamsPage.REPOSITORY_PARAMS_PAGE + tag);
	}
	
	public DataStore getSelectedDataStore() {
		IWizardPage page = getDatasourceSelectorPage();
		if (page == null) {
			return null;
		}
		// Only a page that is a SelectDatasetPage can supply a DataStore; any other page type
		// yields null.
		if (page instanceof SelectDatasetPage == false) {
			return null;
		}
		return ((SelectDatasetPage)page).getSelectedDataStore();
	}

	@Override
	protected String getPluginKey() {
		return "ncsa.gis.repositoryTypes";
	}
}
