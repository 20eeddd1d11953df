/*
 * Builds the wizard page where the user picks a target repository, enters a dataset name and can
 * tick a filter checkbox. createControl lays out the repository combo, a history combo stored
 * under KEY_NAME and, only when showFilterButton is true, the checkbox. The owning wizard reads
 * the choices back through getRepository, the BasePage value for KEY_NAME and isUseFilter, so
 * those calls need createControl to have run first. The ingestOnly flag must be set in the
 * constructor, because createControl hands it to the repository content provider.
 */
package ncsa.gis.ui.wizards.publishdataset;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.Repository;
import ncsa.gis.ui.providers.RepositoryLabelProvider;
import ncsa.gis.ui.providers.RepositoryManagerContentProvider;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class MainPage extends BasePage
{
	private final Logger logger = Logger.getLogger(getClass());
	public static final String KEY_NAME = "KEY_NAME"; //$NON-NLS-1$
	protected boolean ingestOnly;
	private final String datasetName;
	private Button useFilters;
	private ComboViewer repositoryViewer;
	/**
	 * Decides whether createControl makes the filter checkbox; when false, useFilters stays null
	 * for the life of the page.
	 */
	private boolean showFilterButton=true;
	
	public MainPage(AbstractUIPlugin plugin, String datasetName, boolean ingestOnly, boolean showButton) {
		super(plugin, Messages.getString("MainPage.publishDatasetName")); //$NON-NLS-1$
		this.datasetName = datasetName;
		this.showFilterButton=showButton;
		
		setTitle( Messages.getString("MainPage.title")); //$NON-NLS-1$
		setDescription( Messages.getString("MainPage.description")); //$NON-NLS-1$
		this.ingestOnly = ingestOnly;
	}
		
	
	@Override
	public void createControl(Composite parent)
	{
		Composite main = EclipseUtils.createFormishContainer(parent );
		
		repositoryViewer = createRepositoryViewer(main);
		// Registers the name field under KEY_NAME with datasetName as its starting text;
		// PublishDatasetWizard reads the typed name back with getValue(KEY_NAME).
		registerHistoryCombo( main, KEY_NAME, Messages.getString("MainPage.datasetNameLabel"), datasetName, true); //$NON-NLS-1$
		
		logger.debug("Show filter button: "+showFilterButton);
		if (showFilterButton) {
		useFilters = EclipseUtils.createFillingButton(main, Messages.getString("MainPage.userFiltersLabel"), SWT.CHECK, null); //$NON-NLS-1$
		}
		setControl( main );
	}	
	
	/**
	 * Creates a combo box for the user to select a repository.
	 * @param parent - parent composite
	 * @return the repository viewer 
	 */
	private ComboViewer createRepositoryViewer(Composite parent) {
		Combo combo = EclipseUtils.createCombo(parent, Messages.getString("MainPage.selectRepoLabel"), null, 1); //$NON-NLS-1$
		ComboViewer comboViewer = new ComboViewer(combo);
		
		RepositoryManagerContentProvider provider = new RepositoryManagerContentProvider();
		provider.setIngestOnly(ingestOnly);
		comboViewer.setContentProvider(provider);
		comboViewer.setLabelProvider(new RepositoryLabelProvider());
		comboViewer.setInput(""); //$NON-NLS-1$
		// Clears the combo text so it shows nothing unless the step below selects a repository.
		combo.setText(""); //$NON-NLS-1$
		
		// Preselects the first repository when at least one is listed, so a user who never touches
		// the combo still gets one; with an empty list the selection stays empty and getRepository
		// returns null.
		if (combo.getItemCount()>0)
			comboViewer.setSelection(new StructuredSelection(comboViewer.getElementAt(0)));
		
		return comboViewer;
	}

	@Override
	protected void dialogModified() {
	}
	
	public Repository getRepository() {
		IStructuredSelection selection = (IStructuredSelection) repositoryViewer.getSelection();
		Object o = selection.getFirstElement();
		// An empty selection gives a null first element, which fails the instanceof test and falls
		// through to null.
		if (o instanceof Repository)
			return (Repository) o;

		return null;
	}

	/**
	 * @return true if we should create a filtered dataset on publish.
	 */
	public boolean isUseFilter() {
		// No checkbox exists when showFilterButton was false, so the answer defaults to false.
		if (useFilters==null) return false;
		return useFilters.getSelection();
	}
}
