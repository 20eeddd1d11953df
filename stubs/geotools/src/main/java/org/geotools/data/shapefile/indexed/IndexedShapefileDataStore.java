/* Stand-in for GeoTools 2.4's org.geotools.data.shapefile.indexed.IndexedShapefileDataStore, written from this program's callers. */
package org.geotools.data.shapefile.indexed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.index.TreeException;
import org.opengis.filter.And;
import org.opengis.filter.Filter;
import org.opengis.filter.spatial.BBOX;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

/**
 * A shapefile data store with a quadtree of the record envelopes, kept in a .qix file beside the
 * shapefile. A query with a bounding box (alone or in an And) takes its candidates from the tree. Rewriting the shapefile
 * drops the index until it is built again.
 */
public class IndexedShapefileDataStore extends ShapefileDataStore {

	private static final Logger logger = Logger.getLogger(IndexedShapefileDataStore.class);

	private static final int MAGIC = 0x51495831; // "QIX1"

	private QuadTree tree;

	private long treeStamp;

	public IndexedShapefileDataStore(URL url) throws MalformedURLException {
		super(url);
	}

	/**
	 * Whether a .qix index at least as new as the .shp file is there.
	 */
	public boolean isIndexed() {
		File qix = sibling(".qix");
		return qix.exists() && qix.lastModified() >= shpFile.lastModified();
	}

	/**
	 * Builds the quadtree, at most maxDepth levels deep, and writes it to the .qix file.
	 */
	public void buildQuadTree(int maxDepth) throws TreeException {
		List entries = new ArrayList();
		Envelope extent = new Envelope();
		try {
			for (Iterator i = records().iterator(); i.hasNext();) {
				Object[] record = (Object[]) i.next();
				Geometry g = (Geometry) record[1];
				if (g != null && !g.isEmpty()) {
					Envelope e = g.getEnvelopeInternal();
					entries.add(new Object[] { record[0], e });
					extent.expandToInclude(e);
				}
			}
		} catch (IOException e) {
			throw new TreeException("Could not read " + shpFile, e);
		}
		File qix = sibling(".qix");
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(qix)));
			try {
				out.writeInt(MAGIC);
				out.writeInt(maxDepth);
				out.writeInt(entries.size());
				for (Iterator i = entries.iterator(); i.hasNext();) {
					Object[] entry = (Object[]) i.next();
					Envelope e = (Envelope) entry[1];
					out.writeInt(((Integer) entry[0]).intValue());
					out.writeDouble(e.getMinX());
					out.writeDouble(e.getMinY());
					out.writeDouble(e.getMaxX());
					out.writeDouble(e.getMaxY());
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new TreeException("Could not write " + qix, e);
		}
		synchronized (this) {
			tree = null;
		}
	}

	/**
	 * The tree read from the .qix file, or null when there is no current index.
	 */
	private synchronized QuadTree tree() {
		if (!isIndexed()) {
			return null;
		}
		File qix = sibling(".qix");
		if (tree != null && treeStamp == qix.lastModified()) {
			return tree;
		}
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(qix)));
			try {
				if (in.readInt() != MAGIC) {
					logger.warn(qix + " is not an index of this store");
					return null;
				}
				int maxDepth = in.readInt();
				int count = in.readInt();
				List entries = new ArrayList();
				Envelope extent = new Envelope();
				for (int i = 0; i < count; i++) {
					int record = in.readInt();
					Envelope e = new Envelope(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
					entries.add(new Object[] { Integer.valueOf(record), e });
					extent.expandToInclude(e);
				}
				QuadTree t = new QuadTree(extent, maxDepth);
				for (Iterator i = entries.iterator(); i.hasNext();) {
					Object[] entry = (Object[]) i.next();
					t.insert((Envelope) entry[1], ((Integer) entry[0]).intValue());
				}
				tree = t;
				treeStamp = qix.lastModified();
				return tree;
			} finally {
				in.close();
			}
		} catch (EOFException e) {
			logger.warn(qix + " is cut short", e);
		} catch (IOException e) {
			logger.warn("Could not read " + qix, e);
		}
		return null;
	}

	protected List readFeatures(String name, Filter filter) throws IOException {
		BBOX bbox = box(filter);
		QuadTree index = bbox == null ? null : tree();
		if (index == null) {
			return super.readFeatures(name, filter);
		}
		List hits = index.query(new Envelope(bbox.getMinX(), bbox.getMaxX(), bbox.getMinY(), bbox.getMaxY()));
		Collections.sort(hits);
		Map byNumber = new HashMap();
		for (Iterator i = records().iterator(); i.hasNext();) {
			Object[] record = (Object[]) i.next();
			byNumber.put(record[0], record);
		}
		List candidates = new ArrayList();
		for (Iterator i = hits.iterator(); i.hasNext();) {
			Object record = byNumber.get(i.next());
			if (record != null) {
				candidates.add(record);
			}
		}
		return toFeatures(candidates, filter);
	}

	/**
	 * The bounding box a feature must meet to pass the filter: the filter itself or a child of
	 * an And; null when there is none.
	 */
	private static BBOX box(Filter filter) {
		if (filter instanceof BBOX) {
			return (BBOX) filter;
		}
		if (filter instanceof And) {
			for (Iterator i = ((And) filter).getChildren().iterator(); i.hasNext();) {
				BBOX child = box((Filter) i.next());
				if (child != null) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * The index no longer matches the files.
	 */
	protected void filesWritten() {
		File qix = sibling(".qix");
		if (qix.exists()) {
			qix.delete();
		}
		tree = null;
	}
}
