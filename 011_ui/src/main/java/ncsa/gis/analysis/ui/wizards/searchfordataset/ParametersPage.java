/*
 * Wizard page that lets the user pick one dataset of the given types from a combo, with datasets
 * filtered by the region of interest and listed from the repository manager. The constructor
 * builds the page description from the types. createControl attaches a catalog content provider
 * whose progress callbacks update a searching label. A scheduled UI job then sets the input and
 * swaps the label for the combo. getProperties reads the selection once the wizard finishes.
 */
package ncsa.gis.analysis.ui.wizards.searchfordataset;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.locations.Location;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.ui.filters.ROIFilter;
import ncsa.gis.ui.providers.CatalogContentProvider;
import ncsa.gis.ui.providers.DatasetLabelProvider;
import ncsa.gis.ui.providers.ProgressContentProvider;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;

public class ParametersPage extends BasePage implements ProgressContentProvider.ProgressContentProviderListener {

	private final Logger logger = Logger.getLogger(this.getClass());

	public static final String KEY_PAGE = ParametersPage.class.getName();
	public static final String KEY_ADD_TO_SCENARIO = "KEY_ADD_TO_SCENARIO";

	private ComboViewer datasetViewer;

	private Label searchingLabel;

	private final String[] types;

	private final Location roi;

	public ParametersPage(AbstractUIPlugin plugin, String title, String[] types, Location roi) {
		super(plugin, title);
		this.types = types;
		this.roi = roi;
		setTitle(Messages.getString("ParametersPage.title")); //$NON-NLS-1$
		StringBuilder builder = new StringBuilder();
		builder.append(Messages.getString("ParametersPage.pleaseSelect")); //$NON-NLS-1$
		// Joins the types with the localized separator, e.g. {"A","B"} gives pleaseSelect + "A" +
		// or + "B" + dotDotDot; an empty array leaves only the two fixed parts.
		for (int i = 0; i < types.length; i++) {
			builder.append(types[i]);
			if (i != types.length - 1) {
				builder.append(Messages.getString("ParametersPage.or")); //$NON-NLS-1$
			}
		}
		builder.append(Messages.getString("ParametersPage.dotDotDot")); //$NON-NLS-1$
		setDescription(builder.toString());
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = EclipseUtils.createFormishContainer(parent);

		// The trailing spaces make the initial text longer, so the label starts wider than the
		// bare message.
		searchingLabel = EclipseUtils.createLabel(composite, 
				Messages.getString("ParametersPage.searching")+"                                 ",
				0, 2);
		
		datasetViewer = new ComboViewer(EclipseUtils.createCombo(composite, Messages.getString("ParametersPage.dataset"), null, 1, true)); //$NON-NLS-1$
		datasetViewer.getCombo().setVisibleItemCount(15);
		CatalogContentProvider provider = new CatalogContentProvider(types);
		// Registering this page is what routes the provider's progress calls to progress().
		provider.addProgressListener(this);
		datasetViewer.setContentProvider(provider);

		DatasetLabelProvider labelProvider = new DatasetLabelProvider();
		labelProvider.setShowRepository(true);
		datasetViewer.setLabelProvider(labelProvider);

		ROIFilter roiFilter = new ROIFilter(roi);
		datasetViewer.addFilter(roiFilter);
		// the combo stays hidden behind the searching label until the input has been loaded
		datasetViewer.getCombo().setVisible(false);
		// The input is set in a scheduled UI-thread job, so createControl returns before the
		// repository contents are loaded; only after setInput is the combo shown and the label
		// hidden.
		UIJob job = new UIJob("Updating inputs") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				datasetViewer.setInput(RepositoryManager.getInstance());
				datasetViewer.getCombo().setVisible(true);
				searchingLabel.setVisible(false);
				return Status.OK_STATUS;
			}
		};
		job.schedule();		
		
		registerHistoryButton(composite, KEY_ADD_TO_SCENARIO, Messages.getString("ParametersPage.addToScenario"), true); //$NON-NLS-1$

		setControl(composite);
	}

	public DatasetProperties getProperties() {
		// Requires createControl to have run; returns null when nothing is selected, since the
		// first element of an empty selection is null.
		IStructuredSelection sel = (IStructuredSelection) datasetViewer.getSelection();
		return (DatasetProperties) sel.getFirstElement();
	}

	protected void dialogModified() {
	}

	@Override
	public void progress(int percent) {
		String searching = Messages.getString("ParametersPage.searching"); //$NON-NLS-1$
		searching+=Integer.toString(percent)+"%";
		searchingLabel.setText(searching);
	}
}
