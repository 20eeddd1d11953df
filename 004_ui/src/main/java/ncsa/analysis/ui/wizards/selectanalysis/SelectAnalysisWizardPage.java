/*
 * A wizard page that lets the user pick an analysis and shows the chosen analysis's description
 * beside the picker, in a split pane. If no list was supplied before createControl, the picker is
 * a category tree whose content provider is given a string input; otherwise it is a flat list of
 * the supplied AnalysisDescription objects. Every selection change goes through handleSelection.
 * That method turns the chosen element into an AnalysisDescription, fills the description box, and
 * marks the page complete only when a result exists. The owning wizard reads that result through
 * getAnalysisDescriptor after Finish.
 */
package ncsa.analysis.ui.wizards.selectanalysis;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.NewAnalysisDescriptor;
import ncsa.analysis.ui.providers.AnalysisDescriptionCategoryLabelProvider;
import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.ui.providers.CategoryDescriptorContentProvider;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;

public class SelectAnalysisWizardPage extends WizardSelectionPage {
	/**
	 * One help context id is used both for the sash registration and for performHelp, so both lead
	 * to the same topic.
	 */
	private String helpContext = "ncsa.gis.ui.select_analysis_wizard";
	/**
	 * This holds either a TreeViewer or a ListViewer, chosen once in createControl.
	 */
	private StructuredViewer viewer;

	/**
	 * If this is non-null when createControl runs, a flat list of these analyses replaces the
	 * category tree. Setting it afterwards has no effect on the viewer.
	 */
	protected List<AnalysisDescription> filteredAnalyses = null;
	/**
	 * This is only assigned in the tree branch and stays null in list mode.
	 */
	protected ITreeContentProvider contentProvider = null;

	/**
	 * Information about the selected analysis.
	 */
	private AnalysisDescription analysisDescriptor;
	
	/**
	 * Text box for the description of the analysis
	 */
	private Text description;
	
	public SelectAnalysisWizardPage(String pageName) {
		super(pageName);
		// The title and description are set at construction, before any control exists.
		init();
	}

	public void setFilteredAnalyses(List<AnalysisDescription> analyses) {
		filteredAnalyses = analyses;
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(
	 * org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		// The sash splits the page into the selection group and the description group, in creation
		// order.
		SashForm sash = new SashForm(parent, SWT.NONE);

		// add help context
		PlatformUI.getWorkbench().getHelpSystem().setHelp(sash, helpContext);
		// create the analysis selection group
		Group group = EclipseUtils.createFillingGroup(sash, 
				Messages.getString("SelectAnalysisWizardPage.analysisGroup"), 1, 2, true);
		// a tree is used when a list of AnalysisDescriptors is not supplied
		if (filteredAnalyses == null) {
			Tree tree = EclipseUtils.createFillingTree(group, SWT.NONE);
			viewer = new TreeViewer(tree);
			contentProvider = new CategoryDescriptorContentProvider(NewAnalysisDescriptor.class);
			viewer.setContentProvider(contentProvider);
			viewer.setComparator(new ViewerComparator());

			// The tree's roots come from the content provider given this string, not from
			// filteredAnalyses.
			viewer.setInput("ncsa.analysis.newAnalyses");
		} else {
			viewer = new ListViewer(group);
			// MyMapContentProvider accepts the List given here, and would show a Map's keys.
			viewer.setContentProvider(new MyMapContentProvider());
			viewer.setComparator(new ViewerComparator());
			// The list viewer gets grab-and-fill layout data here, while the tree gets its layout
			// from the helper that creates it.
			viewer.getControl().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
			viewer.setInput(filteredAnalyses);
		}
		// set the label provider using the analysis categories
		AnalysisDescriptionCategoryLabelProvider labelProvider = new AnalysisDescriptionCategoryLabelProvider();
		labelProvider.setCategoryExtPt("ncsa.analysis.ui.analysisCategory");
		// A single label provider serves both viewer types.
		viewer.setLabelProvider(labelProvider);

		// add listener for selection of analyses
		viewer.addSelectionChangedListener(new MySelectionChangedListener());

		// add listener for double click which expands tree nodes
		viewer.addDoubleClickListener(new MyDoubleClickListener());

		// create description box to show description of selected analysis
		Group descriptionGroup = EclipseUtils.createFillingGroup(sash, 
				Messages.getString("SelectAnalysisWizardPage.analysisDescription"), 1, 2);
		// handleSelection writes to this box on every selection change, so it must exist before
		// the user can select anything.
		description = EclipseUtils.createFillingReadOnlyTextArea(descriptionGroup, null);

		setControl(sash);
	}

	/**
	 * Make Finish available only when an analysis is selected
	 */
	protected void dialogModified() {
		// enable the Finish button when an analysis is selected
		setPageComplete(analysisDescriptor != null);
	}

	/**
	 * Set page parameters for display.
	 */
	private void init() {
		setTitle(Messages.getString("SelectAnalysisWizardPage.executeAnalysisTitle"));
		setDescription(Messages.getString("SelectAnalysisWizardPage.selectAnalysisDescription"));
	}

	/**
	 * The description is cleared first, so selecting an element of neither recognised type leaves
	 * the box empty.
	 */
	private void handleSelection(IStructuredSelection selection) {
		// empty box only on change of selection
		description.setText("");

		// An empty selection drops the result, which leaves Finish disabled.
		if (selection.isEmpty()) {
			analysisDescriptor = null;
		} else {
			if (selection.getFirstElement() instanceof NewAnalysisDescriptor) {
				NewAnalysisDescriptor newAnalysis = (NewAnalysisDescriptor) selection.getFirstElement();
				// A descriptor element is converted through AnalysisManager's cache rather than
				// used directly.
				analysisDescriptor = AnalysisManager.getInstance().getCachedAnalysisDescription(newAnalysis);
				description.setText(newAnalysis.getDescription());
			} else if (selection.getFirstElement() instanceof AnalysisDescription) {
				// Elements supplied through setFilteredAnalyses are used as they are, with the
				// description text taken from their descriptor.
				AnalysisDescription existing = (AnalysisDescription) selection.getFirstElement();
				description.setText(existing.getDescriptor().getDescription());
				analysisDescriptor = existing;
			} else {
				analysisDescriptor = null;
			}
		}
		// Page completion is recomputed from the new result.
		dialogModified();
	}

	@Override
	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpContext);
	}

	/**
	 * This is null until a recognised analysis is selected.
	 */
	public AnalysisDescription getAnalysisDescriptor() {
		return analysisDescriptor;
	}

	/**
	 * Listener that expands or collapses tree nodes on double click.
	 */
	private class MyDoubleClickListener implements IDoubleClickListener {
		public void doubleClick(DoubleClickEvent event) {
			// Only the tree viewer expands; in list mode contentProvider is null, and this check
			// keeps it from being used.
			if (viewer instanceof TreeViewer) {
				TreeViewer treeViewer = (TreeViewer) viewer;
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Object obj = selection.getFirstElement();
				// Elements without children do nothing. Parent nodes toggle one level at a time,
				// so a double click on an expanded node collapses it.
				if (contentProvider.hasChildren(obj)) {
					if (treeViewer.getExpandedState(obj)) {
						treeViewer.collapseToLevel(obj, 1);
					} else {
						treeViewer.expandToLevel(obj, 1);
					}
				}
			}
		}
	}
	
	private class MyMapContentProvider extends StructuredContentAdapter {
		@Override
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public Object[] getElements(Object inputElement) {
			// Map input yields its keys, List input yields its elements, and any other input
			// yields an empty array rather than null.
			if (inputElement instanceof Map) {
				Map map = (Map) inputElement;
				Set keySet = map.keySet();
				return keySet.toArray();
			} else if (inputElement instanceof List) {
				List list = (List) inputElement;
				return list.toArray();
			}
			return new String[0];
		}		
	}
	
	/**
	 * Listener class for the analysis selection.
	 */
	private class MySelectionChangedListener implements ISelectionChangedListener {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			// Every selection change, including deselection, is routed through handleSelection.
			handleSelection(selection);
			dialogModified();
		}
	}
}
