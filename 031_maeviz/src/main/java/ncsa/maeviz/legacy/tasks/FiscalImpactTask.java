/*
 * Builds a property-tax-loss layer from a building economic-loss feature dataset. Each building
 * feature is copied into a new schema that adds a PropTaxLos column. That column holds rate/100 ×
 * (TotLoss − ConLoss) for buildings that pass the minimum-percent filter and 0 for the rest. The
 * rate is the configured default unless a tax-rate polygon dataset is set and one of its polygons
 * contains the building's point with a PropTaxRat value. The copied features are wrapped in an
 * in-memory data store and published through getResults.
 */
package ncsa.maeviz.legacy.tasks;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Task;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.factory.FactoryConfigurationError;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;

public class FiscalImpactTask implements Task {

	private final Logger logger = Logger.getLogger(this.getClass());

	public static final String KEY_RESULT_NAME = "resultName";

	public static final String RESULT = "buildingFiscalImpactResults";

	public static final String KEY_TAXRATE = "taxrate";

	public static final String KEY_TAXRATEPOLYGON = "taxratepolygon";

	public static final String KEY_DIRECTECONOMICDAMAGE = "directeconomicdamage";

	public static final String KEY_MINDEDPERCENT = "mindedpercent";

	public static final String PROPERTYTAXLOSSCOL = "PropTaxLos";

	/**
	 * Rates are held as percentages and divided by 100 in getTaxRate; a minimum percent of 0
	 * disables the filter in includeBuilding.
	 */
	private double taxrate = 8;
	private double minDEDPercent = 0;

	private String resultName;

	private FeatureDataset bldgEconomicLoss;

	private FeatureDataset taxRateDataset;

	private FeatureDataset fiscalImpactResults;

	/**
	 * {@inheritDoc}
	 */
	public void execute(IProgressMonitor monitor) throws TaskException {

		FeatureCollection bldgFC = null;
		try {
			bldgFC = this.bldgEconomicLoss.getFeatureSource().getFeatures();
		} catch (IOException e1) {
			logger
					.error("Error getting features for building economic loss dataset");
			throw new TaskException("Error getting features for building economic loss dataset", e1);
		}
		FeatureIterator bldgFI = bldgFC.features();
		FeatureType bldgFT = bldgFC.getSchema();

		// Fields for the result feature schema
		List<AttributeType> schema = new LinkedList<AttributeType>();
		// The new schema keeps every source attribute in its original order and appends PropTaxLos
		// last, which is the order newValues must follow below.
		AttributeType attrList[] = bldgFT.getAttributeTypes();
		for (AttributeType attr : attrList) {
			schema.add(attr);
		}
		schema.add(AttributeTypeFactory.newAttributeType(
						PROPERTYTAXLOSSCOL, Double.class));

		String typeName = "buildingFiscalImpactResults";
		DefaultFeatureType newSchema = null;
		try {
			newSchema = (DefaultFeatureType) FeatureTypeBuilder.newFeatureType(
				schema.toArray(new AttributeType[schema.size()]),
				typeName);
		} catch (FactoryConfigurationError e2) {
			logger.debug("Error creating schema in fiscal impact analysis.", e2);
		} catch (SchemaException e2) {
			logger.debug("Error creating schema in fiscal impact analysis.", e2);
		}

		FeatureCollection resultFeatures = FeatureCollections.newCollection();

		// The progress total is the building count, and every building reports one unit whether
		// included or not.
		monitor.beginTask(Messages.getString("FiscalImpactTask.taskName"),
				bldgFC.size());

		// Iterate over features
		try {
		while (bldgFI.hasNext()) {
			Feature bldgFeat = bldgFI.next();

			boolean include = includeBuilding(bldgFeat);

			double prpTxl = 0;
			if (include) {
				int totIndex = bldgFeat.getFeatureType().find("TotLoss");
				int conIndex = bldgFeat.getFeatureType().find("ConLoss");

				double totLoss = (Double) bldgFeat.getAttribute(totIndex);
				double conLoss = (Double) bldgFeat.getAttribute(conIndex);

				// compute property tax loss
				prpTxl = getTaxRate(bldgFeat)
						* (totLoss - conLoss);
			}

			// Excluded buildings are still copied, with PropTaxLos 0.
			Object[] oldValues = bldgFeat.getAttributes(null);
			List<Object> newValues = new LinkedList<Object>();
			for (Object ov : oldValues)
				newValues.add(ov);
			newValues.add(prpTxl);

			Feature outputFeature = null;
			try {
				outputFeature = newSchema.create(newValues.toArray());
			} catch (IllegalAttributeException e) {
				logger.error("Error creating feature");
			}

			resultFeatures.add(outputFeature);
			monitor.worked(1);
		}
		} finally {
			// The iterator is closed even if a cast or tax-rate lookup throws during the loop.
			bldgFC.close(bldgFI);
		}

		/* Create feature source to return with new dataset */
		CollectionDataStore cds = new CollectionDataStore(resultFeatures);
		FeatureSource source = null;
		try {
			// The store exposes the collection under the schema's type name, so typeName must
			// match the name passed to FeatureTypeBuilder.
			source = cds.getFeatureSource(typeName);
		} catch (IOException e1) {
			logger
					.error("Error creating feature source from the fiscal impact results feature collection.");
		}

		this.fiscalImpactResults = new FeatureDataset();
		this.fiscalImpactResults.setFeatureSource(source);
		this.fiscalImpactResults.setFeatureGeometryType(this.bldgEconomicLoss
				.getFeatureGeometryType());
		this.fiscalImpactResults.setFriendlyName(this.resultName);
		this.fiscalImpactResults
				.setTypeId("ncsa.maeviz.schemas.buildingFiscalImpactResults.v1.0");
		this.fiscalImpactResults.setStyle(StyleProvider.createStyle(fiscalImpactResults));
	}

	/**
	 * When minDEDPercent is positive, a building is kept only if (TotLoss − ConLoss) as a
	 * percentage of Appr_Bldg is at least that threshold.
	 */
	private boolean includeBuilding(Feature bldgFeat) {
		boolean include = true;
		if (minDEDPercent > 0) {
			int totIndex = bldgFeat.getFeatureType().find("TotLoss");
			int conIndex = bldgFeat.getFeatureType().find("ConLoss");
			int apprBldgIndex = bldgFeat.getFeatureType().find("Appr_Bldg");

			double totLoss = (Double) bldgFeat.getAttribute(totIndex);
			double conLoss = (Double) bldgFeat.getAttribute(conIndex);
			// Appr_Bldg is read through its string form, so any attribute type whose text parses
			// as a number is accepted.
			double bldgval = Double.parseDouble(bldgFeat.getAttribute(
					apprBldgIndex).toString());

			// Example: TotLoss 30000, ConLoss 10000, Appr_Bldg 200000 gives 10, which passes a
			// threshold of 10 but not one of 12.
			double percentDED = ((totLoss - conLoss) / bldgval) * 100;
			// A 0/0 ratio becomes 0, which excludes the building under any positive threshold; a
			// positive loss over a zero value gives Infinity and passes.
			percentDED = Double.isNaN(percentDED) ? 0 : percentDED;
			include = (minDEDPercent <= percentDED) ? true : false;

		}
		return include;
	}

	private double getTaxRate(Feature bldgFeat) {
		double taxRate = this.taxrate;
		if (this.taxRateDataset != null) {
			// Attribute 0 of a building is taken to be its point geometry; findFeature takes y
			// before x.
			Point g = (Point) bldgFeat.getAttribute(0);
			try {
				Feature f = this.findFeature(g.getY(), g.getX());
				if (f != null) {
					int propTxIndex = f.getFeatureType().find("PropTaxRat");
					// A matching polygon without a PropTaxRat column keeps the default rate.
					if (propTxIndex != -1) {
						taxRate = Double.parseDouble(f.getAttribute(
								propTxIndex).toString());
					}
				} else {
					logger.debug("Polygon null");
				}
			} catch (IOException e) {
				// The read failure is rethrown unchecked, so it propagates out of execute after
				// the iterator is closed.
				throw new IllegalStateException("Error reading tax rate polygons", e);
			}
		}
		return taxRate / 100;
	}

	/**
	 * Re-reads every tax-rate feature for each building and returns the first whose polygon, or
	 * any part of whose multipolygon, contains (x, y); returns null if none does.
	 */
	private Feature findFeature(double y, double x) throws IOException {
		double xcor = x;
		double ycor = y;
		FeatureCollection fc = this.taxRateDataset.getFeatureSource()
				.getFeatures();
		FeatureIterator fi = fc.features();
		boolean found = false;
		Feature featFound = null;
		GeometryFactory gf1 = new GeometryFactory();
		try {
			while (fi.hasNext() && !found) {
				Feature f = fi.next();
				Object geom = f.getAttribute(0);
				// Geometry attribute 0 must be a Polygon or a MultiPolygon; any other type fails
				// the cast below.
				if (geom instanceof Polygon) {
					Polygon poly = (Polygon) geom;
					// JTS contains is false for a point lying exactly on a polygon's boundary, so
					// such buildings fall back to the default rate.
					found = poly.contains(gf1.createPoint(new Coordinate(xcor,
							ycor)));
					if (found) {
						featFound = f;
					}
				} else {
					MultiPolygon mpoly = (MultiPolygon) geom;
					for (int i = 0; i < mpoly.getNumGeometries(); i++) {
						Polygon poly = (Polygon) mpoly.getGeometryN(i);
						found = poly.contains(gf1.createPoint(new Coordinate(
								xcor, ycor)));
						if (found) {
							featFound = f;
							// Jumping i to the part count ends the inner loop, and found being
							// true ends the outer loop.
							i = mpoly.getNumGeometries();
						}
					}
				}
			}
		} finally {
			fc.close(fi); // IMPORTANT
		}
		if (featFound != null) {
			return featFound;
		} else {
			return null;
		}
	}

	public void setResultName(String name) {
		this.resultName = name;
	}

	public void setBuildingEconomicLossDataset(FeatureDataset dataset) {
		this.bldgEconomicLoss = dataset;

	}

	/**
	 * The value is a percentage threshold compared in includeBuilding, not an absolute loss
	 * amount.
	 */
	public void setMinimumEconomicLoss(double minLoss) {
		this.minDEDPercent = minLoss;

	}

	public void setTaxRate(double taxRate) {
		this.taxrate = taxRate;

	}

	public void setTaxRateDataset(FeatureDataset dataset) {
		this.taxRateDataset = dataset;

	}

	public Map<String, Dataset> getResults() {
		// Holds null under the key until execute has completed once.
		Map<String, Dataset> results = new HashMap<String, Dataset>();
		results.put("buildingFiscalImpactResults", fiscalImpactResults);
		return results;
	}

}
