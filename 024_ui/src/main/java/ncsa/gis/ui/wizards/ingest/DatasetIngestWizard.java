package ncsa.gis.ui.wizards.ingest;

import java.net.URI;
import java.util.List;

import ncsa.gis.DatasetIngestor;
import ncsa.gis.Repository;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.MappedDatasetProperties;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.types.Task;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.gis.ui.wizards.NamedPageWizard;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.geotools.data.DataStore;

/**
 * Brings a dataset into a repository. The pages are: the kind of data (one choice per
 * contribution to the dataSourceIngestorPages extension point, tagged with its data format or
 * naming it), the data itself (the page of that contribution), the schema it follows (one of that
 * format, whose format the dataset gets) and the mapping of its
 * fields, a description of its other fields, and finally its name, version and target
 * repository. Finishing ingests it in the background.
 */
public class DatasetIngestWizard extends NamedPageWizard {

	private final Logger logger = Logger.getLogger(getClass());

	public static final String DATASOURCE_TYPE_PAGE = "DATASOURCE_TYPE"; //$NON-NLS-1$
	public static final String USER_DATA_PAGE = "USER_DATA_PAGE"; //$NON-NLS-1$

	/** Prefix of the schema page made for each format, as SelectDatasetPage names it. */
	private static final String SCHEMA_PAGE = "SCHEMA_PAGE-"; //$NON-NLS-1$

	private Repository presetRepository;

	public DatasetIngestWizard() {
		setWindowTitle(Messages.getString("DatasetIngestWizard.title")); //$NON-NLS-1$
	}

	/**
	 * The repository offered first as the target.
	 */
	public void setPresetRepository(Repository repository) {
		this.presetRepository = repository;
	}

	public Repository getPresetRepository() {
		return presetRepository;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	public void addPages() {
		addPage(new SelectDatasourceTypePage(UIPlugin.getDefault(), DATASOURCE_TYPE_PAGE));
		addPage(new UserDataPage(UIPlugin.getDefault(), USER_DATA_PAGE));
	}

	private SelectDatasourceTypePage getTypePage() {
		return (SelectDatasourceTypePage) getNamedPage(DATASOURCE_TYPE_PAGE);
	}

	/**
	 * The data page of the chosen format, or null before one is chosen and made.
	 */
	private SelectDatasetPage getDatasetPage() {
		SelectDatasourceTypePage typePage = getTypePage();
		if (typePage == null || typePage.getSelectedTag() == null)
			return null;
		IWizardPage page = getNamedPage(SelectDatasetPage.SELECT_DATASOURCE_PAGE + typePage.getSelectedTag());
		return page instanceof SelectDatasetPage ? (SelectDatasetPage) page : null;
	}

	private SelectSchemaTypePage getSchemaPage() {
		SelectDatasourceTypePage typePage = getTypePage();
		if (typePage == null || typePage.getSelectedTag() == null)
			return null;
		IWizardPage page = getNamedPage(SCHEMA_PAGE + typePage.getSelectedTag());
		return page instanceof SelectSchemaTypePage ? (SelectSchemaTypePage) page : null;
	}

	/**
	 * Only the pages on the path of the chosen format count; pages made for a format chosen
	 * earlier are ignored.
	 */
	public boolean canFinish() {
		SelectDatasetPage datasetPage = getDatasetPage();
		SelectSchemaTypePage schemaPage = getSchemaPage();
		IWizardPage userPage = getPage(USER_DATA_PAGE);
		return datasetPage != null && datasetPage.isPageComplete() && schemaPage != null && schemaPage.isPageComplete()
				&& userPage.isPageComplete();
	}

	/**
	 * Builds the dataset's properties from the pages and starts the ingest job. Failures of the
	 * ingest are shown to the user when the job ends.
	 */
	public boolean performFinish() {
		SelectDatasetPage datasetPage = getDatasetPage();
		SelectSchemaTypePage schemaPage = getSchemaPage();
		UserDataPage userPage = (UserDataPage) getPage(USER_DATA_PAGE);
		SchemaDescriptor schema = schemaPage.getSelectedSchema();

		final DatasetProperties properties = datasetPage.initializeDatasetProperties();
		properties.setName(userPage.getValue(UserDataPage.INPUT_DATASET_NAME));
		properties.setVersion(userPage.getValue(UserDataPage.INPUT_VERSION));
		properties.setTypeId(schema.getId());
		properties.setDataFormat(schema.getFormat());
		if (properties instanceof MappedDatasetProperties)
			((MappedDatasetProperties) properties).setMapping(schemaPage.getAttributeMap());

		IWizardPage fieldPage = getNamedPage(SelectSchemaTypePage.FIELD_INFO_PAGE + schema.getId());
		if (fieldPage instanceof FieldInfoPage && ((FieldInfoPage) fieldPage).isInitialized())
			properties.setMetadata(((FieldInfoPage) fieldPage).getFieldMetadata());

		String repositoryId = userPage.getSelectedRepoID();
		final Repository repository = repositoryId != null ? RepositoryManager.getInstance().getRepository(repositoryId)
				: presetRepository;
		if (!(repository instanceof DatasetIngestor)) {
			ErrorMessage.showSimpleErrorDlg(getShell(), Messages.getString("DatasetIngestWizard.ingestFailed"), //$NON-NLS-1$
					Messages.getString("DatasetIngestWizard.noRepository")); //$NON-NLS-1$
			return false;
		}

		final DataStore dataStore = datasetPage.getSelectedDataStore();
		final List<URI> files = datasetPage.getSourceFiles();

		datasetPage.saveSettings();
		userPage.saveSettings();

		Task task = new Task() {
			public void execute(IProgressMonitor monitor) throws TaskException {
				try {
					((DatasetIngestor) repository).ingest(properties, dataStore, files, monitor);
				} catch (DataIngestException e) {
					logger.error("Ingest failed", e); //$NON-NLS-1$
					ErrorMessage.showSimpleErrorDlgAsyncExec(Messages.getString("DatasetIngestWizard.ingestFailed"), //$NON-NLS-1$
							e.getMessage());
				}
			}
		};
		TaskManager.getInstance().launchJobFrom(task, Messages.getString("DatasetIngestWizard.ingesting") + properties.getName()); //$NON-NLS-1$
		return true;
	}
}
