/*
 * Hosts a GEF graphical editor for a ReportBody inside a workbench view. A sash splits the drawing
 * canvas from the palette, and palette entries dropped on the canvas are instantiated from the
 * dropped class. Undo/redo, select-all, delete, grid and alignment actions are registered by group
 * and fed into both the view menu and a context menu. Their enabled state is refreshed on
 * workbench selection events while this view is active. Saving runs a template-properties wizard
 * and stores the resulting ReportTemplate in the shared ReportTemplateManager, replacing any with
 * the same name, then shows that template's report.
 */
package ncsa.gis.reports.ui.editor.views;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.report.elements.ReportBody;
import ncsa.gis.report.types.ReportTemplate;
import ncsa.gis.report.types.ReportTemplateManager;
import ncsa.gis.reports.ui.editor.ReportEditorContextMenuProvider;
import ncsa.gis.reports.ui.editor.ReportEditorPaletteFactory;
import ncsa.gis.reports.ui.editor.dialogs.templateProperties.ReportTemplatePropsPage;
import ncsa.gis.reports.ui.editor.parts.ReportEditPartFactory;
import ncsa.gis.reports.ui.editor.parts.ReportElementEditPart;
import ncsa.gis.ui.wizards.SimpleWizard;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.dnd.TemplateTransferDropTargetListener;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.AlignmentAction;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.MatchHeightAction;
import org.eclipse.gef.ui.actions.MatchWidthAction;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.SelectAllAction;
import org.eclipse.gef.ui.actions.ToggleGridAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gef.ui.properties.UndoablePropertySheetEntry;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Plugin view for the report editor.
 *
 */
public class CustomReportEditorView extends ViewPart implements
		ISaveablePart2, ISelectionListener {

	private static final String GROUP_STACK = "stack";
	private static final String GROUP_SELECTION = "selection";
	private static final String GROUP_ALIGN = "align";
	private static final String GROUP_ZOOM = "zoom";
	private static final String GROUP_EDIT = "edit";
	private static final String GROUP_SNAP = "snap";
	/**
	 * Fixes the order of the menu groups; each id is also a key of actionMap.
	 */
	private final static String[] GROUPS = new String[] {
			GROUP_STACK, GROUP_SELECTION, GROUP_ALIGN, GROUP_ZOOM,
			GROUP_EDIT, GROUP_SNAP };

	public static final String ID = CustomReportEditorView.class.getName();
	private SashForm container;

	private ActionRegistry actionRegistry;
	private GraphicalViewer viewer;
	/**
	 * Group name to action ids in registration order, read by updateActionBar and the context menu
	 * provider.
	 */
	private Map<String, List<String>> actionMap = new HashMap<String, List<String>>();
	/**
	 * Stays null until the first save or setReportTemplate; doSave then builds one around the
	 * current body.
	 */
	private ReportTemplate reportTemplate = null;
	
	/**
	 * Starts as an empty body, so the viewer has contents before any template is loaded.
	 */
	private ReportBody reportBody = new ReportBody();

	/**
	 * This method initialises the part controls (viewer and palette)
	 */
	@SuppressWarnings("unchecked")
	public void createPartControl(Composite parent) {

		// The children are added in order, canvas panel then palette, which is the order the 90/10
		// weights below apply to.
		container = new SashForm(parent, SWT.NONE);
		container.setLayout(new FillLayout());
		Composite bottomPanel = new Composite(container, SWT.NONE);
		bottomPanel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		bottomPanel.setLayout(new GridLayout());

		// set up editor
		final ScalableFreeformRootEditPart root = new ScalableFreeformRootEditPart();
		viewer = new ScrollingGraphicalViewer();
		// The canvas sits in a grid-layout panel so that setGraphicalViewSize's GridData can
		// center it at page size.
		viewer.createControl(bottomPanel);
		viewer.setEditPartFactory(new ReportEditPartFactory());
		viewer.setRootEditPart(root);
		viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer));
		viewer.addDropTargetListener(createTransferDropTargetListener());
		viewer.getControl().setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		
		// Contents are set before sizing because the size is read from the report body.
		viewer.setContents(getReportBody());
		setGraphicalViewSize(viewer.getControl());
		
		// The registry must exist before createActions fills it and before the context menu
		// provider receives it.
		actionRegistry = new ActionRegistry();
		createActions(root);

		final ReportEditorContextMenuProvider rcmp = new ReportEditorContextMenuProvider(
				viewer, GROUPS, actionMap, actionRegistry);
		viewer.setContextMenu(rcmp);
		getSite().registerContextMenu(rcmp, viewer);

		// The edit domain supplies the command stack that undo/redo and the property sheet act on.
		EditDomain domain = new EditDomain();
		domain.setPaletteRoot(ReportEditorPaletteFactory.createPalette());
		domain.addViewer(viewer);
		viewer.setEditDomain(domain);

		PaletteViewerProvider pp = new PaletteViewerProvider(domain);
		pp.createPaletteViewer(container);
		// Makes the viewer's selected edit parts visible to other parts through the workbench
		// selection service.
		getSite().setSelectionProvider(viewer);

		// Set weights
		container.setWeights(new int[] { 90, 10 });

		// sign up for selection events
		getSite().getWorkbenchWindow().getSelectionService()
				.addSelectionListener(this);

		// show and enable the snap grid
		viewer.setProperty(SnapToGrid.PROPERTY_GRID_VISIBLE, Boolean.TRUE);
		viewer.setProperty(SnapToGrid.PROPERTY_GRID_ENABLED, Boolean.TRUE);

		// Must follow createActions, since it reads the groups createActions filled into
		// actionMap.
		updateActionBar();
	}

	@Override
	public void dispose() {

		super.dispose();

		actionRegistry.dispose();

		// remove selection listener
		getSite().getWorkbenchWindow().getSelectionService()
				.removeSelectionListener(this);
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {

		// Events are handled only while this view is the active part; others are ignored.
		if (this.equals(getSite().getPage().getActivePart())) {
			updateActions();
		}
	}

	@Override
	public void setFocus() {

	}

	@Override
	public int promptToSaveOnClose() {
		// Answers YES whenever the workbench asks, without showing a prompt.
		return ISaveablePart2.YES;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		
		// An existing template is reused so the wizard opens with its current name and
		// description.
		ReportTemplatePropsPage page = new ReportTemplatePropsPage();
		if(reportTemplate == null){
			reportTemplate = new ReportTemplate();
			reportTemplate.setReport(getReportBody());
			reportTemplate.setName("new report");
			reportTemplate.setDescription("");
		}
		page.setReportTemplate(reportTemplate);
		// Returns either a cancel marker or the edited template.
		Object results = SimpleWizard.runWith(page);
		if(SimpleWizard.wasCanceled(results)){
			return;
		}
		// This local shadows the field; the field is updated through setReportTemplate at the end.
		ReportTemplate reportTemplate = (ReportTemplate) results; 
		ReportTemplateManager manager = ReportTemplateManager.getInstance();
		// Lookup is by name: saving "new report" twice replaces the first template rather than
		// adding a second.
		ReportTemplate previous = manager.getReportTemplate(reportTemplate.getName());
		if(previous != null){
			manager.removeTemplate(previous);
		}
		manager.addReportTemplate(reportTemplate);
		setReportTemplate(reportTemplate);
	}

	@Override
	public void doSaveAs() {

	}

	@Override
	public boolean isDirty() {
		// Always reports clean, so the workbench's dirty-state handling never triggers a save.
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		return false;
	}

	private TransferDropTargetListener createTransferDropTargetListener() {
		return new TemplateTransferDropTargetListener(viewer) {
			@Override
			protected CreationFactory getFactory(Object template) {
				// The palette entry's template must be a Class, and the factory creates a new
				// instance of it for each drop.
				return new SimpleFactory((Class<?>) template);
			}
		};
	}

	/**
	 * Groups shown on creation: undo and redo under stack, select-all under selection, delete
	 * under edit, the grid toggle under snap, and match-size plus six alignment actions under
	 * align.
	 */
	protected void createActions(ScalableFreeformRootEditPart root) {

		IAction action;

		// undo stack actions
		action = new UndoAction(this);
		registerAction(GROUP_STACK, action);

		action = new RedoAction(this);
		registerAction(GROUP_STACK, action);

		// retarget selection
		action = new SelectAllAction(this);
		registerAction(GROUP_SELECTION, action);
		action = new DeleteAction(this);
		registerAction(GROUP_EDIT, action);

		// set up snap grid action
		action = new ToggleGridAction(viewer);
		registerAction(GROUP_SNAP, action);

		// set up alignment actions
		action = new MatchWidthAction(this);
		registerAction(GROUP_ALIGN, action);
		action = new MatchHeightAction(this);
		registerAction(GROUP_ALIGN, action);
		action = new AlignmentAction(this, PositionConstants.LEFT);
		// Alignment actions are keyed explicitly by the GEF alignment ids; the other actions use
		// their own getId().
		registerAction(GROUP_ALIGN, GEFActionConstants.ALIGN_LEFT, action);
		action = new AlignmentAction(this, PositionConstants.RIGHT);
		registerAction(GROUP_ALIGN, GEFActionConstants.ALIGN_RIGHT, action);
		action = new AlignmentAction(this, PositionConstants.TOP);
		registerAction(GROUP_ALIGN, GEFActionConstants.ALIGN_TOP, action);
		action = new AlignmentAction(this, PositionConstants.BOTTOM);
		registerAction(GROUP_ALIGN, GEFActionConstants.ALIGN_BOTTOM, action);
		action = new AlignmentAction(this, PositionConstants.MIDDLE);
		registerAction(GROUP_ALIGN, GEFActionConstants.ALIGN_MIDDLE, action);
		action = new AlignmentAction(this, PositionConstants.CENTER);
		registerAction(GROUP_ALIGN, GEFActionConstants.ALIGN_CENTER, action);

	}

	private void registerAction(String groupName, IAction action) {
		registerAction(groupName, action.getId(), action);
	}

	/**
	 * The key must match the action's registry id, because updateActionBar looks actions up in the
	 * registry by these keys. A group's list is created on its first action.
	 */
	private void registerAction(String groupName, String key, IAction action) {
		actionRegistry.registerAction(action);
		List<String> actionNames = actionMap.get(groupName);
		if (actionNames == null) {
			actionNames = new LinkedList<String>();
			actionMap.put(groupName, actionNames);
		}
		actionNames.add(key);
	}

	private void updateActionBar() {

		IActionBars bars = getViewSite().getActionBars();

		// create a menu group for each action group
		for (String group : GROUPS) {
			// Every group gets a marker and separator in GROUPS order, even if it has no actions.
			bars.getMenuManager().add(new GroupMarker(group));
			bars.getMenuManager().add(new Separator());

			// Skips groups with no registered actions.
			if (actionMap.get(group) == null)
				continue;
			for (String id : actionMap.get(group)) {
				bars.getMenuManager().appendToGroup(group,
						actionRegistry.getAction(id));
			}
		}

		// and update
		bars.updateActionBars();

		// Sets the initial enabled state before any selection event arrives.
		updateActions();
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class type) {
		if (type == IPropertySheetPage.class) {
			// A new page is built on each request; its root entry runs property edits through the
			// editor's command stack, so they can be undone.
			PropertySheetPage psp = new PropertySheetPage();
			UndoablePropertySheetEntry rootEntry = new UndoablePropertySheetEntry(
					viewer.getEditDomain().getCommandStack());
			psp.setRootEntry(rootEntry);
			return psp;
		}
		if (type == GraphicalViewer.class) {
			return viewer;
		}
		if (type == CommandStack.class) {
			return viewer.getEditDomain().getCommandStack();
		}
		if (type == ActionRegistry.class) {
			return actionRegistry;
		}
		// The EditPart and IFigure adapters are returned only once the viewer exists; otherwise
		// the request falls through to the superclass.
		if (type == EditPart.class && viewer != null) {
			return viewer.getRootEditPart();
		}
		if (type == IFigure.class && viewer != null) {
			return ((GraphicalEditPart) viewer.getRootEditPart()).getFigure();
		}
		return super.getAdapter(type);
	}

	protected void setGraphicalViewSize(Control part) {

		if(part == null) return;
		
		// Width and height are truncated to int: a 612.5 × 792 body gives a 612 × 792 canvas.
		Dimension pageDim = new Dimension((int) getReportBody().getWidth(),
				(int) getReportBody().getHeight());

		// The canvas does not grab extra space; the hints fix it at page size, centered in its
		// panel.
		GridData gridData = new GridData(GridData.CENTER, GridData.CENTER, false, false);
		gridData.heightHint = pageDim.height;
		gridData.widthHint = pageDim.width;
		part.setLayoutData(gridData);
		
		
	}

	public ReportBody getReportBody() {
		// Recreates an empty body if setReportBody(null) cleared it.
		if (reportBody == null) {
			reportBody = new ReportBody();
		}
		return reportBody;
	}

	public void setReportBody(ReportBody body) {
		this.reportBody = body;
		// Before createPartControl only the field is set; createPartControl shows it later.
		if(viewer != null){
		viewer.setContents(body);
		setGraphicalViewSize(viewer.getControl());
		// Relayout of the parent makes the new size hints take effect.
		viewer.getControl().getParent().layout();
		viewer.flush();
		} 
	}
	
	public void updatePreview(){
		
		// Only the direct children of the contents part are visited.
		List<EditPart> children =  (List<EditPart>)viewer.getContents().getChildren();
		for(EditPart part : children){
			if(part instanceof ReportElementEditPart){
				((ReportElementEditPart) part).updatePreview();
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Other misc

	/**
	 * Calls update() on every registered UpdateAction.
	 */
	protected void updateActions() {
		Iterator<IAction> iter = actionRegistry.getActions();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof UpdateAction) {
				((UpdateAction) obj).update();
			}
		}
	}

	public void setReportTemplate(ReportTemplate reportTemplate) {

		// Requires a non-null template; the report body is shown before the template field
		// changes.
		setReportBody(reportTemplate.getReport());
		this.reportTemplate = reportTemplate;
	}

	public ReportTemplate getReportTemplate() {
		return reportTemplate;
	}

}
