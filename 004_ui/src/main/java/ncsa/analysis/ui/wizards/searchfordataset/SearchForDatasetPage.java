/*
 * Wizard page for picking one or more datasets from a filterable tree. The tree is fed by a
 * content provider over the repository manager, an optional scenario and an optional use case. The
 * description is built at construction from the accepted types or, when none are given, from a
 * format whose types are looked up. The content provider reports search progress through
 * progress(), which updates a percentage label on the UI thread and refreshes the tree, and
 * selection changes mark the page complete. setScenario, setUseCase and setFilter must be called
 * before createControl, which is the only place they are read.
 */
package ncsa.analysis.ui.wizards.searchfordataset;

import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.gef.providers.CatalogAndScenarioContentProvider;
import ncsa.analysis.ui.providers.AnalysisDatasetLabelProvider;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.Dataset;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.locations.Location;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.providers.DatasetLabelProvider;
import ncsa.gis.ui.providers.ProgressContentProvider;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SearchForDatasetPage extends BasePage implements ProgressContentProvider.ProgressContentProviderListener {

	private final Logger logger = Logger.getLogger(this.getClass());

	public static final String KEY_PAGE = SearchForDatasetPage.class.getName();

	private ListViewer listViewer;
	private Label searchingLabel;
	/**
	 * Replaced in the constructor with the types derived from the format when no types are passed.
	 */
	private String[] types;
	private final Location roi;
	private Scenario scenario;
	/**
	 * Checked both before a progress update is queued and again when it runs, because the page can
	 * be disposed in between.
	 */
	private boolean isDisposed = false;
	private ViewerFilter filter;
	private CatalogAndScenarioContentProvider myContentProvider;
	private UseCase useCase;
	private FilteredTree filteredTree;

	public SearchForDatasetPage(AbstractUIPlugin plugin, String id, String format, String[] types, Location roi) {
		super(plugin, id);

		this.types = types;
		this.roi = roi;

		setTitle(Messages.getString("ParametersPage.title"));
		StringBuilder description = new StringBuilder();

		description.append(Messages.getString("ParametersPage.pleaseSelect"));

		// Up to three types are listed, joined by the "or" text. For example, {"A","B"} gives the
		// prompt + "A" + or + "B" + the trailing dots.
		if (types.length <= 3) {
			for (int i = 0; i < types.length; i++) {
				description.append(types[i]);
				if (i != (types.length - 1)) {
					description.append(Messages.getString("ParametersPage.or"));
				}
			}
		} else {
			// With more than three types the list would be too long, so the prompt is discarded
			// and a generic message is used instead.
			description = new StringBuilder();
			description.append(Messages.getString("SearchForDatasetPage.selectForThisItem"));
			
		}
		
		// no explicit types given: derive them from the dataset format
		if (types.length == 0 && !"".equals(format)) {
			// With zero types the loop above appended nothing after the prompt, so the format name
			// takes the place of the type names.
			description.append(format);
			// These derived types are what the content provider receives in createControl.
			this.types = SchemaProvider.getTypesFromDatasetFormat(format);
		}

		description.append(Messages.getString("ParametersPage.dotDotDot"));

		setDescription(description.toString());
	}

	public void setScenario(Scenario s) {
		scenario = s;
	}

	public void createControl(Composite parent) {

		Composite c = EclipseUtils.createFormishContainer(parent);

		String labelDatasets = Messages.getString("ParametersPage.searching");
		// Trailing spaces widen the label's initial size so that later text carrying the
		// percentage fits without a new layout.
		labelDatasets += "                                 ";

		searchingLabel = EclipseUtils.createLabel(c, labelDatasets , SWT.NONE, 2);

		myContentProvider = new CatalogAndScenarioContentProvider(types);
		myContentProvider.addProgressListener(this);

		DatasetLabelProvider lbp = new AnalysisDatasetLabelProvider();
		lbp.setShowRepository(true);

		((SearchForDatasetWizard) getWizard()).allowMultiple();

		GridData filteredTreeGData = EclipseUtils.createFillingGridData(2);
		filteredTreeGData.grabExcessVerticalSpace = true;
		filteredTreeGData.verticalAlignment = GridData.FILL;

		PatternFilter patternFilter = new PatternFilter();
		filteredTree = new FilteredTree(c, SWT.MULTI, patternFilter);
		filteredTree.setLayoutData(filteredTreeGData);
		filteredTree.getViewer().setLabelProvider(lbp);
		filteredTree.getViewer().setContentProvider(myContentProvider);
		// The input is the repository manager, then the scenario, then the use case; the last two
		// are null unless set before this call.
		filteredTree.getViewer().setInput(new Object[] { RepositoryManager.getInstance(), scenario, useCase });
		filteredTree.getViewer().addSelectionChangedListener(new MySelectionListener());

		if (filter != null) {
			filteredTree.getViewer().addFilter(filter);
		}

		// The page starts incomplete; only a non-empty selection in the tree enables finishing.
		setPageComplete(false);
		getWizard().getContainer().updateButtons();

		setControl(c);
	}

	private class MySelectionListener implements ISelectionChangedListener {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			setPageComplete(getSelectedItems().length > 0);
			getWizard().getContainer().updateButtons();
		}
	}

	/**
	 * Returns an array the same size as the selection, in selection order. A Dataset becomes its
	 * data id, a DatasetProperties becomes its unique id, and any other object is passed through
	 * unchanged.
	 */
	public Object[] getSelectedItems() {
		IStructuredSelection selection = (IStructuredSelection) filteredTree.getViewer().getSelection();
		
		Object[] items = new Object[selection.size()];
		int i = 0;
		for (Object obj : selection) {
			if (obj instanceof Dataset) {
				items[i] = ((Dataset)obj).getDataId();
			} else if (obj instanceof DatasetProperties) {
				items[i] = ((DatasetProperties)obj).getDatasetUniqueId();
			} else {
				items[i] = obj;
			}
			i++;
		}
		return items;
	}

	/**
	 * Each report is handed to the UI thread with asyncExec, since the label and the tree may only
	 * be touched there.
	 */
	public void progress(final int totalPercent) {
		if (!isDisposed) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (!isDisposed) {
						String s = Messages.getString("ParametersPage.searching");
						s += Integer.toString(totalPercent);
						s += "%";
						searchingLabel.setText(s);

						// Refreshing lets rows that arrived since the last report appear in the
						// tree.
						filteredTree.getViewer().refresh();

						// At 100 percent the search is finished, so the progress label is hidden.
						if (totalPercent == 100) {
							searchingLabel.setVisible(false);
						}
					}
				}
			});
		}
	}

	@Override
	protected void dialogModified() {
	}

	@Override
	public void dispose() {
		super.dispose();
		// Once set, queued progress runnables return without touching the disposed widgets;
		// cancelStreaming then stops further results.
		isDisposed = true;
		myContentProvider.cancelStreaming();
	};

	/**
	 * Applied only in createControl, so it has no effect if set after the control exists.
	 */
	public void setFilter(ViewerFilter filter) {
		this.filter = filter;
	}

	public void setUseCase(UseCase useCase) {
		this.useCase = useCase;
	}
}
