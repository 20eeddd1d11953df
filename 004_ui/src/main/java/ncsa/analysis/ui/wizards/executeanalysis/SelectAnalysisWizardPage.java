/*
 * Selection page that lists analyses either as a category tree of all registered analyses or, when
 * a filter map is set, as a flat sorted list of the map's descriptors. Choosing an entry looks up
 * its analysis descriptor and shows its description. It then creates the wizard registered for the
 * entry's tag, gives that wizard the scenario, and makes it the selected node. Double-click
 * toggles tree categories and moves forward once a node is selected. The filter must be set before
 * createControl, since the viewer type is chosen there.
 */
package ncsa.analysis.ui.wizards.executeanalysis;

import java.util.Map;

import ncsa.analysis.ui.wizards.AnalysisWizard;
import ncsa.analysis.ui.wizards.AutogeneratingAnalysisWizard;
import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.descriptors.AnalysisDescriptor;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.providers.BaseDescriptorLabelProvider;
import ncsa.gis.ui.providers.CategoryDescriptorContentProvider;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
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
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;

public class SelectAnalysisWizardPage extends WizardSelectionPage {


	private final Logger logger = Logger.getLogger (getClass());
	/**
	 * One help context id is used for both the container's help and performHelp.
	 */
	private String helpContext = "ncsa.gis.ui.select_analysis_wizard";
	private StructuredViewer viewer;
	public Scenario scenario ;
	protected AnalysisWizard selectedWizard;
	protected Map<AnalysisDescriptor, String> filteredAnalyses = null;
	protected ITreeContentProvider contentProvider = null;
	private Text description;

	public SelectAnalysisWizardPage (String pageName, Scenario scenario) {
		super (pageName);
		this.scenario = scenario;
		init();
		// Marked complete from the start, so the page does not hold back the wizard's buttons
		// before a choice is made.
		setPageComplete(true);
	}
	
	public void setFilteredAnalyses (Map<AnalysisDescriptor, String> filteredAnalyses) {
		this.filteredAnalyses = filteredAnalyses;
	}
	
	public AnalysisWizard getSelectedAnalysisWizard () {
		return selectedWizard;
	}

	public void createControl(Composite parent) {
		Composite container = EclipseUtils.createFormishContainer(parent);
		PlatformUI.getWorkbench ().getHelpSystem ().setHelp (container, helpContext);
		Group g1 = EclipseUtils.createFillingGroup(container, Messages.getString("SelectAnalysisWizardPage.analysisGroup"), 1, 2);
		// A null filter gives the full tree; any map, even an empty one, gives a list of its keys.
		if (filteredAnalyses == null) {
			final Tree tree = EclipseUtils.createFillingTree(g1, SWT.NONE);
			viewer = new TreeViewer(tree);
			contentProvider = new CategoryDescriptorContentProvider();
			viewer.setContentProvider(contentProvider);
			viewer.setComparator(new ViewerComparator());
			// The input is the same analyses extension id that handleSelection uses for descriptor
			// lookups.
			viewer.setInput("ncsa.gis.analysis.gisAnalyses");
		} else {
			viewer = new ListViewer(g1);
			viewer.setContentProvider(new MyMapContentProvider());
			viewer.setComparator(new ViewerComparator());
			// The map itself is the input; MyMapContentProvider turns it into its key descriptors.
			viewer.setInput(filteredAnalyses);
		}
		// Both viewers share this label provider, so list entries and tree entries are labelled
		// the same way.
		viewer.setLabelProvider(new BaseDescriptorLabelProvider());
		viewer.addSelectionChangedListener(new MySelectionChangedListener());
		viewer.addDoubleClickListener(new MyDoubleClickListener ());
		final Group g1a = EclipseUtils.createFillingGroup(container, Messages.getString("SelectAnalysisWizardPage.analysisDescription"), 1, 2);
		description = EclipseUtils.createFillingReadOnlyTextArea(g1a, null);
		setControl(container);
	}
	
	@Override
	protected void setSelectedNode (IWizardNode node) {
		logger.debug ("Setting selected node...");
		logger.debug("isCurrentPage: " + this.isCurrentPage());
		super.setSelectedNode (node);
	}
	
	protected void dialogModified() {
	}

	private void init() {
		this.setTitle(Messages.getString("SelectAnalysisWizardPage.executeAnalysisTitle"));
		this.setDescription(Messages.getString("SelectAnalysisWizardPage.selectAnalysisDescription"));
	}

	private void handleSelection (IStructuredSelection sel) {
		// Only the first selected element counts. A non-descriptor leaves the description blank
		// and the selected node unchanged.
		Object o = sel.getFirstElement();
		// Cleared first so that a failed lookup leaves no stale text behind.
		description.setText("");
		if (o instanceof BaseDescriptor) {
			BaseDescriptor bd = (BaseDescriptor)o;
			if (bd == null)
				return;
			try {
				// Clearing the node first means a failed lookup or wizard creation leaves nothing
				// selected, rather than the previous wizard.
				setSelectedNode(null);
				final AnalysisDescriptor ad = BaseDescriptorHelper.getDescriptorById (bd.getId(), "ncsa.gis.analysis.gisAnalyses", AnalysisDescriptor.class); //$NON-NLS-1$
				description.setText(ad.getDescription());
				selectedWizard = findAnalysisWizard (bd, ad);
				setSelectedNode (new MyWizardNode (selectedWizard));
			} catch (UnknownExtensionException e) {
				logger.error ("Failed", e);
				setSelectedNode(null);
			} catch (Throwable t) {
				logger.error ("Failed", t);
				setSelectedNode(null);		
			}
		}
	}

	private AnalysisWizard findAnalysisWizard (BaseDescriptor bd, AnalysisDescriptor ad) 
	throws UnknownExtensionException {
		// The wizard is created from the descriptor's tag through the wizard extension point, and
		// the created object must be an AnalysisWizard for this cast to succeed.
		AnalysisWizard w = (AnalysisWizard) BaseDescriptorHelper.createNew(bd.getTag(), "ncsa.analysis.ui.newAnalysisWizards"); //$NON-NLS-1$
		if (w == null) {
			findAutogeneratingWizard ().setAnalysisDescriptor (null);
		}
		// Each created wizard gets this page's scenario before it becomes the selected node.
		w.setScenario(scenario);
		return w;
	}
	
	private AutogeneratingAnalysisWizard findAutogeneratingWizard () {
		return null;
	}
	
	@Override
	public void performHelp () {
		// Shows help for the same context attached to the container, whatever widget has focus.
		PlatformUI.getWorkbench ().getHelpSystem().displayHelp (helpContext);
	}
	
	private class MyDoubleClickListener implements IDoubleClickListener {

		public void doubleClick (DoubleClickEvent event) {
			// Expand and collapse apply only to the tree; with a list viewer a double-click goes
			// straight to the advance check.
			if (viewer instanceof TreeViewer) {
				TreeViewer tree = (TreeViewer) viewer;
				IStructuredSelection treeSel = (IStructuredSelection)event.getSelection ();
				Object o = treeSel.getFirstElement ();
				// Category nodes with children toggle by one level, for example a collapsed
				// category opens to show its direct entries only.
				if (contentProvider.hasChildren (o)) {
					if (tree.getExpandedState (o) == true)
						tree.collapseToLevel (o, 1);
					else
						tree.expandToLevel(o, 1);
				}
			}
			// Advances only after a selection has produced a node, so double-clicking a category
			// or a failed entry stays on this page.
			if (getSelectedNode() != null)
				getWizard().getContainer().showPage (getNextPage());
		}
		
	}
	
	private class MySelectionChangedListener implements ISelectionChangedListener {

		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection sel = (IStructuredSelection) event.getSelection();
			// Each selection change runs the full lookup and wizard creation again.
			handleSelection (sel);
		}
	}
	
	/**
	 * Wraps a wizard that is already created. An extent of (-1,-1) gives no preferred size.
	 * isContentCreated returning false, while the wizard has no pages, tells the selection page
	 * that the wizard's pages still need adding.
	 */
	private class MyWizardNode implements IWizardNode {

		private final AnalysisWizard wizard;
		
		public MyWizardNode (AnalysisWizard wizard) {
			this.wizard = wizard;
		}
		
		public void dispose() {}

		public Point getExtent() {
			return new Point (-1,-1);
		}

		public IWizard getWizard() {
			return wizard;
		}

		public boolean isContentCreated() {
			return wizard.getPageCount() > 0;
		}
		
	}
	
	private class MyMapContentProvider extends StructuredContentAdapter {

		@Override
		public Object[] getElements (Object input) {
			// Any input other than a Map yields an empty array, so the list shows nothing.
			if (input instanceof Map<?, ?>) {
				Map <?, ?> m = (Map <?, ?>)input;
				// Only the keys are listed; the result-type values are never shown.
				return m.keySet().toArray();
			}
			return new String[0];
		}
		
	}
}
