package ncsa.gis;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import ncsa.gis.datasets.CollectionFeatureDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RenderableDataset;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.UnknownGeometryException;
import ncsa.gis.geometries.GeometryUtil;
import ncsa.gis.util.MetadataUtil;
import ncsa.gis.util.MiscUtils;
import ncsa.gis.util.StyleXMLUtils;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.geotools.feature.FeatureCollection;
import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;

public class StyleProvider
{
	private static final Logger logger = Logger.getLogger(StyleProvider.class);
	
	public static Style retrieveStyleForSchema(SchemaDescriptor descriptor)
	{
		return retrieveStyleForSchema(descriptor.getId());
	}
	
	public static Style retrieveStyleForSchema(String schemaId)
	{
		// The style file sits next to the schema file, under gisStyles with an .sld extension
		try
		{
			// replaceFirst changes only the first "gisSchemas" in the whole URL string, and it is
			// applied as a regex.
			String styleId = MiscUtils.replaceFileExtension(BaseDescriptorHelper.getResourceUrl(
					schemaId, "ncsa.gis.gisSchemas", "file").toString().replaceFirst(
					"gisSchemas", "gisStyles"), "sld");
			return StyleXMLUtils.xmlToStyle(new URL(styleId));
		}
		catch (UnknownExtensionException ex)
		{
			logger.error("Unknown extension", ex);
			// A null return signals createStyle to fall back to the geometry default style.
			return null;
		}
		catch (MalformedURLException e)
		{
			logger.error("Could not create URL for style file", e);
			return null;
		}
	}
	
	/**
	 * <p>Generates a default style for a dataset. This could be either retrieved from the schema's style
	 * file, or from a geometry default style if the former does not work.</p>
	 * 
	 * @param dataset
	 * @return generated style for the given dataset
	 */
	public static Style createStyle(RenderableDataset dataset)
	{
		/* Attempt to create the style using the style dataset, if there is one */
		Style result = retrieveStyleForSchema(dataset.getTypeId());
		if (result != null)
		{
			// Only feature datasets get the ranged style rescaled; other renderable datasets keep
			// the style as read from the file.
			if (dataset instanceof FeatureDataset)
			try
			{
				FeatureDataset featureDataset = (FeatureDataset) dataset;
				FeatureCollection features = featureDataset.getFeatures();
				
				// The significant figures are taken from the table metadata of the field that the
				// ranged style classifies by.
				int significantFigures = MetadataUtil.getTableMetadataSigFigs(
						featureDataset.getMetadata(), StyleXMLUtils.getRangedStyleFieldName(result));

				/* The ranged style is not updated for a CollectionFeatureDataset */
				if (!(dataset instanceof CollectionFeatureDataset))
					result = StyleXMLUtils.updateRangedStyle(result, significantFigures, features);
			}
			catch (IOException e)
			{
				// An IOException leaves result as the unmodified schema style, which is still
				// returned.
				logger.error("Failed to create result dataset", e);
			}
		}
		else
			result = createStyle(dataset.getFeatureGeometryType());
		
		return result;
	}

	/**
	 * <p>Creates a default style for a geometry type. This does not depend on any dataset being available,
	 * so this style must rely solely on the geometry type.</p>
	 * 
	 * @param geometry Type of the geometry for which to create a style. An unknown geometry gives an empty
	 * 				   style.
	 * 
	 * @return a default style for the given geometry type
	 */
	private static Style createStyle(String geometry)
	{
		StyleBuilder sb = new StyleBuilder();
		Style result;
		try
		{
			result = GeometryUtil.getDefaultStyle(geometry);
		}
		catch (UnknownGeometryException ex)
		{
			// An unknown geometry falls back to an empty style instead of propagating the
			// exception.
			result = sb.createStyle();
		}
		
		return result;
	}
}
