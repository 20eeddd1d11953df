/*
 * Directed edge between two model adaptors that keeps each end's connection list in step: setting
 * an end unregisters the edge from the previous adaptor and registers it on the new one.
 */
package ncsa.analysis.ui.gef.model;

public class Connection {
	private ModelAdaptor source;
	private ModelAdaptor target;
	
	public ModelAdaptor getSource() {
		return source;
	}

	public void setSource(ModelAdaptor source) {
		if (this.source != null) {
			this.source.removeSourceConnection(this);
		}
		this.source = source;
		source.addSourceConnection(this);
	}
	
	public ModelAdaptor getTarget() {
		return target;
	}
	
	public void setTarget(ModelAdaptor target) {
		if (this.target != null) {
			this.target.removeTargetConnection(this);
		}
		this.target = target;
		target.addTargetConnection(this);
	}
}
