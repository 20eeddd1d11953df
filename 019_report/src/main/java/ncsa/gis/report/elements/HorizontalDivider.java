/*
 * Draws a solid-coloured horizontal bar as a one-cell, one-column table. initTable builds the
 * table from the element's width, height and colour, and getComputedDimensions turns it into a
 * position. renderElementToReportPerPage then sets it as the RTF header, or writes it at that
 * position on the PDF page. newHorizontalSpacer makes a white bar, so it adds vertical space on a
 * white page.
 */
package ncsa.gis.report.elements;

import com.lowagie.text.DocWriter;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.headerfooter.RtfHeaderFooter;

import java.awt.Color;

import ncsa.gis.report.render.RenderedReport;
import ncsa.gis.report.render.ReportRenderException;
import ncsa.gis.report.types.Dimensions;

import org.dom4j.Element;
import org.eclipse.core.runtime.IProgressMonitor;

public class HorizontalDivider extends ColoredReportElement {
	
	public static final String TAG_SELF = "horizontalDivider";
	
	/**
	 * PDF coordinates run upward from the bottom, so the element's top-based y is flipped against
	 * the body height: with a body height of 800 and a computed y of 20, the row's top edge goes
	 * at 780.
	 */
	public void renderElementToReportPerPage(RenderedReport report, IProgressMonitor monitor) throws ReportRenderException {
		DocWriter writer = report.getWriter();
		
		PdfPTable t = initTable();
		if (writer instanceof RtfWriter2) {
			RtfWriter2 wr = (RtfWriter2)writer;
			
			wr.setHeader(new RtfHeaderFooter(t));
		} else if (writer instanceof PdfWriter) {
			PdfContentByte dc = ((PdfWriter)writer).getDirectContent();
			// a table without a total width gets 90% of the body width
			if (t.getTotalWidth() == 0) {
				t.setTotalWidth(getReportBody().getWidth() * .9f);
			}
			
			Dimensions computedPosition = getComputedDimensions(t);
			float y = getReportBody().getHeight() - computedPosition.y;
			// Rows 0 to 1 cover only the single row that initTable adds.
			t.writeSelectedRows(0, 1, computedPosition.x, y, dc);
		}
		monitor.worked(1);
	}
	
	public Dimensions getComputedDimensions() throws ReportRenderException {
		return getComputedDimensions(initTable());
	}
	/**
	 * Centring and height only apply when the element repeats on every page; otherwise x and y
	 * stay as set and the height is 0. With a body width of 600 and a table width of 540, a
	 * default x becomes 300 - 270 = 30.
	 */
	public Dimensions getComputedDimensions(PdfPTable t)
	throws ReportRenderException {
		float x = getX();
		float y = getY();
		float height  = 0;
		if (isRepeatEveryPage()) {
			if (x == POSITION_DEFAULT) {
				x = getReportBody().getWidth()/2 - t.getTotalWidth()/2;
			}
			if (y == POSITION_DEFAULT) {
				y = 0;
			}
			
			height = t.getTotalHeight();
			
			// When the table reports no total height, the fixed cell height from initTable is used
			// instead.
			if (height == 0) {
				height = t.getDefaultCell().getFixedHeight();
			}
		}
		return new Dimensions(x, y, t.getTotalWidth(), height);
	}
	
	public Element asXmlElement() {
		Element out = super.asXmlElement();
		out.setName(TAG_SELF);
		return out;
	}
	
	public void initializeFromXmlElement(Element elem) {

	}

	/**
	 * One-off rendering reuses the per-page path, so both produce the same bar.
	 */
	public void renderElementToReport(RenderedReport report,
			IProgressMonitor monitor) throws ReportRenderException {
		renderElementToReportPerPage(report, monitor);
	}
	
	/*
	 * support methods
	 */
	private PdfPTable initTable() {
		// Without an explicit width, the table fills 100% of the available width; without an
		// explicit height, the bar is 5 points tall.
		PdfPTable t = new PdfPTable(1);
		if (getWidth() != POSITION_DEFAULT) {
			t.setTotalWidth(getWidth());
		} else {
			t.setWidthPercentage(100);
		}
		float height = getHeight();
		if (height == POSITION_DEFAULT) {
			height = 5;
		}
		t.getDefaultCell().setFixedHeight(height);
		initTableFormatting(t);
		// The single-space cell creates the row, so the background colour has a cell to fill.
		t.addCell(" ");
		return t;
	}
	
	/**
	 * The border width is zero, so only the background fill is visible.
	 */
	protected void initTableFormatting(PdfPTable t) {
		t.getDefaultCell().setBackgroundColor(color);
		t.getDefaultCell().setBorderWidth(0);
	}
	
	
	public static HorizontalDivider newHorizontalSpacer() {
		return newHorizontalSpacer(POSITION_DEFAULT);
	}
	/**
	 * With POSITION_DEFAULT as the height, initTable's 5-point default applies.
	 */
	public static HorizontalDivider newHorizontalSpacer(float spaceHeight) {
		HorizontalDivider out = new HorizontalDivider();
		out.setHeight(spaceHeight);
		out.setColor(Color.white);
		return out;
	}
}
