/*
 * Edit part that draws a model Connection as a plain polyline. GEF attaches its ends to the source
 * and target edit parts, and toString prints the adaptor pair, which the creation log message
 * uses.
 */
package ncsa.analysis.ui.gef.parts;

import ncsa.analysis.ui.gef.model.Connection;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;

public class ConnectionEditPart extends AbstractConnectionEditPart {
	private final Logger logger = Logger.getLogger(getClass());

	public ConnectionEditPart(Connection con) {
		setModel(con);
	}

	@Override
	protected void createEditPolicies() {
		
	}

	@Override
	protected IFigure createFigure() {
		logger.debug("Creating connection figure: " + this);
		return new PolylineConnection();
	}

	public String toString() {
		Connection con = (Connection)getModel();
		return con.getSource() + " -> " + con.getTarget();
	}
}
