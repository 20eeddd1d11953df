/*
 * Extends a GeoTools map layer with a dataset, its scenario, two filters and member-change
 * listeners. Setting the region of interest filter or the regular filter first hands it to a
 * filterable dataset, then merges both filters into the layer query, then notifies listeners.
 * Bounds, names, metadata and table models come from the dataset, which these calls read directly.
 * Grid coverages are first wrapped as feature collections by DatasetUtils before the layer is
 * built.
 */
package ncsa.gis.types;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.Member;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.FilterableDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.RenderableDataset;
import ncsa.gis.datasets.tablemodels.FeatureTableDataModel;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.datasets.tablemodels.RasterTableDataModel;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.listeners.MemberChangedListener;
import ncsa.gis.listeners.MemberChangedListenerSupport;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.util.DatasetUtils;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.geotools.data.DefaultQuery;
import org.geotools.data.FeatureSource;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.DefaultMapLayer;
import org.geotools.styling.Style;
import org.opengis.coverage.grid.GridCoverage;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.operation.TransformException;

public class GISMapLayer extends DefaultMapLayer implements Member, ITabular
{
	private final Logger logger = Logger.getLogger(getClass());

	private Scenario scenario;

	private RenderableDataset dataset;

	private Filter regularFilter;

	private Filter roiFilter;

	private MemberChangedListenerSupport support =
		new MemberChangedListenerSupport();

	/**
	 * Kept apart from the layer title; setName fires no listeners and leaves the title as it is.
	 */
	private String name;

	public GISMapLayer(FeatureCollection featureCollection, Style style,
		String title)
	{
		super(featureCollection, style, title);
	}

	public GISMapLayer(FeatureCollection featureCollection, Style style)
	{
		super(featureCollection, style);
	}

	public GISMapLayer(FeatureSource featureSource, Style style, String title)
	{
		super(featureSource, style, title);
	}

	public GISMapLayer(FeatureSource featureSource, Style style)
	{
		super(featureSource, style);
	}

	public GISMapLayer(GridCoverage coverage, Style style, String title)
		throws TransformException, SchemaException, IllegalAttributeException
	{
		this(DatasetUtils.wrapGc(coverage), style, title);
	}

	public GISMapLayer(GridCoverage coverage, Style style)
		throws TransformException, SchemaException, IllegalAttributeException
	{
		this(DatasetUtils.wrapGc(coverage), style);
	}

	/**
	 * Taken from the dataset, not from the layer's features; an IOException or dimension mismatch
	 * is printed and gives null.
	 */
	public ReferencedEnvelope getBounds()
	{
		try
		{
			return getDataset().getBounds();
		}
		catch (MismatchedDimensionException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public void addChangedListener(MemberChangedListener listener)
	{
		support.addChangedListener(listener);
	}

	public void removeChangedListener(MemberChangedListener listener)
	{
		support.removeChangedListener(listener);

	}

	public void setName(String newName)
	{
		this.name = newName;

	}

	public String getName()
	{
		return name;
	}

	public boolean isRealized()
	{
		return false;
	}

	public void realize()
	{

	}

	public Element asElement()
	{
		return null;
	}

	public void initializeFromElement(Element elem)
	{

	}

	public RenderableDataset getDataset()
	{
		return dataset;
	}

	public void setDataset(RenderableDataset dataset)
	{
		this.dataset = dataset;
	}

	public Scenario getScenario()
	{
		return scenario;
	}

	public void setScenario(Scenario scenario)
	{
		this.scenario = scenario;
	}

	public int getIndex()
	{
		// Needs a scenario set through setScenario; the position is looked up in that scenario's
		// map context.
		return scenario.getMapContext().indexOf(this);
	}

	public Filter getRoiFilter()
	{
		return roiFilter;
	}

	/**
	 * Null filters and filters equal to Filter.INCLUDE are dropped. With none left the query uses
	 * INCLUDE, with one it uses that filter, and with two an AND of both. For example, an ROI
	 * filter plus an INCLUDE regular filter gives a query on the ROI filter alone.
	 */
	private DefaultQuery generateQuery()
	{
		FilterFactory2 filterFactory2 =
			CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());

		Filter filter = null;
		List<Filter> filters = new LinkedList<Filter>();

		if (roiFilter != null && !roiFilter.equals(Filter.INCLUDE))
		{
			filters.add(roiFilter);
		}

		if (regularFilter != null && !regularFilter.equals(Filter.INCLUDE))
		{
			filters.add(regularFilter);
		}

		if (filters.size() == 0)
		{
			filter = Filter.INCLUDE;
		}
		else if ((filters.size() == 1))
		{
			filter = filters.get(0);
		}
		else
		{
			filter = filterFactory2.and(filters);
		}
		// The query names the feature source schema's type, so the layer needs a feature source
		// here.
		return new DefaultQuery(getFeatureSource().getSchema().getTypeName(),
			filter);
	}

	public void setRoiFilter(Filter roiFilter)
	{
		Filter oldRoiFilter = this.roiFilter;
		this.roiFilter = roiFilter;
		// The dataset is told before the layer query is rebuilt. If the dataset fails, the old
		// filter is kept, the error is printed, and nothing is rebuilt or notified.
		if (dataset instanceof FilterableDataset)
		{
			FilterableDataset filterableDataset = (FilterableDataset) dataset;
			try
			{
				filterableDataset.setRoiFilter(roiFilter);
			}
			catch (IOException e)
			{
				this.roiFilter = oldRoiFilter;
				e.printStackTrace();
				return;
			}
		}
		// Rebuilt from both current filters, so the regular filter stays applied alongside the new
		// ROI filter.
		setQuery(generateQuery());
		support.fireChanged(this);
		// Passes the current title back to setTitle, so the title text itself does not change.
		this.setTitle(getTitle());
	}

	public Filter getRegularFilter()
	{
		return regularFilter;
	}

	public void setRegularFilter(Filter regularFilter)
	{
		Filter oldRegularFilter = this.regularFilter;
		this.regularFilter = regularFilter;
		// Same order as setRoiFilter: dataset, query, member listeners, then the title.
		if (dataset instanceof FilterableDataset)
		{
			FilterableDataset filterableDataset = (FilterableDataset) dataset;
			try
			{
				filterableDataset.setRegularFilter(regularFilter);
			}
			catch (IOException e)
			{
				this.regularFilter = oldRegularFilter;
				e.printStackTrace();
				return;
			}
		}
		setQuery(generateQuery());
		support.fireChanged(this);
		this.setTitle(getTitle());
	}

	public String getFriendlyName()
	{
		return dataset.getFriendlyName();
	}

	public Metadata getMetadata()
	{
		return dataset.getMetadata();
	}

	/**
	 * The model is chosen by dataset class. A dataset that is neither a feature nor a raster
	 * dataset, or no dataset at all, is logged and gives null.
	 */
	public ITableDataModel getTableDataModel()
	{
		if (dataset instanceof FeatureDataset)
		{
			return new FeatureTableDataModel((FeatureDataset) dataset);
		}
		else if (dataset instanceof RasterDataset)
		{
			return new RasterTableDataModel((RasterDataset) dataset);
		}
		else
		{
			logger
				.error("Could not create a table model for this type of dataset:"
					+ (dataset == null ? null : dataset.getDataFormat()));
			return null;
		}
	}

	public void clearListeners()
	{
		support.clearListeners();
	}

	public ITabular newFromSelected(SelectedDatasetItems items)
		throws DatasetCreationException
	{
		// The dataset must itself implement ITabular, or the cast throws a ClassCastException.
		return ((ITabular)getDataset()).newFromSelected(items);
	}
}
