package ncsa.analysis.gis.tasks;

import com.vividsolutions.jts.geom.Geometry;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureCollectionTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.spatial.BBOX;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Intersection of 2 Polygons
 * 
 */
public class IntersectTask extends SimpleFeatureCollectionTask {

	private FeatureDataset polygon2;

	@Override
	protected void preProcess() throws ScriptExecutionException {
		super.preProcess();
	}

	/**
	 * Each call yields one result map per polygon piece; the list is cleared so pieces from the
	 * previous feature are not carried over.
	 */
	protected void handleFeature(IProgressMonitor monitor) {
		// Clear the list for each new result
		resultMapList.clear();

		// Create a bbox from polygon 1
		// to query polygon 2 in spatial index

		// Determine geometry attribute and crs
		String geomName = polygon2.getSchema().getDefaultGeometry()
				.getLocalName();
		// Used as is, with no fallback when the geometry declares no CRS.
		CoordinateReferenceSystem crs = feature.getFeatureType()
				.getDefaultGeometry().getCoordinateSystem();
		Geometry pointGeom = feature.getDefaultGeometry();

		// Create bounding box around point for layer query
		FilterFactory2 ff2 = CommonFactoryFinder.getFilterFactory2(
				GeoTools.getDefaultHints());

		// Candidates only have overlapping envelopes; the exact intersection is computed per
		// candidate below.
		ReferencedEnvelope bbox = new ReferencedEnvelope(pointGeom
				.getEnvelopeInternal(), crs);
		BBOX bboxLayerFilter = ff2.bbox(ff2.property(geomName), bbox);

		FeatureCollection polygon2features = null;
		try {
			polygon2features = polygon2.getFeatures(bboxLayerFilter);
		} catch (IOException e) {
			error("IO Exception error with feature collection and bbox", e);
			return;
		}
		// Get the Iterator
		FeatureIterator intersectionItr = polygon2features.features();
		try {

			// Iterate through each result of queried polygon 2 in polygon 1
			while (intersectionItr.hasNext()) {
				Feature f = intersectionItr.next();
				Geometry inter = pointGeom.intersection(f.getDefaultGeometry());

				// Every polygon part becomes its own result row with its own guid.
				if (inter.getGeometryType().equals("MultiPolygon")) {
					// MultiPolygon intersection result may contain 1 or more polygons
					for (int i = 0; i < inter.getNumGeometries(); i++) {
						setAttributes(inter.getGeometryN(i), f);
					}
				} else if (inter.getGeometryType().equals("GeometryCollection")) {
					// Only the polygon parts of a mixed collection are kept
					for (int i = 0; i < inter.getNumGeometries(); i++) {
						Geometry g = inter.getGeometryN(i);
						if (g.getGeometryType().equals("Polygon")) {
							setAttributes(g, f);
						}
					}
					// Otherwise, if there is one intersection, a polygon resulting from
					// the intersection
				} else if (inter.getGeometryType().equals("Polygon")) {
					setAttributes(inter, f);

				} else {// Geometry type not supported
					// Polygons that only touch along an edge or at a point produce line or point
					// results, which end here.
					error("Intersection Error: geometry type has problem"
							+ inter.getGeometryType(), null);
				}

			}
		} finally {
			polygon2features.close(intersectionItr);
		}

	}

	private void setAttributes(Geometry g, Feature f) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		// A field mapping whose output name is "the_geom" or "guid" overwrites these values.
		attributes.put("the_geom", g);
		String guid = UUID.randomUUID().toString();
		attributes.put("guid", guid);

		String typename = f.getFeatureType().getTypeName();

		// Keyed by the type name of the polygon2 feature, mapping output names to source attribute
		// names; an entry must exist for that type.
		Map<String, String> fields = (Map<String, String>) fieldMap.get(typename);
		for (String mapTo : fields.keySet()) {
			String accessLabel = fields.get(mapTo);
			attributes.put(mapTo, f.getAttribute(accessLabel));
		}
		resultMapList.add(attributes);
	}

	public void setPolygon2(FeatureDataset polygon2) {
		this.polygon2 = polygon2;
	}
}
