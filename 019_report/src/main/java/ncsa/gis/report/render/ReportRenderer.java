package ncsa.gis.report.render;

import com.lowagie.text.DocWriter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.html.HtmlWriter;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter2;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import ncsa.gis.report.elements.ReportBody;
import ncsa.gis.report.types.ReportTemplate;
import ncsa.gis.report.types.ReportTemplateManager;
import ncsa.gis.test.FakeProgressMonitor;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/** Renders a report to different formats */

public class ReportRenderer {
	final private Logger logger = Logger.getLogger(getClass());
	ReportBody body;

	public static final String FORMAT_PDF = "pdf";
	public static final String FORMAT_HTML = "html";
	public static final String FORMAT_RTF = "rtf";

	public void renderReportTo(File fileOutput, String format) throws ReportRenderException {
		renderReportTo(fileOutput, format, new FakeProgressMonitor());
	}
	
	/**
	 * The writer is created and the page events are registered before doc.open(), so the first
	 * page's end-of-page event already reaches the body.
	 */
	public void renderReportTo(File fileOutput, String format, final IProgressMonitor monitor) throws ReportRenderException  {
		monitor.beginTask("Rendering report", 1);
		
		// Runs before the page size and margins are read from the body below.
		body.internalBeforeRender();
		
		Document doc = new Document(body.getPageSize());
		body.getMarginTop();
		// Content starts below whichever is lower, the top margin or the header. For example, a
		// margin of 36 and a header bottom of 72 put the content 72 points from the top.
		float realHeaderBottom = Math.max(body.getMarginTop(), body.getHeaderBottom());
		doc.setMargins(body.getMarginLeft(), body.getMarginRight(), realHeaderBottom, body.getMarginBottom());

		// first set up the outputstream
		DocWriter writer = initializeDocWriter(format, fileOutput, doc);
		final RenderedReport renderedReport = new RenderedReport(doc, writer);

		// initialize per page rendering (if the output format supports it.)
		initializePerPageRendering(renderedReport, monitor);

		// render the elements . .
		doc.open();
		boolean rendered = false;
		try {
			body.renderToReport(renderedReport, monitor);

			//special code for rtf which has no PDF equivalent
			if (writer instanceof RtfWriter2) {
				// RTF gets no page events, so the repeating elements are rendered once, after the body
				// and before close.
				body.renderPageRepeatingElements(renderedReport, monitor);
			}
			rendered = true;
		} finally {
			// Closing the document flushes the output file. For PDF it also fires onEndPage for the
			// last page and then onCloseDocument.
			try {
				doc.close();
			} catch (RuntimeException e) {
				// After a failed render its error is the one reported, not the close's (such as a
				// document without pages).
				if (rendered) throw e;
				logger.error("could not close the report document", e);
			}
		}
	}

	/** Initialize the document writer.
	 *
	 * @param format the format to initialize for
	 * @param fileOutput the file to save the document in
	 * @param doc the document being saved
	 *
	 * @return DocWriter a doc writer to write the file with
	 * @throws ReportRenderException for any other format, a file that cannot be opened or a
	 *             DocumentException
	 */
	public DocWriter initializeDocWriter(
										 final String format,
										 final File fileOutput,
										 final Document doc) throws ReportRenderException {

		// Format matching is exact and case-sensitive, so "PDF" matches nothing.
		try {
			if (FORMAT_PDF.equals(format)) {
				return PdfWriter.getInstance(
					doc,
					new FileOutputStream(fileOutput)
				);
			} else if (FORMAT_HTML.equals(format)) {
				return HtmlWriter.getInstance(doc, new FileOutputStream(fileOutput));
			} else if (FORMAT_RTF.equals(format)) {
				return RtfWriter2.getInstance(doc, new FileOutputStream(fileOutput));
			}
		} catch (FileNotFoundException e) {
			throw new ReportRenderException("file not found rendering report:"+fileOutput.getAbsolutePath(), e);
		} catch (DocumentException e) {
			throw new ReportRenderException("doc exception rendering report", e);
		}

		throw new ReportRenderException("unknown report format: " + format);
	}

	/** set up the per page rendering. This is a little complicated because
	 *  this happens whenever a page is finished being rendered. It ends up
	 *  being that once a page is finished being rendered we render any elements
	 *  that might get repeated on every page. HTML doesn't have pages so this
	 *  fails in the html case.
	 */
	public void initializePerPageRendering(
		final RenderedReport renderedReport, final IProgressMonitor monitor
	) throws ReportRenderException {
		DocWriter writer = renderedReport.getWriter();

		if (writer instanceof PdfWriter) {
			final PdfWriter pdfWriter = (PdfWriter) writer;

			// Errors from the body are logged and not rethrown, because these callbacks cannot
			// throw the checked ReportRenderException.
			pdfWriter.setPageEvent(new PdfPageEventHelper() {
				public void onEndPage(PdfWriter writer, Document document) {
					try {
						// Runs each time a page is finished, so repeating elements are drawn onto
						// every page.
						body.renderPageRepeatingElements(renderedReport, monitor);
					} catch (ReportRenderException e) {
						logger.error("report render exception", e);
					}
				}

				@Override
				public void onCloseDocument(PdfWriter writer, Document document) {
					try {
						// Fires once, when the PDF document is closed.
						body.onCloseDocument(renderedReport);
					} catch (ReportRenderException e) {
						logger.error("report render exception", e);
					}
				}

			});
		}
	}


	public ReportBody getBody() {
		return body;
	}

	public void setBody(ReportBody body) {
		this.body = body;
	}

	/** Generate a preview image for a report based on rendering the first page of a pdf file */
	public void generateReportPreview(ReportTemplate template, File pdfFile) {
		//render the first page of pdf
		ReportTemplateManager manager = ReportTemplateManager.getInstance();
		File previewImage = manager.getPreviewForReport(template);

		// An existing preview file is never regenerated here. It has to be deleted to get a new
		// image.
		if(previewImage != null) return;

		RandomAccessFile raf = null;
		try {
			// load a pdf from a byte buffer
			raf = new RandomAccessFile(pdfFile, "r");

			FileChannel fc = raf.getChannel();
			// Maps the whole file read-only, and PDFFile parses from this buffer.
			MappedByteBuffer buf = fc.map(FileChannel.MapMode.READ_ONLY,
											  0, fc.size());

			PDFFile pdf = new PDFFile(buf);

			// get the first page
			PDFPage page = pdf.getPage(0);

			// generate clipping based on width and height of the image
			Rectangle rect = new Rectangle(0, 0,
										   (int) page.getBBox().getWidth(),
										   (int) page.getBBox().getHeight());

			// Multiplies the output pixels per point. A scale of 2 would give 1224x1584 for that
			// page.
			int scale=1;
			//generate the image
			Image img = page.getImage(
									  rect.width *scale , rect.height *scale, //width & height
									  rect, // clip rect
									  null, // null for the ImageObserver
									  true, // fill background with white
									  true  // block until drawing is done
									  );

			// The manager rescales the image to 258x200 regardless of the page's proportions.
			manager.setPreviewForReport(template, img);

		} catch (FileNotFoundException e) {
			logger.error("Could not read pdf file generating preview", e);
		} catch (IOException e) {
			logger.error("io exception generating preview", e);
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					logger.error("io exception closing pdf file", e);
				}
			}
		}
	}
}
