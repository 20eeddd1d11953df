/*
 * Edits a ReportBody model in a GEF viewer with a flyout palette whose entries come from the
 * report-element extension point. The constructor sets the edit domain, which builds the palette;
 * configureGraphicalViewer then installs the edit-part factory and root part, and
 * initializeGraphicalViewer sets the model as contents, sizes the viewer from the model and
 * accepts palette drops. Command-stack changes mark the editor dirty, and updatePreview refreshes
 * the top-level report element parts.
 */
package ncsa.gis.reports.ui.editor;

import java.util.EventObject;
import java.util.List;

import ncsa.gis.report.elements.ReportBody;
import ncsa.gis.reports.ui.editor.parts.ReportEditPartFactory;
import ncsa.gis.reports.ui.editor.parts.ReportElementEditPart;
import ncsa.gis.reports.ui.editor.views.ReportElementPropertyView;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.dnd.TemplateTransferDropTargetListener;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Graphical editor for laying out report elements on a report body.
 */
public class ReportEditor extends GraphicalEditorWithFlyoutPalette
{
	private final Logger logger = Logger.getLogger(this.getClass());
	/**
	 * The model lives as long as the editor; getModel and getReportBody return this same instance.
	 */
	private ReportBody customReportModel = new ReportBody();
	private PaletteRoot paletteModel;
	/**
	 * Assigned in configureGraphicalViewer; updatePreview relies on it, so it must not be called
	 * before the viewer is configured.
	 */
	private GraphicalViewer viewer;
	
	
	public ReportEditor()
	{
		super();
		
		// set the edit domain for the editor part.
		setEditDomain(new DefaultEditDomain(this));
		
		setPartName("Report Editor");
		setTitleToolTip("Report Editor");
	}

	public void dispose()
	{
		super.dispose();
		
		logger.info("Disposing editor");
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = (window == null) ? null : window.getActivePage();
		if(page == null)
			return;
		IEditorReference[] refs = page.getEditorReferences();
		logger.info("Open editor count: " + refs.length);
		
		// Hides the editor area of the active page when no other editor remains open.
		boolean othersOpen = false;
		for(IEditorReference ref : refs)
		{
			// Editors not yet restored return null here and therefore also count as others.
			if(ref.getEditor(false) != this)
				othersOpen = true;
		}
		if(!othersOpen)
			page.setEditorAreaVisible(false);
		IViewPart propView = page.findView(ReportElementPropertyView.ID);
		if(page.isPartVisible(propView))
			page.hideView(propView);
	}
	@Override
	public void commandStackChanged(EventObject event)
	{
		// Lets the workbench re-read the dirty state after a command is executed, undone or
		// redone.
		firePropertyChange(IEditorPart.PROP_DIRTY);

		super.commandStackChanged(event);
	}
	
	public void doSave(IProgressMonitor monitor)
	{
		MessageDialog.openWarning(getSite().getShell(), "Not Implemented", "Save functionality has not been implemented");
	}

	public ReportBody getModel()
	{
		return customReportModel;
	}
	


	@Override
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		viewer = getGraphicalViewer();
		viewer.setEditPartFactory(new ReportEditPartFactory());
		ScalableFreeformRootEditPart rootEditPart = new ScalableFreeformRootEditPart();
		viewer.setRootEditPart(rootEditPart);
		viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer));
	}

	@Override
	protected PaletteRoot getPaletteRoot() {
		if (paletteModel == null)
		{
			paletteModel = ReportEditorPaletteFactory.createPalette();
		}
		return paletteModel;
	}

	@Override
	protected void initializeGraphicalViewer() {
		super.initializeGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		viewer.setContents(getModel()); // set the contents of this editor

		
		// GEF initializes the viewer from within createPartControl after the container exists, so
		// this sizing takes effect; the model width and height are cast to int first.
		setGraphicalViewSize(new Dimension((int)getModel().getWidth(),(int)getModel().getHeight()));
		viewer.addDropTargetListener(createTransferDropTargetListener());
	}
	
	/**
	 * Creates the drop target listener.
	 */
	private TransferDropTargetListener createTransferDropTargetListener() {
		return new TemplateTransferDropTargetListener(getGraphicalViewer()) {
			protected CreationFactory getFactory(Object template) {
				// Palette entries use the report element class as their template, so a drop
				// creates a new instance of that class.
				return new SimpleFactory((Class) template);
			}
		};
		
	}


	public ReportBody getReportBody() {
		return customReportModel;
	}
	
	public void updatePreview()
	{
		List<?> parts = viewer.getContents().getChildren();
		
		// Only the direct children of the contents edit part are visited, and other part types are
		// skipped.
		for(Object part: parts)
		{
			if(part instanceof ReportElementEditPart)
				((ReportElementEditPart) part).updatePreview();
		}
				
		
	}
}
