/*
 * Computes HAZUS ground-failure probabilities for each building. The setters supply the buildings,
 * the PGA raster, the geology polygons, an optional groundwater dataset and the result name.
 * execute must run after them and before getResults. It configures one HazusLiquefaction, builds
 * an output schema of the building attributes plus three Double probability columns and a String
 * FeatureId, and copies each building into it. The copied collection is then wrapped in an
 * in-memory data store and becomes the styled dataset that getResults returns under RESULT.
 */
package ncsa.maeviz.legacy.tasks;

import com.vividsolutions.jts.geom.Point;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Task;
import ncsa.maeviz.hazard.liquefaction.HazusLiquefaction;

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
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;

/**
 * HAZUS liquefaction of buildings: each building point is copied with the probabilities of ground
 * failure P_GF_PL1, P_GF_PL2 and P_GF_PL3, which HazusLiquefaction computes from the PGA hazard, the
 * liquefaction susceptibility of the geology polygon holding the building and the ground water
 * depth (the optional ground water map, else its default), and the id of the building feature.
 */
public class HAZUSBuildingLiquefactionTask implements Task {
	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Also the name of the output feature type, which is why the in-memory store is asked for its
	 * feature source by this name.
	 */
	public static final String RESULT = "buildingLiquefaction";

	public static final String PROBABILIY_GROUNDFAILURE_PL1 = "P_GF_PL1";

	public static final String PROBABILIY_GROUNDFAILURE_PL2 = "P_GF_PL2";

	public static final String PROBABILIY_GROUNDFAILURE_PL3 = "P_GF_PL3";

	private FeatureDataset buildingDataset;

	private RasterDataset hazard;

	private FeatureDataset geology;

	private FeatureDataset groundwaterDataset;

	private String resultName;

	/**
	 * Stays null until execute finishes; getResults called before that maps RESULT to null.
	 */
	private FeatureDataset buildingResults;

	public void execute(IProgressMonitor monitor) throws TaskException {
		HazusLiquefaction liquefaction = new HazusLiquefaction();
		liquefaction.setGeologyMap(geology);
		// Set only when given, so a null dataset is never passed to the liquefaction model.
		if (groundwaterDataset != null) {
			liquefaction.setGroundWaterMap(groundwaterDataset);
		}
		liquefaction.setPGAHazard(hazard);

		FeatureCollection bldgs;
		try {
			bldgs = buildingDataset.getFeatureSource().getFeatures();
		} catch (IOException e) {
			throw new TaskException("Failed to get the features of the building dataset", e);
		}

		// The original attribute types come first and the new columns are appended after them, so
		// the positional values given to ft.create line up. For a building with attributes [point,
		// name], the row is [point, name, PL1, PL2, PL3, id].
		List<AttributeType> list = new LinkedList<AttributeType>();
		for (AttributeType o : bldgs.getSchema().getAttributeTypes()) {
			list.add(o);
		}
		list.add(AttributeTypeFactory.newAttributeType(PROBABILIY_GROUNDFAILURE_PL1, Double.class));
		list.add(AttributeTypeFactory.newAttributeType(PROBABILIY_GROUNDFAILURE_PL2, Double.class));
		list.add(AttributeTypeFactory.newAttributeType(PROBABILIY_GROUNDFAILURE_PL3, Double.class));
		list.add(AttributeTypeFactory.newAttributeType("FeatureId", String.class));

		DefaultFeatureType ft;
		try {
			ft = (DefaultFeatureType) FeatureTypeBuilder.newFeatureType(list.toArray(new AttributeType[list.size()]),
					RESULT);
		} catch (FactoryConfigurationError e) {
			throw new TaskException("Error creating schema in building liquefaction analysis", e);
		} catch (SchemaException e) {
			throw new TaskException("Error creating schema in building liquefaction analysis", e);
		}

		FeatureCollection outputFC = FeatureCollections.newCollection();
		// The total work is the building count, and each building reports one unit.
		monitor.beginTask(Messages.getString("HAZUSBuildingLiquefactionTask.taskLabel"), bldgs.size()); //$NON-NLS-1$
		FeatureIterator fit = bldgs.features();
		try {
			while (fit.hasNext()) {
				Feature bldg = fit.next();
				// Attribute 0 of each building is its point.
				double[] pgf = liquefaction.getProbabilityOfGroundFailure((Point) bldg.getAttribute(0));

				List<Object> values = new LinkedList<Object>();
				for (Object o : bldg.getAttributes(null)) {
					values.add(o);
				}
				// Entries 0 to 2 of the array go to PL1, PL2 and PL3, in the order the columns
				// were added, so the array needs at least three entries.
				values.add(pgf[0]);
				values.add(pgf[1]);
				values.add(pgf[2]);
				// ft.create is given no id, so the building's id is kept as an ordinary attribute.
				values.add(bldg.getID());
				try {
					outputFC.add(ft.create(values.toArray()));
				} catch (IllegalAttributeException e) {
					// One building whose values do not fit the schema stops the whole run.
					throw new TaskException("Could not create the liquefaction feature of " + bldg.getID(), e);
				}
				monitor.worked(1);
			}
		} finally {
			// The iterator is closed in finally, so it is released even when a TaskException
			// leaves the loop.
			bldgs.close(fit);
		}

		FeatureSource fs;
		try {
			// CollectionDataStore exposes the in-memory collection as a FeatureSource under its
			// feature type's name, which is RESULT.
			fs = new CollectionDataStore(outputFC).getFeatureSource(RESULT);
		} catch (IOException e) {
			throw new TaskException("Could not read the liquefaction result", e);
		}
		buildingResults = new FeatureDataset();
		buildingResults.setFeatureSource(fs);
		// The input geometry type still applies because attribute 0 of each result is the building
		// point.
		buildingResults.setFeatureGeometryType(buildingDataset.getFeatureGeometryType());
		buildingResults.setFriendlyName(resultName);
		buildingResults.setTypeId("ncsa.maeviz.schemas.buildingLiquefaction.v1.0"); //$NON-NLS-1$
		// The style is made from the finished dataset, so it comes after the source, geometry type
		// and type id are set.
		buildingResults.setStyle(StyleProvider.createStyle(buildingResults));
		monitor.done();
	}

	public void setBuildings(FeatureDataset buildings) {
		this.buildingDataset = buildings;
	}

	public void setHazard(RasterDataset hazard) {
		this.hazard = hazard;
	}

	public void setGeology(FeatureDataset geology) {
		this.geology = geology;
	}

	public void setGroundwaterDataset(FeatureDataset groundwaterDataset) {
		this.groundwaterDataset = groundwaterDataset;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	public Map<String, Dataset> getResults() {
		// A new map is built on each call, holding the single result.
		Map<String, Dataset> r = new HashMap<String, Dataset>();
		r.put(RESULT, buildingResults);
		return r;
	}
}
