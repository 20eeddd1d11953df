package ncsa.gis.reports.ui.editor.views;

import ncsa.eclipse.core.utils.FormUtils;
import ncsa.gis.reports.ui.editor.PropertyPageBuilder;
import ncsa.gis.reports.ui.editor.parts.ReportElementEditPart;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;

public class ReportElementPropertyView extends ViewPart {

	private final Logger logger = Logger.getLogger(getClass());
	public static final String ID = ReportElementPropertyView.class.getName();

	private Composite container;
	private StackLayout stack;
	private Composite blankWhite;
	private Composite currentPanel;
	private FormToolkit toolkit;

	@Override
	public void createPartControl(Composite arg0) {

		// We set up two panels.  The first is white and used when
		// we don't have a report element selected.  The second
		// is a property dialog panel (FormUtils style) which lets
		// us edit the containing ReportElement's properties.
		//
		// After calling createPartControl we can start calling 
		// "setVisibleComponent(...)" with either the blankWhite panel
		// or a property panel.
		container = new Composite(arg0, SWT.NONE);
		container.setBackground(Display.getDefault().getSystemColor(
				SWT.COLOR_WHITE));
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		container.setLayoutData(gd);		
		stack = new StackLayout();
		container.setLayout(stack);
		stack.marginHeight = 0;
		stack.marginWidth = 0;
		
		// set a blank view
		blankWhite = FormUtils.createBlankPanel(container);
		setVisibleComponent(blankWhite);
	}

	@Override
	public void setFocus() {
	}

	/**
	 * Force this panel to be top of the stack.
	 * 
	 * @param comp
	 */
	protected void setVisibleComponent(Composite comp) {
		this.stack.topControl = comp;
		this.container.layout();
	}
	
	/**
	 * Called when a new ReportEditPart is selected.
	 * 
	 * @param editPart
	 */
	public void setSelection(ReportElementEditPart editPart) {
		logger.info("Setting edit part to: " + editPart);
		
		PropertyPageBuilder factory = editPart.getPropertyPageBuilder();
		disposeCurrentPanel();
		Composite w = FormUtils.createEmptyPanel(container);
		toolkit = new FormToolkit(editPart.getRoot().getViewer().getControl().getDisplay());
		IManagedForm mform = FormUtils.createGriddedCustomManagedForm(
				toolkit,
				w, 3, 5);
		factory.build(mform);
		
		currentPanel = w;
		setVisibleComponent(w);
	}

	private void disposeCurrentPanel() {
		if (currentPanel != null && !currentPanel.isDisposed()) {
			currentPanel.dispose();
		}
		currentPanel = null;
		if (toolkit != null) {
			toolkit.dispose();
			toolkit = null;
		}
	}

	@Override
	public void dispose() {
		disposeCurrentPanel();
		super.dispose();
	}
}
