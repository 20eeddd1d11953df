/*
 * Base view that stacks monitor widgets in a scrolled form and alternates row backgrounds.
 * createPartControl builds the toolkit, the form and an inner container. The change listener is
 * created in the constructor but depends on those three fields, so its callbacks need
 * createPartControl to have run. On clear, the listener replaces the container and resets the row
 * parity. For each added monitor, it builds a widget, scrolls to the bottom and flips the parity.
 */
package ncsa.eclipse.core.views;

import ncsa.eclipse.core.listeners.MonitorManagerListener;
import ncsa.eclipse.core.monitors.BaseMonitor;
import ncsa.eclipse.core.monitors.BaseMonitorWidget;
import ncsa.eclipse.core.monitors.MonitorHelper;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.ViewPart;

/**
 * This is the base class for views that want to contain monitors.
 */
public abstract class MonitorView extends ViewPart {
	/** Our package specific logger. */
	private final Logger logger = Logger.getLogger(this.getClass());
	
	/** The toolkit used to create the monitors. */
	protected FormToolkit kit;
	/** The form into which all the monitors are dropped. */
	protected ScrolledForm form;
	/** The listener that listens to changes of the monitors. */
	protected MyChangeListener listener;
	/** A container composite for the monitors. */
	protected Composite container;
	
	/** Whether or not we handling an odd one. */
	protected boolean odd = false;
	/** The default color. */
	protected Color evenColor;
	/** The color for an odd row. */
	protected Color oddColor;
	
	public MonitorView() {
		this.listener = new MyChangeListener();
	}
	
	public void createPartControl(Composite parent) {
		// The toolkit is disposed in dispose.
		this.kit = new FormToolkit(parent.getDisplay());
		
		this.form = this.kit.createScrolledForm(parent);
		
		this.evenColor = this.kit.getColors().getBackground();
		// Odd rows use the toolkit's inactive background; even rows keep the default.
		this.oddColor = this.kit.getColors().getInactiveBackground();
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// Zero margins and spacing make rows sit flush, so the alternating colours form continuous
		// bands.
		layout.verticalSpacing = 0;
		GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
		gdata.grabExcessHorizontalSpace = true;
		this.form.getBody().setLayout(layout);
		this.form.getBody().setLayoutData(gdata);
		
		this.kit.paintBordersFor(this.form);
		// The monitors go in a separate child, so cleared can dispose and replace it without
		// rebuilding the form.
		this.createContainer();
	}
	
	private void createContainer() {
		this.container = new Composite(this.form.getBody(), SWT.NONE);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
		gdata.grabExcessHorizontalSpace = true;
		this.container.setLayout(layout);
		this.container.setLayoutData(gdata);
	}

	public void dispose() {
		// kit is null if createPartControl never ran.
		if (this.kit != null) this.kit.dispose();
		super.dispose();
	}

	public void setFocus() {}
	
	protected class MyChangeListener implements MonitorManagerListener {
		public MyChangeListener() {
		}
		
		public void cleared() {
			// Disposing the container also disposes every monitor widget in it. Resetting odd
			// makes the first row after a clear even again.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					MonitorView.this.container.dispose();
					MonitorView.this.createContainer();
					MonitorView.this.odd = false;
					MonitorView.this.form.reflow(true);
				}
			});
		}
		
		/**
		 * Unlike cleared, this touches widgets directly, so it has to be called on the UI thread.
		 */
		public void monitorAdded(BaseMonitor monitor) {
			try {
				final BaseMonitorWidget widget = MonitorHelper.getWidgetForMonitor(monitor);
				widget.setForm(MonitorView.this.form);
				widget.setToolkit(MonitorView.this.kit);
				// Even rows pass null and keep the widget's default background.
				widget.setBackgroundColor(MonitorView.this.odd ? MonitorView.this.oddColor : null);
				widget.build(MonitorView.this.container);
				MonitorView.this.form.getBody().layout(true, true);
				MonitorView.this.container.layout(true, true);
				// Layout and reflow come first so the scroll bar's maximum includes the new
				// widget.
				MonitorView.this.form.reflow(true);
				// Scroll down towards the newly added monitor.
				ScrollBar bar = MonitorView.this.form.getVerticalBar();
				// A selection past the maximum is clamped by SWT to the last position. For
				// example, with maximum 500 and thumb 100, asking for 600 gives 400, which is the
				// bottom.
				if (bar.isVisible()) bar.setSelection(bar.getMaximum() + 100);
				MonitorView.this.form.getBody().layout(true, true);
				MonitorView.this.container.layout(true, true);
				// The second layout pass is done after scrolling.
				MonitorView.this.form.reflow(true);
				
				// Parity flips only after a successful build; a failed monitor leaves it
				// unchanged.
				MonitorView.this.odd = !MonitorView.this.odd;
			} catch (Throwable t) {
				// Any failure is logged here instead of propagating to whoever reported the
				// monitor.
				MonitorView.this.logger.error("Failed to add monitor", t);
			}
		}
	}
}
