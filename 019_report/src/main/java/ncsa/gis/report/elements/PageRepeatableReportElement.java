package ncsa.gis.report.elements;

import ncsa.gis.report.render.RenderedReport;
import ncsa.gis.report.render.ReportRenderException;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * An element drawn either once in the document flow or repeated on every page. Children must be
 * repeatable too.
 */
public abstract class PageRepeatableReportElement extends BaseReportElement {
	private final Logger logger = Logger.getLogger(this.getClass());
	private boolean repeatEveryPage;
	public static final String IS_REPEAT = "repeatEveryPage";
	

	/**
	 * write out this instance of the element as an xml element
	 */
	@Override
	public Element asElement() {
		Element el = super.asElement();
		
		addSerializedStringProperty(el, Boolean.toString(repeatEveryPage), IS_REPEAT);
		
		return el;
	}
	
	/**
	 * read in configuration of this element from an element
	 */
	@Override
	public void initializeFromElement(Element el) {
		super.initializeFromElement(el);
		
		// A missing property parses as false, so the element renders once.
		repeatEveryPage = Boolean.parseBoolean(restoreSerializedStringProperty(el, IS_REPEAT));
	}
	
	public void renderToReport(RenderedReport report, IProgressMonitor monitor)
	throws ReportRenderException {
		// Repeating elements are skipped here; they are drawn only through renderPerPage.
		if (!repeatEveryPage) {
			super.renderToReport(report, monitor);
		}
	}
	/**
	 * output this element and its children to the report on the new
	 * pages
	 */
	public void renderPerPage(RenderedReport report, IProgressMonitor monitor)
	throws ReportRenderException {
		SubProgressMonitor mon = new SubProgressMonitor(monitor, 1);
		// One unit for this element plus one per child.
		mon.beginTask("Rendering element per page", getChildren().size() + 1);
		
		renderElementToReportPerPage(report, new SubProgressMonitor(mon, 1));
		for (BaseReportElement reportElement : this.getChildren()) {
			// Children that cannot render per page are logged with a stack trace and skipped.
			if (reportElement instanceof PageRepeatableReportElement) {
				((PageRepeatableReportElement)reportElement).renderPerPage(
					report, mon);
			} else {
				logger.error("Not rendering child because it is not renderable per page: " + 
						reportElement.asElement().toString(), new Throwable());
				mon.worked(1);
			}
		}
		mon.done();
	}
	
	public abstract void renderElementToReportPerPage(RenderedReport report, IProgressMonitor monitor)
	throws ReportRenderException;

	/**
	 * is this element repeated on every page of the report, or will it
	 * be displayed only once?
	 * 
	 * @return true if the entire element will be repeated on the top of
	 * each new page of the document.  False otherwise.
	 */
	public boolean isRepeatEveryPage() {
		return repeatEveryPage;
	}

	/**
	 * set that this element is repeated on every page of the document (true)
	 * or rendered only once (false).
	 * @param repeatEveryPage
	 */
	public void setRepeatEveryPage(boolean repeatEveryPage) {
		boolean oldVal = this.repeatEveryPage;
		this.repeatEveryPage = repeatEveryPage;
		firePropertyChange(IS_REPEAT, oldVal, this.repeatEveryPage);
	}

	
	/**
	 * A child takes this element's repeat flag when added; changing the parent's flag later does
	 * not reach existing children. Other element types are only logged, not added, and no
	 * exception is thrown.
	 */
	public void addChild(BaseReportElement re) {
		if (re instanceof PageRepeatableReportElement) {
			((PageRepeatableReportElement)re).setRepeatEveryPage(isRepeatEveryPage());
			super.addChild(re);
		} else {
			logger.error("Only PageRepeatableReportElements can be added to other pageRepeatable element");
		}
	}
	

}
