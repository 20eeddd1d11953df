/*
 * Controls the report body canvas: it draws a bordered freeform layer, shows the body's children
 * as its own child parts, and turns move, resize and create gestures into report commands. It
 * listens to the ReportBody only between activate and deactivate, and refreshes its children when
 * the body reports an added or removed child. The snapping helper is built on each request from
 * the viewer's ruler, geometry and grid properties.
 */
package ncsa.gis.reports.ui.editor.parts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import ncsa.gis.report.elements.BaseReportElement;
import ncsa.gis.report.elements.ReportBody;
import ncsa.gis.reports.ui.editor.commands.ReportElementCreateCommand;
import ncsa.gis.reports.ui.editor.commands.ReportElementSetConstraintCommand;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.CompoundSnapToHelper;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.SnapToGeometry;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.SnapToGuides;
import org.eclipse.gef.SnapToHelper;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.rulers.RulerProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * Controller for diagram object
 */
public class DiagramEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener {

	
	/**
	 * The isActive guard stops a second activate from registering this part twice as a listener on
	 * the body.
	 */
	public void activate() {
		if (!isActive()) {
			super.activate();
			((ReportBody) getModel()).addPropertyChangeListener(this);
		}
	}
	
	public Object getAdapter(Class adapter) {
		if (adapter == SnapToHelper.class) {
			List snapStrategies = new ArrayList();
			// Each viewer property may be unset, and a null value counts as disabled.
			Boolean val = (Boolean)getViewer().getProperty(RulerProvider.PROPERTY_RULER_VISIBILITY);
			if (val != null && val.booleanValue()) {
				snapStrategies.add(new SnapToGuides(this));
			}

			val = (Boolean)getViewer().getProperty(SnapToGeometry.PROPERTY_SNAP_ENABLED);
			if (val != null && val.booleanValue()) {
				snapStrategies.add(new SnapToGeometry(this));
			}

			val = (Boolean)getViewer().getProperty(SnapToGrid.PROPERTY_GRID_ENABLED);
			if (val != null && val.booleanValue()) {
				snapStrategies.add(new SnapToGrid(this));
			}
			// With nothing enabled no snapping helper is offered, and a single helper is returned
			// unwrapped.
			if (snapStrategies.size() == 0) {
				return null;
			}
			if (snapStrategies.size() == 1) {
				return snapStrategies.get(0);
			}
			// Two or more helpers are wrapped in guides, geometry, grid order, which is the order
			// the compound helper tries them; for example, rulers plus grid gives guides, then
			// grid.
			SnapToHelper ss[] = new SnapToHelper[snapStrategies.size()];
			for (int i =0; i < snapStrategies.size(); i++) {
				ss[i] = (SnapToHelper) snapStrategies.get(i);
			}
			return new CompoundSnapToHelper(ss);
		}
		return super.getAdapter(adapter);
	}
	
	
	protected void createEditPolicies() {
			// prevents the root diagram element from being removed
			installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
			// handles constraint changes (e.g. moving and/or resizing) of model elements
			// and creation of new model elements
			installEditPolicy(EditPolicy.LAYOUT_ROLE, new ShapesXYLayoutEditPolicy());
			// Installing null leaves the selection-feedback role with no policy.
			installEditPolicy(	EditPolicy.SELECTION_FEEDBACK_ROLE, null ); 
	}
	
	private static class ShapesXYLayoutEditPolicy extends XYLayoutEditPolicy {
		/**
		 * Only a report element child with a Rectangle constraint gets a model command, which
		 * carries the request and the new bounds.
		 */
		protected Command createChangeConstraintCommand(	ChangeBoundsRequest request, EditPart child, Object constraint) {
			if (child instanceof ReportElementEditPart && constraint instanceof Rectangle) {
				return new ReportElementSetConstraintCommand((BaseReportElement) child.getModel(), request, (Rectangle) constraint);
			}
			return super.createChangeConstraintCommand(request, child, constraint);
		}
		
		
		protected Command getCreateCommand(CreateRequest request) {

			Class<?> reqType = (Class<?>) request.getNewObjectType();
			
			// check if the requested object is a reportelement
			if (BaseReportElement.class.isAssignableFrom(reqType)) {
				return new ReportElementCreateCommand((BaseReportElement) request.getNewObject(),
													  (ReportBody) getHost().getModel(),
													  (Rectangle) getConstraintFor(request));
			}
			
			// Any other object type gets null, which GEF treats as not executable, so the creation
			// is refused.
			return null;			
		}

		protected org.eclipse.gef.commands.Command createChangeConstraintCommand(EditPart child, Object constraint) {

			// not used
			return null;
		}

		
	}

	
	protected IFigure createFigure() {		
		
		Border border = new CompoundBorder(new MarginBorder(3),
				new LineBorder(Display.getDefault().getSystemColor(SWT.COLOR_BLACK),1));

		// A freeform layer with a freeform layout places children at the absolute bounds their
		// edit parts set as constraints, and it can grow beyond the visible area.
		Figure f = new FreeformLayer();
		f.setBorder(border);
		f.setLayoutManager(new FreeformLayout());

		return f;
	}
	
	/**
	 * Removing the listener here matches the registration in activate, so an inactive part no
	 * longer refreshes on body events.
	 */
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			((ReportBody) getModel()).removePropertyChangeListener(this);
		}
	}
	
	private ReportBody getCastedModel() {
		return (ReportBody) getModel();
	}
	
	protected List<BaseReportElement> getModelChildren() {
		return getCastedModel().getChildren();
	}

	/**
	 * Property names are compared as literal strings, so the body must fire exactly these names;
	 * other changes, such as a child moving, are left to the child parts.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if ("CHILD_ADDED_PROP".equals(prop) || 
			"CHILD_REMOVED_PROP".equals(prop)) {
			refreshChildren();
		}
	}


}
