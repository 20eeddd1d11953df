package ncsa.gis.report.render;

/** An exception which gets thrown during report rendering. */
public class ReportRenderException extends Exception {
	public ReportRenderException() {
		super();
	}
	
	public ReportRenderException(String msg) {
		super(msg);
	}
	
	/**
	 * Wraps a lower-level cause; the message becomes the cause's toString().
	 */
	public ReportRenderException(Throwable e) {
		super(e);
	}
	
	public ReportRenderException(String msg, Throwable e) {
		super(msg,e);
	}
}
