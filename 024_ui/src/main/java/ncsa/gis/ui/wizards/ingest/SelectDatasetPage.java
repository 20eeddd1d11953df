package ncsa.gis.ui.wizards.ingest;

import java.net.URI;
import java.util.List;

import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.wizards.NamedPage;
import ncsa.gis.ui.wizards.NamedPageWizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.geotools.data.DataStore;

/**
 *  <p>Base class for retrieving various input data sets, uses plug-in architecture to
 *  provide choices.</p>
 */
public abstract class SelectDatasetPage extends NamedPage {

	/**
	 * Stays null until a subclass calls setDataStore.
	 */
	protected DataStore dataStore;
	
	public static final String EXT_PT = "ncsa.gis.ui.dataSourceIngestorPages"; //$NON-NLS-1$
	
	public static final String SELECT_DATASOURCE_PAGE = "SELECT_DATASOURCE_PAGE-"; //$NON-NLS-1$

	public SelectDatasetPage() {
		super(UIPlugin.getDefault());
	}
	
	public SelectDatasetPage(AbstractUIPlugin plugin, String pageName) {
		super(plugin, pageName);
	}

	
	/**
	 * Source fields of the dataset. FieldInfoPage lists each one that no mapping covers, and an
	 * empty array lists none.
	 */
	public abstract String[] getDatasetSchemaFields();
	
	/**
	 * Return selected datastore, should be available after successful page
	 * completion
	 * 
	 * @return datastore
	 */
	public DataStore getSelectedDataStore() {
		return dataStore;
	}
	
	protected void setDataStore(DataStore mds) {
		dataStore = mds;
	}

	public abstract String getFeatureTypeName();
	
	public abstract String getGeometryType();
	
	/**
	 * Return the files to be copied into the repository
	 * 
	 * @return List of file URIs to be ingested
	 */
	public abstract List<URI> getSourceFiles();

	
	/**
	 * The previous page must be a SelectDatasourceTypePage. One schema page per format is made on
	 * first visit, named "SCHEMA_PAGE-" plus the tag, and reused afterwards so its input survives
	 * going back.
	 */
	@Override
	public IWizardPage getNextPage() {
		NamedPageWizard wizard = getNamedPageWizard();
		String formatName = ((SelectDatasourceTypePage)getPreviousPage()).getSelectedTag();
		String pageName = "SCHEMA_PAGE-" + formatName; //$NON-NLS-1$
		SelectSchemaTypePage nextPage = (SelectSchemaTypePage)getNamedPageWizard().getNamedPage(pageName);
		
		if (nextPage == null) {
			nextPage = new SelectSchemaTypePage(UIPlugin.getDefault(), pageName);
			nextPage.setFormat(formatName);
			nextPage.setPageName(pageName);
			wizard.addPage(nextPage);
		}
		
		return nextPage;
	}
	
	protected abstract void dialogModified();

	public abstract void createControl(Composite parent);

	public abstract DatasetProperties initializeDatasetProperties();
}
