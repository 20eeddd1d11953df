/*
 * Common base for diagram model nodes. It keeps the Connections that start here and those that end
 * here, which Connection's setters fill. It hands these lists out as they are, so edit parts can
 * read them.
 */
package ncsa.analysis.ui.gef.model;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class ModelAdaptor {
	private final Logger logger = Logger.getLogger(getClass());
	private List<Connection> sourceConnections = new LinkedList<Connection>();
	private List<Connection> targetConnections = new LinkedList<Connection>();

	public void addSourceConnection(Connection connection) {
		logger.debug("Add source connection:" + this);
		sourceConnections.add(connection);
	}

	public void removeSourceConnection(Connection connection) {
		// Removes the first equal entry; a connection that was never added is ignored by
		// List.remove.
		sourceConnections.remove(connection);
	}

	public void addTargetConnection(Connection connection) {
		logger.debug("Add target connection:" + this);
		targetConnections.add(connection);
	}
	
	public void removeTargetConnection(Connection connection) {
		targetConnections.remove(connection);
	}
	
	public List<Connection> getSourceConnections() {
		return sourceConnections;
	}
	
	public List<Connection> getTargetConnections() {
		return targetConnections;
	}
}
