package ncsa.gis.report.elements;

import com.lowagie.text.Image;
import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import ncsa.gis.report.render.RenderedReport;
import ncsa.gis.report.render.ReportRenderException;
import ncsa.gis.types.RendererContext;
import ncsa.gis.types.Scenario;

import org.dom4j.Element;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.map.MapContext;
import org.geotools.renderer.GTRenderer;
import org.geotools.renderer.lite.StreamingRenderer;

/**
 * report element used to render images of a map that need to be dynamically
 * generated. Any other images (noninteractive) should be dragged in using
 * the UI.  The map is rendered to a temporary image file which is then
 * handled like any other ImageReportElement.
 *
 */
public class MapImageReportElement extends ImageReportElement {
	/** prop name for rendererContext */
	public static final String PROP_RENDERER_CONTEXT = "rendererContext"; 
	
	/** prop name for the flag indicating whether the map image
	 * keeps the aspect ratio of the map's area of interest
	 */
	public static final String PROP_PRESERVE_ASPECT_RATIO = "preserveAspectRatio"; //$NON-NLS-1$
	
	public static final String TAG_SELF = "mapImage";
	/*
	 * members
	 */

	
	public static final String RENDERER_CONTEXT = "rendererContext";
	private static final String PRESERVE_ASPECT = "preserveAspectRatio";
	
	/**
	 * When null, createBufferedImage takes the scenario's context and keeps it here.
	 */
	RendererContext rendererContext;
	
	boolean preserveAspectRatio = true;
	
	/**
	 * True until the map has been rendered for the current render pass. beforeRender sets it
	 * again.
	 */
	private boolean needMapImage = true;

	
	public RendererContext getRendererContext() {
		return rendererContext;
	}
	/**
	 * set the renderer context used as the basis for this map image.
	 * @param rendererContext the rendererContext to set
	 */
	public void setRendererContext(RendererContext rendererContext) {
		RendererContext oldVal = this.rendererContext;
		this.rendererContext = rendererContext;
		firePropertyChange(PROP_RENDERER_CONTEXT, oldVal, this.rendererContext);
	}
	/**
	 * is this map image forcing the aspect ratio?
	 * @return true if this map image will have a fixed aspect ratio,
	 * false otherwise
	 */
	public boolean isPreserveAspectRatio() {
		return preserveAspectRatio;
	}
	
	/**
	 * alternate getter for the boolean value
	 * @return the boolean value
	 */
	public boolean getPreserveAspectRatio() {
		return preserveAspectRatio;
	}
	/**
	 * set this map image's ratio
	 * @param preserveAspectRatio the preserveAspectRatio to set
	 */
	public void setPreserveAspectRatio(boolean preserveAspectRatio) {
		boolean oldVal = this.preserveAspectRatio;
		this.preserveAspectRatio = preserveAspectRatio;
		firePropertyChange(PROP_PRESERVE_ASPECT_RATIO, oldVal, preserveAspectRatio);
	}
	
	/**
	 * Renders a fresh map image on every call, without consulting needMapImage.
	 */
	public void renderElementToReport(RenderedReport report, IProgressMonitor monitor)
	throws ReportRenderException {
		takeMapScreenshot();
		
		super.renderElementToReport(report, monitor);
	}
	/**
	 * the map image is generated only once per render; later pages
	 * reuse it until beforeRender is called again.
	 */
	public void renderElementToReportPerPage(RenderedReport report, IProgressMonitor monitor)
	throws ReportRenderException {
		if (needMapImage) {
			takeMapScreenshot();
			// Clearing the flag after the first page lets later pages reuse the same temporary
			// file.
			needMapImage = false;
		}
		
		super.renderElementToReportPerPage(report, monitor);
	}

	protected Image generateImage()
	throws ReportRenderException{
		// This does not clear the flag, so each call renders the map again until the per-page path
		// clears it.
		if (needMapImage) {
			takeMapScreenshot();
		}
		return super.generateImage();
	}
	
	
	/**
	 * Renders the map to a temporary JPEG and points imageLocation at it, so the superclass loads
	 * it like any other image. A null image leaves the location unchanged.
	 */
	private void takeMapScreenshot() throws ReportRenderException {
		//generate the map
		BufferedImage bi = createBufferedImage();
		if (bi == null) {
			return;
		}
		
		try {
			File f = File.createTempFile("mapImg", ".jpg");
		
		
			f.deleteOnExit();
			BufferedOutputStream out = new BufferedOutputStream(
							new FileOutputStream(f));
			try {
			JPEGImageEncoder jpg = JPEGCodec.createJPEGEncoder(out);
	
			JPEGEncodeParam jpgEncodeParam = jpg.getDefaultJPEGEncodeParam(bi);
			// Quality 1.0 is the highest JPEG quality.
			jpgEncodeParam.setQuality((float)1.0, false);
	
	
			jpg.setJPEGEncodeParam(jpgEncodeParam);
	
			jpg.encode(bi);
			} finally {
				out.close();
			}
	
			setImageLocation(f.getAbsolutePath());
			
		} catch (FileNotFoundException e){
			throw new ReportRenderException("bad", e);
		} catch (ImageFormatException e) {
			throw new ReportRenderException("bad", e);
		} catch (IOException e) {
			throw new ReportRenderException("bad", e);
		}
	}
		
	public BufferedImage createBufferedImage() throws ReportRenderException {
		GTRenderer mapRenderer;
		// Prefer this element's own context, else the scenario's. The scenario's context is stored
		// in the field directly, without a property change event.
		if (rendererContext == null) {
			if (getScenario() == null) {
				throw new ReportRenderException(
						Messages.getString("MapImageReportElement.mapImageMustHaveScenario"));
			}
			rendererContext = getScenario().getRendererContext();
			if (rendererContext == null) {
				throw new ReportRenderException(
						Messages.getString("MapImageReportElement.NoMapImage"));
			}
		}
		
		// The scenario must be realized before its map context is used. realizeAndWait blocks
		// until it is.
		if (!rendererContext.getScenario().isRealized()) {
			rendererContext.getScenario().realizeAndWait();
		}
		
		float height = getHeight(400f);
		float width = getWidth(600f);
		mapRenderer = new StreamingRenderer();
		MapContext mapContext = rendererContext.getMapContext();
		if (isPreserveAspectRatio()) {
			// Height follows the area of interest's ratio: an area 50 high and 100 wide with width
			// 600 gives height 300.
			double d = mapContext.getAreaOfInterest().getHeight() / mapContext.getAreaOfInterest().getWidth();
			height = (float)d * width; 
		}
		// The hints favor speed, with antialiasing off and dithering on.
		RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, 
	    		  RenderingHints.VALUE_ANTIALIAS_OFF);
  		hints.add( new RenderingHints(RenderingHints.KEY_RENDERING,
  		       RenderingHints.VALUE_RENDER_SPEED) );
  		hints.add( new RenderingHints(RenderingHints.KEY_COLOR_RENDERING,
  		       RenderingHints.VALUE_COLOR_RENDER_SPEED) );
  		hints.add( new RenderingHints(RenderingHints.KEY_DITHERING,
  		       RenderingHints.VALUE_DITHER_ENABLE) );
  		mapRenderer.setJava2DHints(hints);
		mapRenderer.setContext(mapContext);
		
		// Rendered at four times the size; the float is truncated before multiplying, so 600.7 by
		// 300 gives 2400 by 1200 pixels.
		int rWidth = (int)(width) * 4;
		int rHeight = (int)(height) * 4;
		
	    BufferedImage bi = new BufferedImage(rWidth, rHeight, BufferedImage.TYPE_INT_RGB);
	    bi.createGraphics();
	    Graphics2D g2d = (Graphics2D) bi.getGraphics();
	    // A new TYPE_INT_RGB image starts black, so the background is filled white before the map
	    // is painted.
	    g2d.setColor(Color.WHITE);
	    g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());	        
	    
	    mapRenderer.paint(g2d, new Rectangle(0, 0, 
	    		rWidth, rHeight), 
	    		mapContext.getAreaOfInterest());
		
		return bi;
	}
	
	
	/**
	 * The context is saved by name only, and the aspect flag as "true" or "false".
	 */
	public Element asXmlElement() {
		Element out = super.asXmlElement();
		out.setName(TAG_SELF);
		if (rendererContext != null)
			addSerializedStringProperty(out, rendererContext.getName(), RENDERER_CONTEXT);
		
		addSerializedStringProperty(out, Boolean.toString(preserveAspectRatio), 
				PRESERVE_ASPECT);
		return out;
		
	}
	
	public void initializeFromXmlElement(Element elem) {
		super.initializeFromXmlElement(elem);
		String rendererContextName = restoreSerializedStringProperty(elem, RENDERER_CONTEXT);
		
		// parseBoolean gives false for a missing value, so an absent property turns preservation
		// off even though the field defaults to true.
		Boolean pAspect = Boolean.parseBoolean(
				restoreSerializedStringProperty(elem, PRESERVE_ASPECT));
		preserveAspectRatio = pAspect;
		
		final Scenario scenario = getScenario();
		if (scenario != null) {
			List<RendererContext> rcs = scenario.getRendererContexts();
			if (rendererContextName != null) {
				// With duplicate names the last matching context wins. Without a scenario or a
				// match, the current context is kept.
				for (RendererContext rc : rcs) {
					if (rendererContextName.equals(rc.getName())) {
						setRendererContext(rc);
					}
				}
			}
		} 
		// The location is cleared so the image comes from the map at render time rather than from
		// a stored path.
		setImageLocation(null);
	}

	    @Override
	public void beforeRender() {
		// plan to make the map image next time we render it	    
		needMapImage = true;
	}	
}
