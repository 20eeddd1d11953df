/*
 * Loads an image from imageLocation through iText's Image.getInstance, then scales and places it
 * using the element's width, height, x and y. renderElementToReport adds the image to the document
 * flow. renderElementToReportPerPage instead sets it as the RTF header, or stamps it at an
 * absolute spot on each PDF page. The image is reloaded from its location by generateImage, by
 * getComputedDimensions and by the native-size getters. Changing the location fires a property
 * change, and XML serialization stores only the location.
 */
package ncsa.gis.report.elements;

import com.lowagie.text.BadElementException;
import com.lowagie.text.DocWriter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.headerfooter.RtfHeaderFooter;

import java.io.IOException;
import java.net.MalformedURLException;

import ncsa.gis.report.render.RenderedReport;
import ncsa.gis.report.render.ReportRenderException;
import ncsa.gis.report.types.Dimensions;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * model for element used to render an image droppped in from the UI.  If the
 * image must be dynamically generated, then a separate MapImageReportElement
 * should be used.
 * 
 * This element is repeatable.
 *
 */
public class ImageReportElement extends PageRepeatableReportElement {
	public static final String PROP_IMAGE_LOCATION = "imageLocation";
	/** used for serialization */
	public static final String IMAGE_URL = "imageURL";
	
	public static final String TAG_SELF = "image";
	
	/**
	 * Null until set; generateImage fails with a ReportRenderException while it is null.
	 */
	public String imageLocation = null;
	private final Logger logger =  Logger.getLogger(this.getClass());
	/**
	 * default constructor
	 */
	public ImageReportElement() {
	}
	
	
	/**
	 * iText exceptions from adding the image are rethrown as ReportRenderException, with the
	 * location included in the message.
	 */
	public void renderElementToReport(RenderedReport report, IProgressMonitor monitor)
	throws ReportRenderException {
		Document doc = report.getDocument();
		
		try {
			doc.add(generateImage());
		} catch (BadElementException e) {
			throw new ReportRenderException("bad element", e);
		} catch (DocumentException e) {
			throw new ReportRenderException("document exception adding image:" + 
					imageLocation, e);
		}
        
		
		monitor.worked(1);
	}
	/**
	 * A per-page image needs an explicit x. For right alignment, x is body width minus right
	 * margin minus scaled width: 612 - 36 - 100 = 476. The bottom edge is body height minus (y +
	 * scaled height): 792 - (50 + 100) = 642.
	 */
	public void renderElementToReportPerPage(RenderedReport report, IProgressMonitor monitor)
	throws ReportRenderException {
		DocWriter writer = report.getWriter();
		
		Image i = generateImage();
		
		if (writer instanceof RtfWriter2) {
			RtfWriter2 wr = (RtfWriter2)writer;
			
			wr.setHeader(new RtfHeaderFooter(i));
		} else if (writer instanceof PdfWriter) {
			PdfContentByte dc = ((PdfWriter)writer).getDirectContent();
			try {
				// For an explicit x, this is the absolute x that generateImage already set.
				float xPosition = i.getAbsoluteX();
				if (getX() == POSITION_DEFAULT) {
					throw new ReportRenderException("per-page image cannot be in default position -- must be absolutely positioned");
				}
				if (getX() == POSITION_RIGHT_ALIGN) {
					xPosition = getReportBody().getWidth() - 
							report.getDocument().rightMargin() - i.getScaledWidth();
				} 
				i.setAbsolutePosition(xPosition, 
						getReportBody().getHeight() - ( getY() + i.getScaledHeight()));
				
				dc.addImage(i);
			} catch (DocumentException e) {
				throw new ReportRenderException(
						"document exception adding image:" + imageLocation, e);
			}
		}
		monitor.worked(1);
	}
	
	
	
	/**
	 * If only the width is set, the huge height bound lets the width govern and keeps the aspect
	 * ratio, so a 200x100 image with width 50 becomes 50x25. If only the height is set, the height
	 * governs in the same way. If both are set, the image is stretched to exactly that size. If
	 * neither is set, the native size is kept.
	 */
	protected Image generateImage() throws ReportRenderException {
		if (imageLocation == null) {
			throw new ReportRenderException(
					Messages.getString("ImageReportElement.noImageSpecified"));
		}
		try {
			Image i = Image.getInstance(imageLocation);
			if (getHeight() == POSITION_DEFAULT && getWidth() != POSITION_DEFAULT) {
				i.scaleToFit( getWidth(), 100000f);
			} else if (getHeight() != POSITION_DEFAULT && getWidth() == POSITION_DEFAULT) {
				i.scaleToFit(10000, getHeight());
			} else if (getHeight() != POSITION_DEFAULT && getWidth() != POSITION_DEFAULT) {
				i.scaleAbsolute(getWidth(), getHeight());
			}
			
			if (getX() != POSITION_DEFAULT) {
				if (getX() == POSITION_RIGHT_ALIGN) {
					i.setAlignment(Image.RIGHT);
				} else {
					// Converts the top-based y into PDF's bottom-based coordinate for the image's
					// lower edge.
					float y = getReportBody().getHeight() - getY() - 
							i.getScaledHeight();
					i.setAbsolutePosition(getX(), y);
				}
			} else {
				i.setAlignment(Image.ALIGN_CENTER);
			}
			return i;
		} catch (BadElementException e) {
			throw new ReportRenderException("Bad element creating image from "
					+ imageLocation, e);
		} catch (MalformedURLException e) {
			throw new ReportRenderException("Malformed URL creating image from "
				+ imageLocation, e);
		} catch (IOException e) {
			throw new ReportRenderException("IOException creating image from "
					+ imageLocation, e);
		}

	}
	
	/**
	 * The y computation undoes the bottom-based conversion, giving a top-based position again. If
	 * the image cannot be built, the error is logged and the superclass dimensions are returned.
	 */
	public Dimensions getComputedDimensions() throws ReportRenderException {
		try {
			Image i = generateImage();
			
			Dimensions actual = new Dimensions(i.getAbsoluteX(), 
					getReportBody().getHeight() - 
					i.getAbsoluteY() - i.getScaledHeight(),
					i.getScaledWidth(), i.getScaledHeight());
			return actual;
		} catch (ReportRenderException e) {
			logger.error("Could not calculate dimensions for image", e);
			return super.getComputedDimensions();
		}
	}
	
	

	
	/**
	 * Reloads the image on every call; returns 0 when no location is set or loading fails, logging
	 * the failure.
	 */
	public float getImageNativeWidth() {
		if (imageLocation == null) {
			return 0f;
		}
		try {
			Image i = Image.getInstance(imageLocation);
			return i.getWidth();
		} catch (BadElementException e) {
			logger.error("badelement exception", e);
		} catch (MalformedURLException e) {
			logger.error("malformed image url exception", e);
		} catch (IOException e) {
			logger.error("ioexception finding image width", e);
		}
		return 0;
	}
	/**
	 * Same as getImageNativeWidth, but for height.
	 */
	public float getImageNativeHeight() {
		if (imageLocation == null) {
			return 0f;
		}
		try {
			Image i = Image.getInstance(imageLocation);
			return i.getHeight();
		} catch (BadElementException e) {
			logger.error("badelement exception", e);
		} catch (MalformedURLException e) {
			logger.error("malformed image url exception", e);
		} catch (IOException e) {
			logger.error("ioexception finding image width", e);
		}
		return 0;
	}
	
	public void setImageLocation(String imageLocation) {
		String oldVal = this.imageLocation;
		this.imageLocation = imageLocation;
		firePropertyChange(PROP_IMAGE_LOCATION, oldVal, this.imageLocation);
	}

	/**
	 * @return the imageLocation
	 */
	public String getImageLocation() {
		return imageLocation;
	}
	
	/**
	 * Builds a new element instead of extending super.asXmlElement, so only the image location is
	 * written.
	 */
	public Element asXmlElement() {
		DefaultElement el = new DefaultElement(TAG_SELF);
		
		addSerializedStringProperty(el, imageLocation, IMAGE_URL);
		return el;
	}
	
	/**
	 * Assigns the field directly, so no property change event is fired.
	 */
	public void initializeFromXmlElement(Element elem) {
		
		imageLocation = restoreSerializedStringProperty(elem, IMAGE_URL);
	}
}
