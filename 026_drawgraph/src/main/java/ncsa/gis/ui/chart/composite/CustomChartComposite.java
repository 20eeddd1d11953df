package ncsa.gis.ui.chart.composite;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.ui.chart.types.ChartClickListener;
import ncsa.gis.ui.util.UIUtils;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;

/**
 * An SWT composite showing a JFreeChart. The chart is drawn with Java2D into an image the size of
 * the composite, which is then painted on the composite; a click is mapped to the chart entity
 * under the mouse and passed to the ChartClickListeners. With useBuffer the image is kept until
 * the chart changes or the composite is resized.
 */
public class CustomChartComposite extends Composite {

	private final Logger logger = Logger.getLogger(getClass());

	private JFreeChart chart;

	private boolean useBuffer;

	/** The drawn chart, kept between paints when useBuffer is set */
	private Image buffer;

	/** Entities of the last drawing, in composite coordinates */
	private ChartRenderingInfo info = new ChartRenderingInfo();

	private List<ChartClickListener> clickListeners = new LinkedList<ChartClickListener>();

	private ChartChangeListener chartListener = new ChartChangeListener() {
		public void chartChanged(ChartChangeEvent event) {
			if (isDisposed())
				return;
			// JFreeChart may change on any thread; the repaint goes to the display thread.
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!isDisposed()) {
						clearBuffer();
						redraw();
					}
				}
			});
		}
	};

	/**
	 * @param parent
	 * @param style SWT style of the composite
	 * @param chart the chart to show, may be null (nothing is drawn)
	 * @param useBuffer keep the drawn image between paints
	 */
	public CustomChartComposite(Composite parent, int style, JFreeChart chart, boolean useBuffer) {
		super(parent, style | SWT.NO_BACKGROUND);
		this.useBuffer = useBuffer;
		setChart(chart);

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paintChart(e);
			}
		});

		addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if (e.button == 1)
					fireChartClicked(getEntityAt(e.x, e.y));
			}
		});

		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (CustomChartComposite.this.chart != null)
					CustomChartComposite.this.chart.removeChangeListener(chartListener);
				clearBuffer();
			}
		});
	}

	public JFreeChart getChart() {
		return chart;
	}

	/**
	 * Replaces the chart shown; callers redraw afterwards.
	 */
	public void setChart(JFreeChart chart) {
		if (this.chart != null)
			this.chart.removeChangeListener(chartListener);
		this.chart = chart;
		if (chart != null)
			chart.addChangeListener(chartListener);
		clearBuffer();
	}

	public void addChartClickListener(ChartClickListener listener) {
		clickListeners.add(listener);
	}

	/**
	 * @return the entity drawn at the point (composite coordinates), or null
	 */
	public ChartEntity getEntityAt(int x, int y) {
		EntityCollection entities = info.getEntityCollection();
		if (entities == null)
			return null;
		return entities.getEntity(x, y);
	}

	protected void fireChartClicked(ChartEntity entity) {
		Object[] listeners = clickListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((ChartClickListener) listeners[i]).chartClicked(entity);
		}
	}

	private void clearBuffer() {
		if (buffer != null) {
			buffer.dispose();
			buffer = null;
		}
	}

	private void paintChart(PaintEvent e) {
		Rectangle area = getClientArea();
		if (chart == null || area.width <= 0 || area.height <= 0) {
			e.gc.setBackground(getBackground());
			e.gc.fillRectangle(area);
			return;
		}
		if (buffer != null) {
			Rectangle b = buffer.getBounds();
			if (b.width != area.width || b.height != area.height)
				clearBuffer();
		}
		Image image = buffer;
		if (image == null)
			image = new Image(getDisplay(), drawChart(area.width, area.height));
		e.gc.drawImage(image, area.x, area.y);
		if (useBuffer)
			buffer = image;
		else
			image.dispose();
	}

	/**
	 * Draws the chart with Java2D and converts the pixels to SWT image data.
	 */
	private ImageData drawChart(int width, int height) {
		BufferedImage awtImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = awtImage.createGraphics();
		ChartRenderingInfo newInfo = new ChartRenderingInfo();
		try {
			chart.draw(g2, new Rectangle2D.Double(0, 0, width, height), newInfo);
		} catch (RuntimeException ex) {
			logger.error("Could not draw chart", ex); //$NON-NLS-1$
		} finally {
			g2.dispose();
		}
		info = newInfo;
		return UIUtils.convertBufferedImgToSWTImg(awtImage);
	}
}
