package ncsa.gis.datasets;

import java.io.IOException;

import ncsa.gis.types.GISMapLayer;
import ncsa.gis.util.StyleXMLUtils;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.styling.Style;

/**
 * A dataset that can be drawn on a map: it has a style, a geometry type, bounds, and gives the
 * map layer that draws it.
 */
public abstract class RenderableDataset extends AbstractDataset
{
	protected Style style;
	protected String featureGeometryType;

	public Style getStyle()
	{
		return style;
	}

	public void setStyle(Style style)
	{
		this.style = style;
	}

	/**
	 * A copy of the style, so a layer can change its own without changing the dataset's.
	 */
	public Style getStyleClone()
	{
		return StyleXMLUtils.getStyleClone(style);
	}

	public String getFeatureGeometryType()
	{
		return featureGeometryType;
	}

	public void setFeatureGeometryType(String featureGeometryType)
	{
		this.featureGeometryType = featureGeometryType;
	}

	public abstract ReferencedEnvelope getBounds() throws IOException;

	/**
	 * @return a new layer drawing this dataset with a copy of its style, or null when it can not be
	 *         made.
	 */
	public abstract GISMapLayer createMapLayer();
}
