/*
 * Marks a report section that repeats on every page and draws nothing itself, only advancing the
 * progress monitor one unit per render call, while its children render through the base class. Its
 * height comes from its children: the lowest child bottom, or 0 when it has none.
 */
package ncsa.gis.report.elements;

import ncsa.gis.report.render.RenderedReport;
import ncsa.gis.report.render.ReportRenderException;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Designates the information that gets repeated on every page of the report
 * body.
 *
 */
public class HeaderReportElement extends PageRepeatableReportElement {

	public static final String TAG_SELF = "header";
	
	public HeaderReportElement() {
		super();
		// A parent's reorderChildren then treats the header as floating and places it before fixed
		// elements.
		setRepeatEveryPage(true);
	}
	
	@Override
	public void renderElementToReportPerPage(RenderedReport rendered, IProgressMonitor monitor)
			throws ReportRenderException {
		monitor.worked(1);
	}	

	@Override
	public Element asXmlElement() {
		return new DefaultElement(HeaderReportElement.TAG_SELF);
	}

	@Override
	public void initializeFromXmlElement(Element savedSelf) {
		// the header has no properties of its own to restore
	}

	@Override
	public void renderElementToReport(RenderedReport rendered, IProgressMonitor monitor)
			throws ReportRenderException {
		// One unit spends the single sub-monitor unit that renderToReport hands each element.
		monitor.worked(1);
	}
	
	@Override
	public float getHeight(){
		return this.getBottom(this);
	}
	
	/**
	 * The parameter is ignored, and the header's own position and stored size don't count;
	 * children ending at 40 and 72 give 72.
	 */
	@Override
	protected float getBottom(BaseReportElement parent) {
		float max = 0;
		for (BaseReportElement child : this.getChildren()) {
			float tmp = child.getBottom();
			if (tmp > max) {
				max = tmp;
			}
		}
		return max;
	}


}
