package ncsa.gis.datasets;

import java.io.IOException;

import org.geotools.data.FeatureSource;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureType;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.filter.Filter;

/**
 * A dataset of features seen through a filter. The filter combines a region of interest filter
 * and a regular filter; the features given are those that pass it.
 */
public interface FilterableDataset
{
	public Filter getFilter();

	public void setFilter(Filter filter) throws IOException;

	public Filter getRoiFilter();

	public void setRoiFilter(Filter filter) throws IOException;

	public Filter getRegularFilter();

	public void setRegularFilter(Filter filter) throws IOException;

	public FeatureCollection getFeatures() throws IOException;

	/**
	 * The features that pass both the dataset's filter and the given one.
	 */
	public FeatureCollection getFeatures(Filter filter) throws IOException;

	public FeatureType getSchema();

	public FeatureSource getFeatureSource();

	public void setFeatureSource(FeatureSource featureSource);

	public void setBounds(ReferencedEnvelope bounds);
}
