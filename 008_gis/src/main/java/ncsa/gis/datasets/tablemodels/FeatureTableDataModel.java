package ncsa.gis.datasets.tablemodels;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.metadata.Metadata;

import org.apache.log4j.Logger;
import org.geotools.feature.AttributeType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;

/**
 * Serves features as table rows. It reads them lazily from the dataset iterator into an array
 * cache as rows are asked for, and keeps a feature-to-row map for nativeToRow().
 */
public class FeatureTableDataModel implements ITableDataModel
{
	// Used for debug and error messages
	private final Logger logger = Logger.getLogger(getClass());

	// Normally, hide the geometry column. The subclass can change this
	protected boolean showTheGeom = false;

	// The dataset we're using to read the features from
	protected FeatureDataset dataset;

	// An ArrayList is used to cache the features
	private ArrayList<Feature> arrayAccess = null;
	// A mapping of features to rows of the list is used in nativeToRow()
	private Map<Feature, Integer> mapAccess = new HashMap<Feature, Integer>();
	/**
	 * Index of the last cached row, with -1 meaning none yet. arrayAccess always holds lastAdded +
	 * 1 features.
	 */
	private int lastAdded = -1;
	// Where we read features from
	private FeatureIterator iterator;
	// Cache this once we've read it, in case someone calls it over and over.
	private int rowCount = -1;
	// To close iterator
	private boolean finished = false;

	// Cache and use this when someone calls getValue(int row, int column)
	private List<String> fields;

	public FeatureTableDataModel(FeatureDataset dataset)
	{
		this.dataset = dataset;
	}

	/**
	 * Only the dataset is shared. The copy starts with empty caches and with showTheGeom back at
	 * false.
	 */
	public FeatureTableDataModel(FeatureTableDataModel tm)
	{
		this.dataset = tm.dataset;
	}

	/**
	 * Reads features until row rowIndex is cached or the iterator runs out. After the end is
	 * reached, later calls read nothing. An IOException is logged and leaves the cache as it was.
	 */
	protected void initArrayAccess(int rowIndex)
	{
		if(finished)
		{
			// Since we're at the end of the features and we have closed down (freed) the iterator
			// there's no reason to go any farther.
			return;
		}

		try
		{
			if(iterator == null && arrayAccess == null)
			{
				// Start fresh
				FeatureCollection features = dataset.getFeatures();
				// This is only the initial capacity. For example, 1500 features still load, and
				// the list just grows past 1000.
				int cap = 1000;
				// If we already figured out how many rows are present, use this value as capacity
				if(rowCount > -1)
					cap = rowCount;

				// Get an iterator and a cache array ready to read and cache the feature objects
				iterator = features.features();
				arrayAccess = new ArrayList<Feature>(cap);
			}

			// Read from the iterator and cache as we go
			while(lastAdded < rowIndex && iterator.hasNext())
			{
				Feature feature = iterator.next();
				arrayAccess.add(feature);
				// Keep track of the last array index (row) we added
				lastAdded++;
				// Add this to the cache as we need it in nativeToRow()
				mapAccess.put(feature, lastAdded);
			}

			// If we've reached the end of the iterator, use the opportunity to free that.
			if(!iterator.hasNext())
			{
				dataset.getFeatures().close(iterator);
				// From here on the cache never grows, so rows past lastAdded stay unavailable.
				finished = true;
			}
		}
		catch(IOException e)
		{
			logger.error(e);
		}
	}

	/**
	 * Negative rows are treated as row 0. Rows past the last feature return null.
	 */
	protected Feature getFeatureByRow(int row)
	{
		if(row < 0)
			row = 0;

		if(arrayAccess == null || row > lastAdded)
			initArrayAccess(row);

		if(arrayAccess == null || row >= arrayAccess.size())
			return null;

		return arrayAccess.get(row);
	}

	public List<String> getNumericFieldIds()
	{
		return getFields(true);
	}

	public List<String> getFieldIds()
	{
		return getFields(false);
	}

	/**
	 * The result also replaces fields, so getValue(row, column) indexes whichever list was built
	 * last, numeric or not.
	 */
	protected List<String> getFields(boolean numericOnly)
	{
		// The field list is rebuilt on every call
		fields = new LinkedList<String>();

		FeatureCollection features = null;
		try
		{
			features = dataset.getFeatures();
		}
		catch(IOException e)
		{
			logger.error("Failed to get features from feature source", e);
			return fields;
		}

		Feature feature = null;

		// Get one feature to do some testing
		if(numericOnly)
		{
			// Only the first feature is sampled for values. Its iterator is closed in finally even
			// if reading fails.
			FeatureIterator iterator = features.features();

			try
			{
				if(iterator.hasNext())
					feature = iterator.next();
			}
			finally
			{
				features.close(iterator);
			}
		}

		FeatureType scheme = features.getSchema();
		String geomFieldName = scheme.getDefaultGeometry().getLocalName();
		for(AttributeType type : scheme.getAttributeTypes())
		{
			try
			{
				// Whether the column should be added; every column qualifies unless numeric-only is requested
				int add = numericOnly ? 0 : 1;

				// Get the field (column) name
				String name = type.getLocalName();

				// Is this data field actually the geometry?
				if(name.equals(geomFieldName))
				{
					// The geometry column depends only on showTheGeom, even in numeric mode.
					if(this.showTheGeom)
						fields.add(name);
					continue;
				}

				// See if the column binding is numeric to begin with
				Class cls = type.getBinding();
				if(Number.class.isAssignableFrom(cls))
				{
					add = 1;
				}
				else if(feature != null)
				{
					// Binding wasn't numeric, so try to make sure the Object in the field is numeric
					String value = "";
					Object obj = feature.getAttribute(name);

					// Could be that the value of this doesn't exist...
					if(obj != null)
						value = obj.toString();

					// A null or empty sampled value gives no evidence, so the column is skipped in
					// numeric mode.
					if(numericOnly && value.equals(""))
						continue;

					if(numericOnly)
						Double.parseDouble(value);
					add = 1;
				}

				// Column qualified
				if(add == 1)
					fields.add(name);
			}
			catch(NumberFormatException e)
			{
				// Column was not numeric and we don't need to act on anything at this time.
			}

		}

		return fields;
	}

	/**
	 * Past the last row, every field maps to "".
	 */
	public Map<String, Object> getRow(int row)
	{
		Feature feature = getFeatureByRow(row);

		Map<String, Object> map = new HashMap<String, Object>();
		for(String name : this.getFieldIds())
		{
			Object value = "";
			if(feature != null)
				value = feature.getAttribute(name);
			map.put(name, value);
		}

		return map;
	}

	public Object getRowNative(int row)
	{
		return getFeatureByRow(row);
	}

	/**
	 * Loads every remaining row first. Lookup then relies on the Feature's equals and hashCode.
	 * Unknown objects give -1.
	 */
	public int nativeToRow(Object native_)
	{
		// Make sure the cache has all the features read (since we need to
		// iterate all of them at some point anyway)
		this.fillCache();

		if(native_ instanceof Feature)
		{
			// Get the feature via the native map which was filled when fillCache was called.
			Integer index = mapAccess.get(native_);
			if(index == null)
				return -1;
			return index.intValue();
		}
		else
			return -1;
	}

	private void fillCache()
	{
		// If we haven't gotten the last row...
		if(lastAdded < getRowCount() - 1)
			initArrayAccess(this.getRowCount() - 1);
	}

	/**
	 * The field list is built only when none exists yet.
	 */
	public Object getValue(int row, int column)
	{
		if(this.fields == null)
			this.getFieldIds();

		return getValue(row, this.fields.get(column));
	}

	public Object getValue(int row, String field)
	{
		Feature feature = getFeatureByRow(row);
		if(feature == null)
			return "";

		return feature.getAttribute(field);
	}

	/**
	 * The first successful size is cached for good. After an IOException, 0 is returned and the
	 * next call tries again.
	 */
	public int getRowCount()
	{
		// Use cached value if we've already read it.
		if(this.rowCount > -1)
			return this.rowCount;

		try
		{
			this.rowCount = dataset.getFeatures().size();
			return this.rowCount;
		}
		catch(IOException e)
		{
			logger.error("Could not read features from featureSource", e);
		}

		return 0;
	}

	public String getFriendlyName()
	{
		return dataset.getFriendlyName();
	}

	public Metadata getMetadata()
	{
		return dataset.getMetadata();
	}

	public Dataset getSourceDataset()
	{
		return dataset;
	}

	/**
	 * Counts at most max features: with max 100 and 5000 features, the result is 100. Nothing is
	 * cached.
	 */
	public int getRowCountEstimate(int max)
	{
		try
		{
			FeatureCollection features = dataset.getFeatures();

			Iterator iter = features.iterator();
			int count = 0;
			while(iter.hasNext() && count < max)
			{
				count++;
				iter.next();
			}

			// Must close the iter here
			features.close(iter);

			return count;
		}
		catch(IOException e)
		{
			logger.error(e);
		}

		return 0;
	}

	public ITableDataModel getClone()
	{
		return new FeatureTableDataModel(this);
	}

	public int getHighlightLevel(int row, int col)
	{
		return 0;
	}

}
