package ncsa.gis.report.elements;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import java.util.Iterator;
import java.util.List;

import ncsa.gis.report.render.RenderedReport;
import ncsa.gis.report.render.ReportRenderException;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Body of report - contains page specifications (margins, size, etc)
 * Only one per report.  Repeatable elements (on every page) will be
 * added as children.
 */
public class ReportBody extends BaseReportElement {

	// xml serialization/deserialization keys
	public static final String TAG_SELF = "reportBody";
	private static final String PROP_MARGIN_TOP = "marginTop";
	private static final String PROP_MARGIN_LEFT = "marginLeft";
	private static final String PROP_MARGIN_RIGHT = "marginRight";
	private static final String PROP_MARGIN_BOTTOM = "marginBottom";
	
	private Rectangle pageSize;
	private float marginTop, marginLeft, marginRight, marginBottom;


	/**
	 * Default constructor - sets width and height to page defaults
	 */
	public ReportBody () {
		super();
		// Rotating LETTER gives landscape: 792 pt wide and 612 pt high, at 72 pt per inch.
		this.pageSize = PageSize.LETTER.rotate();
		this.marginTop = 36;  // 0.5 inches
		this.marginLeft = 36;
        this.marginRight = 36;
        this.marginBottom = 36;
		
		// Width and height are copied from the page size here. After this, getPageSize and the
		// usable sizes depend on these two values, not on the pageSize field.
		setWidth(this.pageSize.getWidth());
		setHeight(this.pageSize.getHeight());
	} 

	@Override
	public Element asXmlElement() {
		// todo - do we need to serialize page size, or is that derived from 
		// subclass?
		Element element = new DefaultElement(TAG_SELF);
		
		// base elements don't serialize in any important props
		// so we oughta be OK just to do our own work in the subclasses
		addSerializedStringProperty(element, Float.toString(marginTop), PROP_MARGIN_TOP);
		addSerializedStringProperty(element, Float.toString(marginLeft), PROP_MARGIN_LEFT);
		addSerializedStringProperty(element, Float.toString(marginRight), PROP_MARGIN_RIGHT);
		addSerializedStringProperty(element, Float.toString(marginBottom), PROP_MARGIN_BOTTOM);
		return element;
	}
	
	public void initializeFromXmlElement(Element element) {
		// A missing or non-numeric top margin makes parseFloat throw. The other margins keep their
		// current value when absent.
		marginTop = Float.parseFloat(restoreSerializedStringProperty(element, PROP_MARGIN_TOP));
		marginLeft = parseMargin(restoreSerializedStringProperty(element, PROP_MARGIN_LEFT), marginLeft);
		marginRight = parseMargin(restoreSerializedStringProperty(element, PROP_MARGIN_RIGHT), marginRight);
		marginBottom = parseMargin(restoreSerializedStringProperty(element, PROP_MARGIN_BOTTOM), marginBottom);
	}

	private static float parseMargin(String value, float fallback) {
		return (value == null || value.length() == 0) ? fallback : Float.parseFloat(value);
	}

	
	
	
	public float getMarginTop() {
		return marginTop;
	}
	public void setMarginTop(float marginTop) {
		float oldMargin = this.marginTop;
		this.marginTop = marginTop;
		// The field is assigned before the event fires, so a listener that calls the getter sees
		// the new value.
		firePropertyChange(PROP_MARGIN_TOP, oldMargin, marginTop);
	}
	public float getMarginLeft() {
		return marginLeft;
	}
	public void setMarginLeft(float marginLeft) {
		float oldMarginLeft = this.marginLeft;
		this.marginLeft = marginLeft;
		firePropertyChange(PROP_MARGIN_LEFT, oldMarginLeft, marginLeft);
	}
	public float getMarginRight() {
		return marginRight;
	}
	public void setMarginRight(float marginRight) {
		float oldMarginRight = this.marginRight;
		this.marginRight = marginRight;
		firePropertyChange(PROP_MARGIN_RIGHT, oldMarginRight, marginRight);
	}
	public float getMarginBottom() {
		return marginBottom;
	}
	public void setMarginBottom(float marginBottom) {
		float oldMarginBottom = this.marginBottom;
		this.marginBottom = marginBottom;
		firePropertyChange(PROP_MARGIN_BOTTOM, oldMarginBottom, marginBottom);
	}
	
	/**
	 * How much actual space is available in the report body?  This is different than
	 * the width because of left and right margins
	 * @return float, available width in pts
	 */
	public float getUsableWidth() {
		// With the defaults, 792 - 36 - 36 = 720 pt.
		return getWidth() - getMarginLeft() - getMarginRight();
	}
	
	/**
	 * How much actual space is available in the report body?  This is different than the 
	 * height because of top and bottom margins, and because header elements shift where
	 * content can be placed
	 * @return float, available height in pts
	 */
	public float getUsableHeight() {
		// The lowest header replaces the top margin only when it sits further down. With no
		// headers, getHeaderBottom returns 16, so the 36 pt margin wins: 612 - 36 - 36 = 540. A
		// header ending at 80 gives a top of 86: 612 - 86 - 36 = 490.
		float top = Math.max(getMarginTop(), getHeaderBottom());
		return getHeight() - top - getMarginBottom();
	}
	
    /** 
     * We don't render ourselves to the report, but rather place
     * higher order elements after the size is figured out
     */
    public void renderElementToReport(RenderedReport report, IProgressMonitor monitor) {
    	// render nothing - container not rendered
    }
    
    /**
     * Generate properly sized Rectangle to sit on page
     * @return
     */
    public Rectangle getPageSize() {
    	// A new Rectangle is built on each call from the current width and height, so size changes
    	// made after construction show up here.
    	return new Rectangle(getWidth(), getHeight());
    }
    
    /**
     * Callback method to instantiate and set up page size based on current 
     * values.
     */
    public void setPageSize() {
    	//generate PageSize doc bounds
    }
    
    /**
     * Ensure that all children who request to be included on every
     * page get painted onto working report doc
     * Should be called by the report after all elements are instantiated
     * and all sizes set
     */
    public void renderPageRepeatingElements(RenderedReport report, IProgressMonitor monitor) throws ReportRenderException {
    	// all children of classname PageRepeatingReportElement
    	// take to report
		List childElements = getChildren();
		// Expects one unit per child. Children that are not rendered per page advance the monitor
		// themselves.
		monitor.beginTask("Rendering per-page elements", childElements.size());
		
		for (Iterator iter = childElements.iterator(); iter.hasNext();) {
			// Every child must be a BaseReportElement, or this cast throws ClassCastException.
			BaseReportElement element = (BaseReportElement) iter
					.next();
			if (element instanceof PageRepeatableReportElement) {
				PageRepeatableReportElement ePerPage = (PageRepeatableReportElement) element;
				if (ePerPage.isRepeatEveryPage()) {
					ePerPage.renderPerPage(report, monitor);
				} else {
					// shouldn't we pop the monitor here anyway?
					monitor.worked(1);
				}
			} else {
				// advance the monitor so that we don't complain that we didn't complete the task
				monitor.worked(1);
			}
			
		}
    }
    
    /**
     * Calculate where the last header element should be placed on the page  
     * (accounting for their placeholder intentions to virtually increase
     * 
     * @return
     */
    public float getHeaderBottom() {
    	// look at all children
    	float bottom = 10;  // default top margin for a page
    	
    	// Only HeaderReportElement children count. The starting value of 10 means the result is
    	// never below 16.
    	for (Iterator iter = getChildren().iterator(); iter.hasNext();) {
			BaseReportElement element = (BaseReportElement) iter.next();
			if (element instanceof HeaderReportElement) {
				float otherTop = element.getBottom();
				if (otherTop > bottom) {
					bottom = otherTop;
				}
			}
		}
    	
    	// For example, headers ending at 50 give 56.
    	return bottom + 6;  // + some offset below the lowest header element?
    }


}
