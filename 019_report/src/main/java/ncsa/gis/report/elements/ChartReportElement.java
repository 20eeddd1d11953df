package ncsa.gis.report.elements;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import ncsa.gis.Dataset;
import ncsa.gis.chart.adapters.ChartDataAdapter;
import ncsa.gis.chart.adapters.ChartDataAdapterFactory;
import ncsa.gis.chart.exceptions.DatasetAdaptationException;
import ncsa.gis.chart.types.Chart;
import ncsa.gis.chart.types.ChartData;
import ncsa.gis.chart.types.ChartFactory;
import ncsa.gis.chart.types.ChartMetadata;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.report.render.RenderedReport;
import ncsa.gis.report.render.ReportRenderException;
import ncsa.gis.util.MiscUtils;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.util.UserFacingUtils;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Will render out a chart into a temporary image file that gets drawn by the
 * inherited {@link ImageReportElement} behaviour.
 *
 */
public class ChartReportElement extends ImageReportElement {

	public static final String PROPERTY_AGG_TYPE = "aggregationType";
	public static final String PROPERTY_X_AXIS = "XAxis";
	public static final String PROPERTY_Y_FIELDS = "YFields";
	public static final String PROPERTY_CHART_TYPE = "chartType";

	/**
	 * This replaces the image element's tag, and on load the tag selects this class from the
	 * extension point.
	 */
	public static final String TAG_SELF = "chart";

	private String aggregationType = "mean";

	private String xAxis;

	private List<String> yFields;

	private String chartTypeTag = "barChart";
	private BaseDescriptor chartType;

	private File chartImageFile;

	/**
	 * Often, the chart is rendered during the onPageRender for repeatable
	 * element. This variable is meant to assist that in not re-rendering in
	 * every page...
	 */
	private boolean needChartImage = true;

	private final Logger logger = Logger.getLogger(getClass());

	public ChartReportElement() {
		super();
	}

	@Override
	public Element asXmlElement() {
		final Element ret = super.asXmlElement();
		ret.setName(TAG_SELF);

		addSerializedStringProperty(ret, aggregationType, PROPERTY_AGG_TYPE);
		addSerializedStringProperty(ret, xAxis, PROPERTY_X_AXIS);
		addSerializedStringProperty(ret, chartTypeTag, PROPERTY_CHART_TYPE);
		UserFacingUtils.serializeStringList(ret, yFields, PROPERTY_Y_FIELDS);

		return ret;
	}

	@Override
	public void initializeFromXmlElement(Element elem) {
		super.initializeFromXmlElement(elem);

		setAggregationType(restoreSerializedStringProperty(elem, PROPERTY_AGG_TYPE));
		setXAxis(restoreSerializedStringProperty(elem, PROPERTY_X_AXIS));
		setYFields(UserFacingUtils.deserializeStringList(elem.element(PROPERTY_Y_FIELDS)));
		setChartTypeTag(restoreSerializedStringProperty(elem, PROPERTY_CHART_TYPE));

		// The image path is cleared here. A new one is set only when initializeChart succeeds at
		// render time.
		setImageLocation(null);
	}

	@Override
	public void renderElementToReport(RenderedReport rendered, IProgressMonitor monitor)
			throws ReportRenderException {
		// initializeChart returns false only when no adapter exists for the dataset, and then
		// nothing is drawn. Other failures throw.
		if (initializeChart(rendered)) {
			super.renderElementToReport(rendered, monitor);
		}
	}

	@Override
	public void renderElementToReportPerPage(RenderedReport rendered, IProgressMonitor monitor)
			throws ReportRenderException {
		// The image is built once and reused on later pages until beforeRender resets the flag. A
		// failed attempt is retried on the next page.
		if (needChartImage) {
			if (initializeChart(rendered)) {
				needChartImage = false;
			}
		}

		if (!needChartImage) {
			super.renderElementToReportPerPage(rendered, monitor);
		}
	}

	/**
	 * @return the aggregationType
	 */
	public String getAggregationType() {
		return aggregationType;
	}

	/**
	 * Set up the data for the chart and then render it to an image
	 * 
	 * @param container
	 * @throws ReportRenderException
	 */
	private boolean initializeChart(RenderedReport container) throws ReportRenderException {
		final Dataset data = this.getDataset();
		if (data == null) {
			throw new ReportRenderException(Messages.getString("ChartReportElement.noDataset")); //$NON-NLS-1$
		}

		if (yFields == null || yFields.size() == 0) {
			// The fields change only for ITabular datasets; otherwise yFields stays as it was.
			this.autoConfigDatasetDefaults();
		}

		// The chart type is read after autoconfiguration, so a type chosen by
		// autoConfigDatasetDefaults applies to this render.
		final Chart chart = ChartFactory.createChartFromType(getChartTypeTag());

		ChartDataAdapter adapter;
		try {
			adapter = ChartDataAdapterFactory.getChartDataAdapter(data);
		} catch (UnknownExtensionException e) {
			logger.error("No chart adapter exists for that dataset type");
			return false;
		}

		adapter.setRowLabelField(getXAxis());
		adapter.setRounding(true, MiscUtils.getSigFigsPreferences());

		if (yFields != null) {
			for (String field : yFields) {
				adapter.addCategory(field);
			}
		}

		ChartData chartData;
		try {
			chartData = adapter.createChartData();
		} catch (DatasetAdaptationException e) {
			throw new ReportRenderException("ChartData could not be created", e);
		}

		chartData.setRangeBySeries(false);
		chartData.setAggregate(this.getAggregationType());
		chart.setChartData(chartData);

		chart.setTitle(data.getFriendlyName());

		float pixelWidth = this.getWidth();
		// if the pixelWidth is not set, then get the full width
		// of the document
		if (pixelWidth == POSITION_DEFAULT) {
			// Example: a body width of 612 with margins of 36 and 36 gives 540.
			pixelWidth = this.getReportBody().getWidth() - container.getDocument().leftMargin()
					- container.getDocument().rightMargin();
		}

		// if the height is not set, take the full height inside the margins
		float pixelHeight = this.getHeight();
		if (pixelHeight == POSITION_DEFAULT) {
			// The larger top margin is used. Example: height 792, document top margin 36, body top
			// margin 72 and bottom margin 36 give 792 - 72 - 36 = 684.
			pixelHeight = this.getReportBody().getHeight()
					- Math.max(container.getDocument().topMargin(), getReportBody().getMarginTop())
					- container.getDocument().bottomMargin();
		}

		try {
			// Each successful call writes a new temporary PNG and points the image location at it.
			final File image = File.createTempFile("chartImg", ".png");
			image.deleteOnExit();
			if (chartImageFile != null) {
				chartImageFile.delete();
			}
			chartImageFile = image;
			// The casts truncate, so 540.7 becomes 540 pixels.
			ImageIO.write(chart.renderToImage((int) pixelWidth, (int) pixelHeight), "png", image);
			this.setImageLocation(image.getAbsolutePath());
			return true;
		} catch (IOException e) {
			throw new ReportRenderException("ioException generating report image", e);
		}
	}

	/**
	 * @param aggregationType
	 *            the aggregationType to set
	 */
	public void setAggregationType(String aggregationType) {
		String old = this.aggregationType;
		this.aggregationType = aggregationType;
		firePropertyChange(ChartReportElement.PROPERTY_AGG_TYPE, old, aggregationType);
	}

	/**
	 * @return the xAxis
	 */
	public String getXAxis() {
		return xAxis;
	}

	/**
	 * @param xAxis
	 *            the xAxis to set
	 */
	public void setXAxis(String xAxis) {
		String old = this.xAxis;
		this.xAxis = xAxis;
		firePropertyChange(ChartReportElement.PROPERTY_X_AXIS, old, xAxis);
	}

	/**
	 * @return the yFields
	 */
	public List<String> getYFields() {
		return yFields;
	}

	/**
	 * @param yFields
	 *            the yFields to set
	 */
	public void setYFields(List<String> yFields) {
		List<String> old = this.yFields;
		this.yFields = yFields;
		firePropertyChange(ChartReportElement.PROPERTY_Y_FIELDS, old, yFields);
	}

	/**
	 * @return the type
	 */
	public String getChartTypeTag() {
		return chartTypeTag;
	}

	/**
	 * @return the type
	 */
	public BaseDescriptor getChartType() {
		return chartType;
	}

	/**
	 * @param ext
	 *            descriptor whose tag becomes the chart type tag
	 */
	public void setChartType(BaseDescriptor ext) {
		this.chartType = ext;
		String old = this.chartTypeTag;
		this.chartTypeTag = ext.getTag();
		firePropertyChange(ChartReportElement.PROPERTY_CHART_TYPE, old, this.chartTypeTag);
	}

	/**
	 * Set the chart type by the unique string tag
	 * 
	 * @param extensionTag
	 */
	public void setChartTypeTag(String extensionTag) {
		String old = this.chartTypeTag;
		this.chartTypeTag = extensionTag;
		firePropertyChange(ChartReportElement.PROPERTY_CHART_TYPE, old, extensionTag);
	}

	@Override
	public void beforeRender() {
		// This replaces the inherited beforeRender, so this element's children are not reordered.
		needChartImage = true;
	}

	@Override
	public void setDataset(Dataset data) {
		super.setDataset(data);
	}

	@Override
	protected void autoConfigDatasetDefaults() {
		// All four chart settings are overwritten and each setter fires its event. Non-tabular
		// datasets leave everything unchanged.
		final Dataset chartData = getDataset();
		if (chartData instanceof ITabular) {
			final ITabular table = (ITabular) chartData;

			// asks the dataset for a set of intelligent defaults for the dataset type
			final ChartMetadata meta = ChartMetadata.guessReasonableChartDefaults(table);

			setXAxis(meta.getRowLabelField());
			setYFields(meta.getSerieses());
			setAggregationType(meta.getAggregateType());
			setChartTypeTag(meta.getChartType());
		}
	}

}
