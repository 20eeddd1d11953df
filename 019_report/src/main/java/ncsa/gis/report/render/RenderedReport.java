/*
 * Holds the iText document being rendered and the writer that emits it, so one object gives
 * renderers both. PDF-only accessors check the writer's runtime type and throw
 * ReportRenderException for any other writer, such as HTML or RTF.
 */
package ncsa.gis.report.render;

import com.lowagie.text.DocWriter;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

/** Represents a rendered report. Just a container for the rendered document */
public class RenderedReport {
	private Document document;
	private DocWriter writer;

	public RenderedReport(Document document, DocWriter writer) {
		this.document = document;
		this.writer = writer;
	}

	public Document getDocument() {
		return document;
	}
	public void setDocument(Document document) {
		this.document = document;
	}

	public PdfWriter getPdfWriter() throws ReportRenderException {
		// Also throws when the writer is null, since instanceof is false for null.
		if (!(writer instanceof PdfWriter)) {
			throw new ReportRenderException("Don't have a pdf writer");
		}
		else{
			return ((PdfWriter)writer);
		}
	}
	public PdfContentByte getDirectContent() throws ReportRenderException {
		return getPdfWriter().getDirectContent();
	}
	public DocWriter getWriter() {
		return writer;
	}
	public void setWriter(DocWriter writer) {
		this.writer = writer;
	}
}
