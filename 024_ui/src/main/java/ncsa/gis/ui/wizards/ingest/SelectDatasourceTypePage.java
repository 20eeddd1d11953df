package ncsa.gis.ui.wizards.ingest;

import ncsa.gis.ui.wizards.PluginChoicePage;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.geotools.data.DataStore;

/**
 * <p>
 * Basic selection page for choosing a type of data to ingest, either a file,
 * local web service, etc.
 * </p>
 * <p>
 * Uses extension point to decide what to list
 * </p>
 * 
 */			
public class SelectDatasourceTypePage extends PluginChoicePage {
	private final Logger logger = Logger.getLogger(this.getClass());
	
	public static final String FILE_TYPE = "FILE_TYPE"; //$NON-NLS-1$	
	public static final String SELECT_FILE_PAGE = "SELECT_FILE_PAGE-"; //$NON-NLS-1$

	public SelectDatasourceTypePage(AbstractUIPlugin plugin, String pageName) {
		super(plugin, pageName);
		
		setTitle(Messages.getString("SelectDatasourceTypePage.selectFileTypeTitle")); //$NON-NLS-1$
		setDescription(Messages.getString("SelectDatasourceTypePage.pageDescription")); //$NON-NLS-1$
	}

	@Override
	protected String getPluginKey() {
		return SelectDatasetPage.EXT_PT;
	}
	
	/**
	 * Creates the dataset page for the selected extension on first visit and reuses it later. If
	 * the extension cannot be created, the failure is logged and there is no next page.
	 */
	@Override
	public IWizardPage getNextPage() {
		if (getDatasourceSelectorPage() == null) {
			try {
				String tag = getSelectedPluginDescriptor().getTag();
				Wizard wizard = (Wizard) getWizard();
				SelectDatasetPage datasetPage = (SelectDatasetPage) BaseDescriptorHelper
						.createNew(tag, SelectDatasetPage.EXT_PT);
				// This name must match the one getDatasourceSelectorPage builds, or a new page
				// would be added on every call.
				datasetPage.setPageName(SelectDatasetPage.SELECT_DATASOURCE_PAGE + tag);
				wizard.addPage(datasetPage);
			} catch (UnknownExtensionException e1) {
				logger.fatal("Could not create datasource selection page", e1); //$NON-NLS-1$
				return null;
			}
		}
		return getDatasourceSelectorPage();
	}
	
	/**
	 * Returns an empty array before the dataset page exists, and null if that page is not a
	 * SelectDatasetPage; callers must handle both.
	 */
	public String[] getSchemaFields() {
		IWizardPage selPage = getDatasourceSelectorPage();
		if(selPage == null)
			return new String[0];
		
		if(selPage instanceof SelectDatasetPage) {
			return ((SelectDatasetPage) selPage).getDatasetSchemaFields();
		}

		return null;
	}
	
	/**
	 * The lookup uses the current selection, so changing the choice switches to that type's page.
	 * A plugin descriptor must be selected.
	 */
	private IWizardPage getDatasourceSelectorPage() {
		String tag = getSelectedPluginDescriptor().getTag();
		String pageName = SelectDatasetPage.SELECT_DATASOURCE_PAGE + tag;
		return getNamedPageWizard().getNamedPage(pageName);
	}
	
	/**
	 * Get the generated datastore, will be null if the datastore selector page
	 * does not exist or file is not specified. Will be valid if the page
	 * handles the event of completing the requirements.
	 * 
	 * @return DataStore containing list of memory features
	 */
	public DataStore getSelectedDataStore() {
		IWizardPage selPage = getDatasourceSelectorPage();
		
		if(selPage == null)
			return null;
		
		if(selPage instanceof SelectDatasetPage) {
			return ((SelectDatasetPage) selPage).getSelectedDataStore();
		}
		
		return null;
	}
}
