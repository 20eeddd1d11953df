/* Stand-in for GeoTools 2.4's org.geotools.data.shapefile.ShapefileDataStore, written from this program's callers. */
package org.geotools.data.shapefile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.geotools.data.AbstractDataStore;
import org.geotools.data.DataSourceException;
import org.geotools.data.FeatureSource;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeature;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureType;
import org.geotools.feature.GeometryAttributeType;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.LengthRestriction;
import org.geotools.referencing.CRS;
import org.opengis.filter.Filter;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

import com.vividsolutions.jts.geom.Geometry;

/**
 * A data store over one shapefile: the .shp geometries, the .shx index and the .dbf attributes,
 * with the coordinate system in .prj. Its one type is named after the file. The schema read from
 * the files has the geometry "the_geom" first, then the dbf columns. Features have the ids
 * "typeName.n" by record number. Adding features rewrites the files with the old and the new
 * records.
 */
public class ShapefileDataStore extends AbstractDataStore {

	private static final Logger logger = Logger.getLogger(ShapefileDataStore.class);

	/** The name of the geometry attribute of a schema read from the files. */
	public static final String GEOMETRY_NAME = "the_geom";

	protected final File shpFile;

	protected final String typeName;

	private final String base;

	private final boolean upperCase;

	/** The records read last, with the file state they were read at. */
	private List cachedRecords;

	private FeatureType cachedSchema;

	private String cachedStamp;

	public ShapefileDataStore(URL url) throws MalformedURLException {
		if (url == null) {
			throw new MalformedURLException("No shapefile URL given");
		}
		if (!"file".equals(url.getProtocol())) {
			url = localCopy(url);
		}
		File file;
		try {
			file = new File(url.toURI());
		} catch (URISyntaxException e) {
			file = new File(url.getPath());
		} catch (IllegalArgumentException e) {
			throw new MalformedURLException("Not a file URL: " + url);
		}
		String path = file.getPath();
		String lower = path.toLowerCase();
		if (!lower.endsWith(".shp")) {
			throw new MalformedURLException("Not a .shp file: " + url);
		}
		this.base = path.substring(0, path.length() - 4);
		this.upperCase = path.endsWith(".SHP");
		this.shpFile = file;
		this.typeName = file.getName().substring(0, file.getName().length() - 4);
	}

	/**
	 * A shapefile that is no file (an entry of a bundle, say) is read from a copy of its .shp, .shx,
	 * .dbf and .prj in a temporary folder.
	 */
	private static URL localCopy(URL url) throws MalformedURLException {
		String spec = url.toString();
		if (!spec.toLowerCase().endsWith(".shp")) {
			throw new MalformedURLException("Not a .shp file: " + url);
		}
		String name = spec.substring(spec.lastIndexOf('/') + 1, spec.length() - 4);
		boolean upper = spec.endsWith(".SHP");
		String[] extensions = { ".shp", ".shx", ".dbf", ".prj" };
		try {
			File dir = Files.createTempDirectory("shapefile").toFile();
			dir.deleteOnExit();
			for (int i = 0; i < extensions.length; i++) {
				String file = name + (upper ? extensions[i].toUpperCase() : extensions[i]);
				InputStream in;
				try {
					in = new URL(url, file).openStream();
				} catch (IOException e) {
					if (i == 0) {
						throw e;
					}
					continue;
				}
				try {
					File copy = new File(dir, file);
					Files.copy(in, copy.toPath());
					copy.deleteOnExit();
				} finally {
					in.close();
				}
			}
			return new File(dir, name + (upper ? ".SHP" : ".shp")).toURI().toURL();
		} catch (IOException e) {
			throw new MalformedURLException("Could not read " + url + ": " + e);
		}
	}

	/**
	 * The file beside the .shp with the given extension, in the .shp's letter case unless only
	 * the other case exists.
	 */
	protected File sibling(String extension) {
		File same = new File(base + (upperCase ? extension.toUpperCase() : extension.toLowerCase()));
		if (!same.exists()) {
			File other = new File(base + (upperCase ? extension.toLowerCase() : extension.toUpperCase()));
			if (other.exists()) {
				return other;
			}
		}
		return same;
	}

	public String[] getTypeNames() {
		return new String[] { typeName };
	}

	/**
	 * The source of the file's type.
	 */
	public FeatureSource getFeatureSource() throws IOException {
		return getFeatureSource(typeName);
	}

	/**
	 * The file's schema whatever the name asked for: the store holds one type.
	 */
	protected FeatureType findSchema(String name) throws IOException {
		if (!shpFile.exists()) {
			return null;
		}
		load();
		return cachedSchema;
	}

	private String stamp() {
		File dbf = sibling(".dbf");
		return shpFile.lastModified() + ":" + shpFile.length() + ":" + dbf.lastModified() + ":" + dbf.length();
	}

	/**
	 * Reads the schema and records unless the files are unchanged since the last read.
	 */
	private synchronized void load() throws IOException {
		String stamp = stamp();
		if (stamp.equals(cachedStamp)) {
			return;
		}
		int shapeType = ShapeFile.readShapeType(shpFile);
		File dbf = sibling(".dbf");
		DbaseFile.Table table;
		if (dbf.exists()) {
			table = DbaseFile.read(dbf);
		} else {
			throw new DataSourceException("No .dbf file beside " + shpFile);
		}
		List geometries = ShapeFile.read(shpFile);
		List types = new ArrayList();
		types.add(AttributeTypeFactory.newAttributeType(GEOMETRY_NAME, ShapeFile.binding(shapeType), true, null, null, readCrs()));
		for (Iterator i = table.fields.iterator(); i.hasNext();) {
			DbaseFile.Field field = (DbaseFile.Field) i.next();
			LengthRestriction restriction = field.type == 'C' ? new LengthRestriction(field.length) : null;
			types.add(AttributeTypeFactory.newAttributeType(field.name, field.binding(), true, restriction, null, null));
		}
		FeatureType schema = new DefaultFeatureType(typeName, null, (AttributeType[]) types.toArray(new AttributeType[types.size()]), null);
		List records = new ArrayList();
		for (int r = 0; r < table.records.size(); r++) {
			int number = ((Integer) table.numbers.get(r)).intValue();
			Object[] attributes = (Object[]) table.records.get(r);
			Object[] values = new Object[attributes.length + 2];
			values[0] = Integer.valueOf(number);
			values[1] = number <= geometries.size() ? geometries.get(number - 1) : null;
			System.arraycopy(attributes, 0, values, 2, attributes.length);
			records.add(values);
		}
		cachedSchema = schema;
		cachedRecords = records;
		cachedStamp = stamp;
	}

	private CoordinateReferenceSystem readCrs() {
		File prj = sibling(".prj");
		if (!prj.exists()) {
			return null;
		}
		try {
			Reader in = new InputStreamReader(new FileInputStream(prj), "ISO-8859-1");
			StringBuffer wkt = new StringBuffer();
			try {
				char[] buffer = new char[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					wkt.append(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			return CRS.parseWKT(wkt.toString().trim());
		} catch (IOException e) {
			logger.warn("Could not read " + prj, e);
		} catch (FactoryException e) {
			logger.warn("Could not parse the coordinate system in " + prj, e);
		}
		return null;
	}

	/**
	 * The records as [record number, geometry, dbf values...], read from the files when they
	 * changed.
	 */
	protected synchronized List records() throws IOException {
		load();
		return cachedRecords;
	}

	protected List readFeatures(String name, Filter filter) throws IOException {
		return toFeatures(records(), filter);
	}

	/**
	 * New features of the given records that pass the filter.
	 */
	protected List toFeatures(List records, Filter filter) throws IOException {
		FeatureType schema = findSchema(typeName);
		List features = new ArrayList();
		for (Iterator i = records.iterator(); i.hasNext();) {
			Object[] record = (Object[]) i.next();
			Object[] values = new Object[record.length - 1];
			System.arraycopy(record, 1, values, 0, values.length);
			try {
				Feature feature = new DefaultFeature(schema, values, typeName + "." + record[0]);
				if (filter == null || filter.evaluate(feature)) {
					features.add(feature);
				}
			} catch (IllegalAttributeException e) {
				throw new DataSourceException("Record " + record[0] + " of " + shpFile + " does not fit its schema", e);
			}
		}
		return features;
	}

	/**
	 * Writes empty files for the type: its default geometry gives the shape kind and the .prj,
	 * its other attributes the dbf columns.
	 */
	public void createSchema(FeatureType featureType) throws IOException {
		write(featureType, new ArrayList());
	}

	protected void appendFeatures(String name, List features) throws IOException {
		List all = readFeatures(name, Filter.INCLUDE);
		all.addAll(features);
		write(findSchema(name), all);
	}

	/**
	 * Writes the features, all of the given type, as the whole content of the files.
	 */
	protected synchronized void write(FeatureType type, List features) throws IOException {
		GeometryAttributeType geometryType = type.getDefaultGeometry();
		AttributeType[] types = type.getAttributeTypes();
		List fields = new ArrayList();
		List positions = new ArrayList();
		Set used = DbaseFile.newNameSet();
		for (int i = 0; i < types.length; i++) {
			if (types[i] instanceof GeometryAttributeType) {
				continue;
			}
			fields.add(DbaseFile.fieldFor(types[i], used));
			positions.add(Integer.valueOf(i));
		}
		int shapeType = geometryType == null ? ShapeFile.NULL : ShapeFile.typeFor(geometryType.getBinding());
		List geometries = new ArrayList();
		List records = new ArrayList();
		for (Iterator i = features.iterator(); i.hasNext();) {
			Feature feature = (Feature) i.next();
			Geometry g = feature.getDefaultGeometry();
			if (shapeType == ShapeFile.NULL && g != null) {
				shapeType = ShapeFile.typeFor(g.getClass());
			}
			geometries.add(g);
			Object[] values = new Object[fields.size()];
			for (int f = 0; f < values.length; f++) {
				int position = ((Integer) positions.get(f)).intValue();
				values[f] = position < feature.getNumberOfAttributes() ? feature.getAttribute(position) : null;
			}
			records.add(values);
		}
		if (!shpFile.getParentFile().exists()) {
			shpFile.getParentFile().mkdirs();
		}
		ShapeFile.write(shpFile, sibling(".shx"), shapeType, geometries);
		DbaseFile.write(sibling(".dbf"), fields, records);
		CoordinateReferenceSystem crs = geometryType == null ? null : geometryType.getCoordinateSystem();
		File prj = sibling(".prj");
		if (crs != null) {
			Writer out = new OutputStreamWriter(new FileOutputStream(prj), "ISO-8859-1");
			try {
				out.write(crs.toWKT());
			} finally {
				out.close();
			}
		} else if (prj.exists()) {
			prj.delete();
		}
		cachedStamp = null;
		filesWritten();
	}

	/**
	 * Called after the files were rewritten.
	 */
	protected void filesWritten() {
	}

	public String toString() {
		return "ShapefileDataStore[" + shpFile + "]";
	}
}
