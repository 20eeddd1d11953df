/*
 * Base controller for one report element on the canvas. It builds a shaded container figure that
 * holds a title label and an info label, and it keeps the figure's bounds in step with the model's
 * position and size. Subclasses fill in the labels and supply the element class, the property page
 * builder and the preview update. While active it listens to its model, and when it is selected it
 * also passes itself to the report element property view.
 */
package ncsa.gis.reports.ui.editor.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ncsa.gis.report.elements.BaseReportElement;
import ncsa.gis.reports.ui.editor.PropertyPageBuilder;
import ncsa.gis.reports.ui.editor.views.ReportElementPropertyView;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public abstract class ReportElementEditPart extends AbstractGraphicalEditPart 
											implements PropertyChangeListener {

	final private Logger logger = Logger.getLogger(getClass());
	
	/**
	 * The factory creates subclass instances through this extension point, keyed by the model
	 * element's class name.
	 */
	public static final String EXT_PT = "ncsa.gis.reports.ui.editor.reportElements";


	protected PropertyPageBuilder builder;
	protected ConnectionAnchor anchor;
	protected Label title;
	protected Label info;

	
	
	public void activate() {
		if (!isActive()) {
			super.activate();
			((BaseReportElement) getModel()).addPropertyChangeListener(this);
		}
	}
	
	abstract public Class<?> getReportElementClass();
	
	protected void createEditPolicies() {
		// allows the deletion of the model element
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new ReportElementComponentEditPolicy());
	}
	
	protected IFigure createFigure() {
		return createFigureForModel();
	}

	protected IFigure createFigureForModel() {
		
		// assigned to the field directly so that initFigure() can reach it
		figure = new ContainerFigure();
				
		figure.setBorder(new LineBorder(Display.getDefault().getSystemColor(SWT.COLOR_GRAY),1));
		figure.setOpaque(true);
		figure.setBackgroundColor(Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		
		// The title is added before info, so the container's vertical layout draws it on top.
		title = new Label();
		figure.add(title);		

		info = new Label();
		figure.add(info);
		
		// Runs last, after both labels exist, so subclasses can set their text on them directly.
		initFigure();
		
		return figure;
	}

	protected abstract void initFigure();

	protected IFigure oldcreateFigureForModel() {
    	
		if (getModel() instanceof BaseReportElement) {
			RectangleFigure r = new RectangleFigure();
			r.setOpaque(true); // non-transparent figure
			r.setBackgroundColor(ColorConstants.green);
			return r;
		}
		throw new IllegalArgumentException();
	}

	
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			((BaseReportElement) getModel()).removePropertyChangeListener(this);
		}
	}


	protected BaseReportElement getCastedModel() {
			return (BaseReportElement) getModel();
	}

	/**
	 * Created on the first call and reused afterwards, it attaches connections to the edge of this
	 * part's figure box.
	 */
	protected ConnectionAnchor getConnectionAnchor() {
		if (anchor == null) {
			if (getModel() instanceof BaseReportElement) {
				anchor = new ChopboxAnchor(getFigure());
			} else {
				throw new IllegalArgumentException("unexpected model");
			}
		}
		return anchor;
	}
	
	
	/**
	 * Only size and location events trigger a refresh; other property changes leave the figure as
	 * it is.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if ("SIZE_PROP".equals(prop)
			|| "LOCATION_PROP".equals(prop)) {
			refreshVisuals();
		}
	}

	/**
	 * The model's position and size are cast to int, dropping any fraction, and handed to the
	 * parent as this figure's layout constraint; for example, x 10.7, y 5, width 80, height 20
	 * becomes the rectangle 10, 5, 80, 20.
	 */
	protected void refreshVisuals() {
		Rectangle constraint = new Rectangle((int)getCastedModel().getX(), (int)getCastedModel().getY(),
				(int) getCastedModel().getWidth(), (int) getCastedModel().getHeight());
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), constraint);
	}

	@Override
	protected void fireSelectionChanged() {
		// The property view is shown as visible without taking focus and is told which part is
		// selected before the normal selection listeners hear of it; if the view fails to open,
		// only the stack trace is printed and the listeners are still notified.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			ReportElementPropertyView rv = (ReportElementPropertyView) page.showView(ReportElementPropertyView.ID, null, IWorkbenchPage.VIEW_VISIBLE);
			rv.setSelection(this);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		
		super.fireSelectionChanged();
	}
	
	abstract public PropertyPageBuilder getPropertyPageBuilder();
	abstract public void updatePreview();
	
}
