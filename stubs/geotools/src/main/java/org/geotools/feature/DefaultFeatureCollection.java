/* Stand-in for GeoTools 2.4's org.geotools.feature.DefaultFeatureCollection, written from this program's callers. */
package org.geotools.feature;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.geotools.feature.visitor.FeatureVisitor;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.filter.Filter;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * An in-memory feature collection in the order the features were added. A feature whose id is
 * already held is not added again.
 */
public class DefaultFeatureCollection extends AbstractCollection implements FeatureCollection {

	private final String id;

	private final FeatureType schema;

	/**
	 * Features are kept by id in the order they were added, so iteration, subCollection and
	 * accepts follow that order in this stub; GeoTools' DefaultFeatureCollection keeps them in a
	 * sorted map and so iterates in id order.
	 */
	private final Map features = new LinkedHashMap();

	/**
	 * Without a schema the collection takes that of its first feature.
	 */
	public DefaultFeatureCollection(String id, FeatureType schema) {
		this.id = id;
		this.schema = schema;
	}

	public String getID() {
		return id;
	}

	public FeatureType getSchema() {
		if (schema == null && !features.isEmpty()) {
			return ((Feature) features.values().iterator().next()).getFeatureType();
		}
		return schema;
	}

	public boolean add(Object o) {
		Feature feature = (Feature) o;
		if (features.containsKey(feature.getID())) {
			return false;
		}
		features.put(feature.getID(), feature);
		return true;
	}

	public boolean remove(Object o) {
		if (!contains(o)) {
			return false;
		}
		features.remove(((Feature) o).getID());
		return true;
	}

	/**
	 * Whether a feature equal to the given one, which has its id, is held.
	 */
	public boolean contains(Object o) {
		if (!(o instanceof Feature)) {
			return false;
		}
		Object held = features.get(((Feature) o).getID());
		return held != null && held.equals(o);
	}

	public void clear() {
		features.clear();
	}

	public int size() {
		return features.size();
	}

	public Iterator iterator() {
		return features.values().iterator();
	}

	public FeatureIterator features() {
		final Iterator i = iterator();
		return new FeatureIterator() {
			public boolean hasNext() {
				return i.hasNext();
			}

			public Feature next() throws NoSuchElementException {
				return (Feature) i.next();
			}

			public void close() {
			}
		};
	}

	public void close(FeatureIterator iterator) {
		if (iterator != null) {
			iterator.close();
		}
	}

	public void close(Iterator iterator) {
	}

	public ReferencedEnvelope getBounds() {
		Envelope bounds = new Envelope();
		for (Iterator i = iterator(); i.hasNext();) {
			bounds.expandToInclude(((Feature) i.next()).getBounds());
		}
		FeatureType type = getSchema();
		CoordinateReferenceSystem crs = null;
		if (type != null && type.getDefaultGeometry() != null) {
			crs = type.getDefaultGeometry().getCoordinateSystem();
		}
		return new ReferencedEnvelope(bounds, crs);
	}

	public Geometry getDefaultGeometry() {
		List geometries = new ArrayList();
		for (Iterator i = iterator(); i.hasNext();) {
			Geometry g = ((Feature) i.next()).getDefaultGeometry();
			if (g != null) {
				geometries.add(g);
			}
		}
		return geometries.isEmpty() ? null : new GeometryFactory().buildGeometry(geometries);
	}

	public FeatureCollection subCollection(Filter filter) {
		DefaultFeatureCollection result = new DefaultFeatureCollection(id, getSchema());
		for (Iterator i = iterator(); i.hasNext();) {
			Feature feature = (Feature) i.next();
			if (filter == null || filter.evaluate(feature)) {
				result.add(feature);
			}
		}
		return result;
	}

	public void accepts(FeatureVisitor visitor, Object progress) throws IOException {
		for (Iterator i = iterator(); i.hasNext();) {
			visitor.visit((Feature) i.next());
		}
	}
}
