package ncsa.gis.datasets;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.datasets.properties.AttributeDatasetProperties;
import ncsa.gis.types.GISMapLayer;

import org.apache.log4j.Logger;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.gce.arcgrid.ArcGridFormat;
import org.geotools.geometry.Envelope2D;
import org.geotools.geometry.jts.ReferencedEnvelope;

/**
 * A grid of values (an ArcGrid ASCII file in the repository, or a coverage made in memory) with
 * string attributes such as its units. The grid is read from its file on first use.
 */
public class RasterDataset extends RenderableDataset implements AttributeDataset
{
	private final Logger logger = Logger.getLogger(this.getClass());

	public static final String FORMAT = "raster";

	/**
	 * The columns of the attribute table (see RasterTableDataModel).
	 */
	public static final String FIELD_ATTRIBUTE = "attribute";
	public static final String FIELD_VALUE = "value";

	protected GridCoverage2D gridCoverage;
	protected URL rasterUrl;
	protected Map<String, String> attributes = new HashMap<String, String>();

	/**
	 * Reads the grid from the raster URL the first time; null when there is neither a grid nor a
	 * readable file.
	 */
	public GridCoverage2D getGridCoverage()
	{
		if (gridCoverage == null && rasterUrl != null) {
			try {
				gridCoverage = (GridCoverage2D) new ArcGridFormat().getReader(rasterUrl).read(null);
			} catch (IOException e) {
				logger.error("Could not read raster " + rasterUrl, e);
			}
		}
		return gridCoverage;
	}

	public void setGridCoverage(GridCoverage2D gridCoverage)
	{
		this.gridCoverage = gridCoverage;
	}

	/**
	 * The grid is read again from the new file.
	 */
	public void setRasterUrl(URL rasterUrl)
	{
		this.rasterUrl = rasterUrl;
		this.gridCoverage = null;
	}

	@Override
	public ReferencedEnvelope getBounds() throws IOException
	{
		GridCoverage2D coverage = getGridCoverage();
		if (coverage == null) {
			throw new IOException("Raster " + getFriendlyName() + " has no grid");
		}
		Envelope2D env = coverage.getEnvelope2D();
		return new ReferencedEnvelope(env.getMinX(), env.getMaxX(), env.getMinY(), env.getMaxY(), coverage
			.getCoordinateReferenceSystem());
	}

	@Override
	public GISMapLayer createMapLayer()
	{
		try {
			GISMapLayer layer = new GISMapLayer(getGridCoverage(), getStyleClone(), getFriendlyName());
			layer.setDataset(this);
			return layer;
		} catch (Exception e) {
			logger.error("Failed to create map layer", e);
			return null;
		}
	}

	@Override
	public String getDataFormat()
	{
		return FORMAT;
	}

	public Map<String, String> getAttributes()
	{
		return attributes;
	}

	/**
	 * Adds the attributes to the ones held; a key held already takes the new value.
	 */
	public void setAttribs(Map<String, String> props)
	{
		attributes.putAll(props);
	}

	public void setAttribs(AttributeDatasetProperties props)
	{
		setAttribs(props.getAttribs());
	}

	public void setAttrib(String key, String value)
	{
		attributes.put(key, value);
	}

	public String getAttrib(String key)
	{
		return attributes.get(key);
	}
}
