/*
 * Lists analyses and builds the wizard for the chosen one. With no filter map the viewer is a tree
 * fed by the analysis descriptor provider; with a map it is a flat list of the map's keys. Each
 * selection change runs handleSelection, which makes an AnalysisWizard through the factory, binds
 * it to the scenario, and registers it as the selected node, so Next goes into that wizard's
 * pages. It also switches the help context and fills the description box. A double-click toggles
 * tree groups or advances from a leaf.
 */
package ncsa.gis.ui.wizards.executeanalysis;

import java.util.Map;

import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.descriptors.AnalysisDescriptor;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.providers.AnalysisDescriptorContentProvider;
import ncsa.gis.ui.providers.BaseDescriptorLabelProvider;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.gis.ui.wizards.AnalysisWizardFactory;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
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

	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * Default help id, used again whenever an analysis reports that it has no help.
	 */
	private String selectionHelpContext = "ncsa.gis.ui.select_analysis_wizard";
	Composite container;
	private StructuredViewer viewer;
	public Scenario scenario;
	/**
	 * Last successfully built analysis wizard, read by ExecuteAnalysisWizard.getRecipe.
	 */
	protected AnalysisWizard selectedWizard;
	protected Map<AnalysisDescriptor,String> filteredAnalyses = null;
	/**
	 * Set only in tree mode; stays null in list mode, and only the tree branch of the double-click
	 * handler uses it.
	 */
	protected AnalysisDescriptorContentProvider contentProvider = null;
	/**
	 * Kept in step with setHelp so performHelp opens the same context that the container shows.
	 */
	private String currentHelpContext = selectionHelpContext;
	private Text description;

	public SelectAnalysisWizardPage(String pageName,Scenario scenario) {
		super(pageName);
		this.scenario = scenario;
		init();
		// Complete from the start, so Finish is offered at once and the owning wizard must check
		// for a missing recipe itself.
		setPageComplete(true);
	}

	public void setFilteredAnalyses(Map<AnalysisDescriptor,String> filtered) {
		this.filteredAnalyses  = filtered;
	}

	public AnalysisWizard getSelectedAnalysisWizard() {
		return selectedWizard;
	}

	private void setHelp(String id) {
		// Needs container, so this works only during or after createControl.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(container,id);
		currentHelpContext = id;
	}

	public void createControl(Composite parent) {

		container = EclipseUtils.createFormishContainer(parent);
		setHelp(selectionHelpContext);
		Group group = EclipseUtils.createFillingGroup(container,Messages.getString("SelectAnalysisWizardPage.analysisGroup"),1,2);

		if( filteredAnalyses == null ) {
			Tree tree = EclipseUtils.createFillingTree(group,SWT.NONE);
			viewer = new TreeViewer(tree);
			contentProvider = new AnalysisDescriptorContentProvider();
			viewer.setContentProvider(contentProvider);
			viewer.setComparator(new ViewerComparator());
			// This id string is the same one handleSelection uses to look up the full descriptor.
			viewer.setInput("ncsa.gis.analysis.gisAnalyses");
		} else {
			viewer = new ListViewer(group);
			viewer.setContentProvider(new MyMapContentProvider());
			viewer.setComparator(new ViewerComparator());
			// Only the keys are shown; the map's values are not read by this page.
			viewer.setInput(filteredAnalyses);
		}

		viewer.setLabelProvider(new BaseDescriptorLabelProvider());
		viewer.addSelectionChangedListener(new MySelectionChangedListener());
		viewer.addDoubleClickListener(new MyDoubleClickListener());

		Group generalInformationGroup = EclipseUtils.createFillingGroup(container,Messages.getString("SelectAnalysisWizardPage.analysisDescription"),1,2);    
		description = EclipseUtils.createFillingReadOnlyTextArea(generalInformationGroup,null);
		setControl(container);
	}

	protected void dialogModified() {
	}

	private void init() {
		setTitle(Messages.getString("SelectAnalysisWizardPage.executeAnalysisTitle"));
		setDescription(Messages.getString("SelectAnalysisWizardPage.selectAnalysisDescription"));
	}

	private void handleSelection(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		// Cleared first, so a non-descriptor element or a failed build leaves the box empty.
		description.setText("");
		if( obj instanceof BaseDescriptor ) {
			BaseDescriptor desc = (BaseDescriptor)obj;
			if( desc == null ) return;
			try {
				// Clearing the node first makes a failed build leave no earlier analysis selected;
				// with a null node WizardSelectionPage disables Next.
				setSelectedNode(null);
				selectedWizard = null;
				AnalysisWizard wizard = AnalysisWizardFactory.newAnalysisWizard(desc); 
				wizard.setWindowTitle(desc.getName());
				String href = wizard.getHelpContextId();
				// An analysis that reports the no-help id falls back to the page's own help
				// context instead of pointing at nothing.
				if(href == "ncsa.eclipse.core.no_help")
					setHelp(selectionHelpContext);
				else
					setHelp(href);
				wizard.setScenario(scenario);
				// selectedWizard is only assigned on success, so after a failure it stays null.
				selectedWizard = wizard;
				// WizardSelectionPage takes the next page from this node's wizard, so Next enters
				// the analysis wizard.
				setSelectedNode(new MyWizardNode(wizard));
				// Looked up by id in the analysis registry, so the description is found in list
				// mode as well.
				AnalysisDescriptor analysis = (AnalysisDescriptor)BaseDescriptorHelper.getDescriptorById(
						desc.getId(),
						"ncsa.gis.analysis.gisAnalyses",
						AnalysisDescriptor.class);
				description.setText(analysis.getDescription());
			} catch (UnknownExtensionException e) {
				logger.error("Failed",e);
				setSelectedNode(null);
			} catch (Throwable e) {
				logger.error("Failed",e);
				setSelectedNode(null);
			}
		}
	}

	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(currentHelpContext);
	}

	private class MySelectionChangedListener implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			handleSelection(selection);
		}
	}

	private class MyDoubleClickListener implements IDoubleClickListener {
		public void doubleClick(DoubleClickEvent evt) {
			// Only the tree viewer reacts to double-clicks; in list mode they do nothing.
			if( viewer instanceof TreeViewer) {
				TreeViewer tree = (TreeViewer)viewer;
				Object o = ((IStructuredSelection)evt.getSelection()).getFirstElement();
				boolean hasChildren = contentProvider.hasChildren(o);
				// Nodes with children open or close one level instead of advancing.
				if( hasChildren ) {
					boolean isExpanded = tree.getExpandedState(o);
					if( isExpanded ) tree.collapseToLevel(o,1);
					else tree.expandToLevel(o,1);
				} else {
					// A leaf with a built wizard jumps to the next page, as pressing Next would.
					if( getSelectedNode() != null ) {
						getWizard().getContainer().showPage(getNextPage());
					}
				}
			}
		}
	}

	private class MyMapContentProvider extends StructuredContentAdapter {
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof Map<?,?>) {
				return ((Map<?,?>)inputElement).keySet().toArray();
			}
			// Any input that is not a map gives an empty list.
			return new String[0];
		}
	}

	private class MyWizardNode implements IWizardNode {

		private final AnalysisWizard wizard;

		public MyWizardNode(AnalysisWizard wizard) {
			this.wizard = wizard;
		}

		/**
		 * The node never disposes the analysis wizard it holds.
		 */
		public void dispose() {
			// Do nothing
		}

		public Point getExtent() {
			// Returns a fixed -1 by -1 extent whatever the wizard's size.
			return new Point(-1, -1);
		}

		public IWizard getWizard() {
			return wizard;
		}
		public boolean isContentCreated() {
			// Content counts as created once the wizard has added its pages.
			return wizard.getPageCount() > 0;
		}
	}
}
