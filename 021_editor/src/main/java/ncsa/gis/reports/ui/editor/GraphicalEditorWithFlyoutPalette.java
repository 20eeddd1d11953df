/*
 * Hosts a GEF graphical viewer inside a FlyoutPaletteComposite, which itself sits in a grid-layout
 * container so the viewer area can be sized from the model. The palette viewer provider is created
 * lazily and shared by the flyout and by any external palette page. A PalettePage requested before
 * the part control exists is remembered and attached to the flyout once createPartControl runs;
 * pages requested later attach themselves when their control is created. Subclasses supply the
 * palette model, which is installed whenever the edit domain is set.
 */
package ncsa.gis.reports.ui.editor;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.gef.ui.views.palette.PalettePage;
import org.eclipse.gef.ui.views.palette.PaletteViewerPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * A simple Editor which uses a {@link FlyoutPaletteComposite} as a container. A
 * viewer is created for managing the Palette contents.
 */
public abstract class GraphicalEditorWithFlyoutPalette extends GraphicalEditor {

	
	// ===========================================
	// Property members.
	// ===========================================

	private PaletteViewerProvider provider;
	private FlyoutPaletteComposite splitter;
	private CustomPalettePage page;
	private Composite container;
	// ===========================================
	// Methods.
	// ===========================================

	protected void initializeGraphicalViewer() {
		// Registers the flyout's drop-target listener on the graphical viewer; subclasses that
		// override this must call super, as ReportEditor does.
		splitter.hookDropTargetListener(getGraphicalViewer());
	}
	

	/**
	 * Returns a new {@link PaletteViewerProvider}, which is used for creating a
	 * GraphicalViewer for the palette.
	 * 
	 * @return the palette viewer provider
	 */
	protected PaletteViewerProvider createPaletteViewerProvider() {
		return new PaletteViewerProvider(getEditDomain());
	}

	protected CustomPalettePage createPalettePage() {
		return new CustomPalettePage(getPaletteViewerProvider());
	}

	/**
	 * Creates the {@link FlyoutPaletteComposite}
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {

		// The extra container exists so setGraphicalViewSize can constrain the splitter through
		// GridData hints.
		container = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout();
		
		container.setLayout(layout);
		
		container.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		splitter = new FlyoutPaletteComposite(container, SWT.NONE, getSite()
				.getPage(), getPaletteViewerProvider(), getPalettePreferences());

		// The superclass creates the graphical viewer as a child of the splitter, so the splitter
		// must exist first.
		super.createPartControl(splitter);

		// set the active content (otherwise the editor part is blank)
		splitter.setGraphicalControl(getGraphicalControl());

		// hook the viewer for selection synchronization with other parts
		if (page != null) {
			splitter.setExternalViewer(page.getPaletteViewer());
			// The remembered page is handed over only once; later adapter requests create fresh
			// pages that attach themselves.
			page = null;
		}
	}

	public Object getAdapter(Class adapter) {
		if (adapter == PalettePage.class) {
			// Before createPartControl there is no splitter to attach to, so the page is kept for
			// createPartControl to hook.
			if (splitter == null) {
				page = createPalettePage();
				return page;
			} else
				return createPalettePage();
		}
		return super.getAdapter(adapter);
	}

	protected Control getGraphicalControl() {
		return getGraphicalViewer().getControl();
	}

	/**
	 * @return the preferences for the {@link FlyoutPaletteComposite}
	 */
	protected FlyoutPaletteComposite.FlyoutPreferences getPalettePreferences() {
		return FlyoutPaletteComposite.createFlyoutPreferences(Activator.getDefault().getPluginPreferences());
	}

	protected abstract PaletteRoot getPaletteRoot();

	protected final PaletteViewerProvider getPaletteViewerProvider() {
		// Created on first use and then reused, so the flyout and the palette pages share one
		// provider.
		if (provider == null)
			provider = createPaletteViewerProvider();
		return provider;
	}

	protected void setEditDomain(DefaultEditDomain ded) {
		super.setEditDomain(ded);
		// Installs the subclass palette on the new domain, so getPaletteRoot runs during a
		// subclass constructor that sets the domain there.
		getEditDomain().setPaletteRoot(getPaletteRoot());
	}
	
	protected void setGraphicalViewSize(Dimension dim)
	{
		// Before createPartControl there is no splitter to size, so the call is ignored.
		if(container == null)
			return;
		
		GridData data = new GridData();
		
		// For a 600 by 800 dimension the splitter gets widthHint 600 and heightHint 800 inside the
		// container's grid layout.
		data.heightHint = dim.height;
		data.widthHint = dim.width;
		splitter.setLayoutData(data);
	}
	protected class CustomPalettePage extends PaletteViewerPage {

		public CustomPalettePage(PaletteViewerProvider provider) {
			super(provider);
		}

		public void createControl(Composite parent) {
			super.createControl(parent);
			// Null when the page was created before the part control; createPartControl then
			// attaches the viewer itself.
			if (splitter != null)
				splitter.setExternalViewer(viewer);
		}

		public void dispose() {
			if (splitter != null)
				splitter.setExternalViewer(null);
			super.dispose();
		}

		public PaletteViewer getPaletteViewer() {
			return viewer;
		}
	}
}
