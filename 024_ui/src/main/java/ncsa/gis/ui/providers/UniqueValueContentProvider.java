package ncsa.gis.ui.providers;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ncsa.eclipse.core.providers.InitialValueProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.types.GISMapLayer;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.Viewer;
import org.geotools.data.FeatureSource;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.visitor.UniqueVisitor;
import org.opengis.filter.FilterFactory;
import org.opengis.filter.expression.Expression;

/**
 * Offers the distinct values of fieldName from the viewer input, sorted, and makes the first one
 * the initial value. fieldName must be set before input arrives.
 */
public class UniqueValueContentProvider extends InitialValueProvider {
	private final Logger logger = Logger.getLogger(getClass());
	
	private String fieldName;
	
	private Object[] values;

	public UniqueValueContentProvider() {}
	
	public UniqueValueContentProvider(String fieldName) {
		this.fieldName = fieldName;
	}
	
	public String getFieldName() {
		return this.fieldName;
	}
	
	public void setFieldName(String name) {
		this.fieldName = name;
	}
	
	@Override
	public void dispose() {
		
	}

	/**
	 * Input of any other type keeps the previous values. initialValue is only updated when at
	 * least one value was found, or cleared when the features cannot be read.
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// if the new input is null just return
		if (newInput == null)
			return;
		
		// we can't handle column names
		// remember, we want the objects
		if (newInput instanceof String) {
			// nullify the values
			values = null;
			// A String input clears the values, so getElements returns an empty array.
			return;
		}
		
		// make sure it's a feature source and that it has a feature type
		if (newInput instanceof FeatureSource) {
			handleFeatureSource((FeatureSource)newInput);
		}
		
		else if (newInput instanceof Feature[]) {
			handleFeatureArray((Feature[])newInput);
		}
		
		else if (newInput instanceof GISMapLayer) {
			handleFeatureSource(((GISMapLayer)newInput).getFeatureSource());
		}
	
		else if (newInput instanceof ITableDataModel) {
			handleTable((ITableDataModel)newInput);
		}
		
		else if (newInput instanceof FeatureDataset) {
			FeatureDataset dataset = (FeatureDataset)newInput;
			try {
				process(dataset.getFeatures());
			} catch (IOException e) {
				logger.error("Failed", e);
				values = null;
				this.initialValue = null;
			}
		}
		
		// we might as well init the initial value here
		if (values != null && values.length > 0)
			this.initialValue = values[0];
	}

	private void handleTable(ITableDataModel table) {
		// The TreeSet both removes duplicates and sorts. Values must be mutually comparable, and a
		// null cell makes add throw.
		Set s = new TreeSet();
		int count = table.getRowCount();
		for (int i = 0; i < count; i++) {
			Object value = table.getValue(i, fieldName);
			s.add(value);
		}
		
		values = s.toArray();
	}

	private void handleFeatureArray(Feature[] array) {
		try {
			// Features are copied into a collection so arrays go through the same visitor path as
			// feature sources.
			FeatureCollection fc = FeatureCollections.newCollection();
			
			for (Feature f : array) 
				fc.add(f);

			process(fc);
			return;
		} catch (IOException e) {
			logger.error("Failed", e);
		}
	}

	private void handleFeatureSource(FeatureSource featureSource) {
		try {
			process(featureSource.getFeatures());
		} catch (IOException e) {
			logger.error("Failed", e);
			values = null;
			this.initialValue = null;
		}
	}

	/*
	 * handles processing the feature collection
	 */
	private void process(FeatureCollection fc) throws IOException {
		// get the filter factory
		FilterFactory ff = CommonFactoryFinder.getFilterFactory(GeoTools.getDefaultHints());
		// get an expression for the field's property
		Expression expr = ff.property(fieldName);
		
		// Collects each distinct value of the field once across the whole collection.
		UniqueVisitor v = new UniqueVisitor(expr);
		fc.accepts(v, null);
		
		// get the result in a list
		List list = v.getResult().toList();
		
		// sort this list to make sure it presents in a nice order
		Collections.sort(list);
		
		// get the result set
		values = list.toArray();
	}
	
	@Override
	public Object[] getElements(Object inputElement) {
		// Never returns null; before any input is processed this is an empty array.
		return (values != null ? values : new Object[0]);
	}
}
