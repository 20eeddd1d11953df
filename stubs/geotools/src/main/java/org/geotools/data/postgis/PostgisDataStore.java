/* Stand-in for GeoTools 2.4's org.geotools.data.postgis.PostgisDataStore, written from this program's callers. */
package org.geotools.data.postgis;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.geotools.data.AbstractDataStore;
import org.geotools.data.DataSourceException;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeature;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureType;
import org.geotools.feature.GeometryAttributeType;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.referencing.CRS;
import org.opengis.filter.And;
import org.opengis.filter.Filter;
import org.opengis.filter.PropertyIsEqualTo;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.expression.PropertyName;
import org.opengis.filter.spatial.BBOX;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

/**
 * Reads the features of PostGIS tables over JDBC. Each table listed in geometry_columns under
 * the schema is a type; its columns are the attributes, in table order. Geometries travel as
 * WKB. Equality on a text column and bounding boxes narrow the query in SQL; every filter is
 * then tested on the features read. Features have the ids "table.n" by row order unless the
 * table has a one-column primary key, whose value is then used. The store only reads.
 */
public class PostgisDataStore extends AbstractDataStore {

	private static final Logger logger = Logger.getLogger(PostgisDataStore.class);

	private final String url;

	private final String user;

	private final String password;

	private final String schema;

	private Connection connection;

	public PostgisDataStore(String url, String user, String password, String schema) {
		this.url = url;
		this.user = user;
		this.password = password;
		this.schema = schema;
	}

	private synchronized Connection connection() throws IOException {
		try {
			if (connection == null || connection.isClosed()) {
				Class.forName("org.postgresql.Driver");
				Properties properties = new Properties();
				if (user != null) {
					properties.setProperty("user", user);
				}
				if (password != null) {
					properties.setProperty("password", password);
				}
				connection = DriverManager.getConnection(url, properties);
			}
			return connection;
		} catch (ClassNotFoundException e) {
			throw new DataSourceException("The PostgreSQL driver is missing", e);
		} catch (SQLException e) {
			throw new DataSourceException("Could not connect to " + url, e);
		}
	}

	public String[] getTypeNames() throws IOException {
		List names = new ArrayList();
		try {
			PreparedStatement st = connection().prepareStatement(
					"SELECT f_table_name FROM geometry_columns WHERE f_table_schema = ? ORDER BY f_table_name");
			try {
				st.setString(1, schema);
				ResultSet rs = st.executeQuery();
				while (rs.next()) {
					if (!names.contains(rs.getString(1))) {
						names.add(rs.getString(1));
					}
				}
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new DataSourceException("Could not list the tables of " + schema, e);
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	protected FeatureType findSchema(String typeName) throws IOException {
		return table(typeName).type;
	}

	/**
	 * A table's columns: the geometry columns with their class and srid, the others by type.
	 */
	private static final class Table {
		FeatureType type;

		List columns = new ArrayList();

		String key;
	}

	private Table table(String typeName) throws IOException {
		Table table = new Table();
		try {
			Connection c = connection();
			java.util.Map geometries = new java.util.HashMap();
			PreparedStatement st = c.prepareStatement(
					"SELECT f_geometry_column, type, srid FROM geometry_columns WHERE f_table_schema = ? AND f_table_name = ?");
			try {
				st.setString(1, schema);
				st.setString(2, typeName);
				ResultSet rs = st.executeQuery();
				while (rs.next()) {
					geometries.put(rs.getString(1), new Object[] { rs.getString(2), Integer.valueOf(rs.getInt(3)) });
				}
			} finally {
				st.close();
			}
			if (geometries.isEmpty()) {
				return table;
			}
			List types = new ArrayList();
			st = c.prepareStatement("SELECT column_name, udt_name, character_maximum_length, is_nullable FROM information_schema.columns "
					+ "WHERE table_schema = ? AND table_name = ? ORDER BY ordinal_position");
			try {
				st.setString(1, schema);
				st.setString(2, typeName);
				ResultSet rs = st.executeQuery();
				while (rs.next()) {
					String name = rs.getString(1);
					String udt = rs.getString(2);
					boolean nillable = !"NO".equals(rs.getString(4));
					Object[] geometry = (Object[]) geometries.get(name);
					if (geometry != null) {
						types.add(AttributeTypeFactory.newAttributeType(name, geometryClass((String) geometry[0]), nillable, null, null,
								crs(((Integer) geometry[1]).intValue())));
					} else {
						int length = rs.getInt(3);
						if (!rs.wasNull() && length > 0) {
							types.add(AttributeTypeFactory.newAttributeType(name, valueClass(udt), nillable, length));
						} else {
							types.add(AttributeTypeFactory.newAttributeType(name, valueClass(udt), nillable));
						}
					}
					table.columns.add(name);
				}
			} finally {
				st.close();
			}
			table.key = primaryKey(c, typeName);
			table.type = new DefaultFeatureType(typeName, null, (AttributeType[]) types.toArray(new AttributeType[types.size()]), null);
			return table;
		} catch (SQLException e) {
			throw new DataSourceException("Could not read the columns of " + typeName, e);
		}
	}

	private String primaryKey(Connection c, String typeName) throws SQLException {
		PreparedStatement st = c.prepareStatement("SELECT k.column_name FROM information_schema.table_constraints t "
				+ "JOIN information_schema.key_column_usage k ON t.constraint_name = k.constraint_name AND t.table_schema = k.table_schema "
				+ "WHERE t.constraint_type = 'PRIMARY KEY' AND t.table_schema = ? AND t.table_name = ?");
		try {
			st.setString(1, schema);
			st.setString(2, typeName);
			ResultSet rs = st.executeQuery();
			List keys = new ArrayList();
			while (rs.next()) {
				keys.add(rs.getString(1));
			}
			return keys.size() == 1 ? (String) keys.get(0) : null;
		} finally {
			st.close();
		}
	}

	private static Class geometryClass(String type) {
		String t = type == null ? "" : type.toUpperCase();
		if (t.startsWith("MULTIPOLYGON")) {
			return MultiPolygon.class;
		} else if (t.startsWith("POLYGON")) {
			return Polygon.class;
		} else if (t.startsWith("MULTILINESTRING")) {
			return MultiLineString.class;
		} else if (t.startsWith("LINESTRING")) {
			return LineString.class;
		} else if (t.startsWith("MULTIPOINT")) {
			return MultiPoint.class;
		} else if (t.startsWith("POINT")) {
			return Point.class;
		} else if (t.startsWith("GEOMETRYCOLLECTION")) {
			return GeometryCollection.class;
		}
		return Geometry.class;
	}

	private static Class valueClass(String udt) {
		String t = udt == null ? "" : udt.toLowerCase();
		if (t.equals("int2") || t.equals("int4")) {
			return Integer.class;
		} else if (t.equals("int8")) {
			return Long.class;
		} else if (t.equals("float4") || t.equals("float8") || t.equals("numeric")) {
			return Double.class;
		} else if (t.equals("bool")) {
			return Boolean.class;
		} else if (t.equals("date") || t.startsWith("timestamp")) {
			return java.util.Date.class;
		}
		return String.class;
	}

	private static CoordinateReferenceSystem crs(int srid) {
		if (srid <= 0) {
			return null;
		}
		try {
			return CRS.decode("EPSG:" + srid);
		} catch (Exception e) {
			logger.debug("No coordinate system for srid " + srid, e);
			return null;
		}
	}

	private static String quote(String identifier) {
		return "\"" + identifier.replaceAll("\"", "\"\"") + "\"";
	}

	protected List readFeatures(String typeName, Filter filter) throws IOException {
		Table table = table(typeName);
		if (table.type == null) {
			throw new IOException("The database holds no table " + typeName + " with a geometry in " + schema);
		}
		FeatureType type = table.type;
		AttributeType[] types = type.getAttributeTypes();
		StringBuffer sql = new StringBuffer("SELECT ");
		for (int i = 0; i < types.length; i++) {
			if (i > 0) {
				sql.append(", ");
			}
			if (types[i] instanceof GeometryAttributeType) {
				sql.append("ST_AsBinary(").append(quote(types[i].getName())).append(")");
			} else {
				sql.append(quote(types[i].getName()));
			}
		}
		sql.append(" FROM ").append(quote(schema)).append('.').append(quote(typeName));
		List parameters = new ArrayList();
		List conditions = new ArrayList();
		where(type, filter, conditions, parameters);
		for (int i = 0; i < conditions.size(); i++) {
			sql.append(i == 0 ? " WHERE " : " AND ").append(conditions.get(i));
		}
		List features = new ArrayList();
		try {
			PreparedStatement st = connection().prepareStatement(sql.toString());
			try {
				for (int i = 0; i < parameters.size(); i++) {
					st.setObject(i + 1, parameters.get(i));
				}
				ResultSet rs = st.executeQuery();
				WKBReader wkb = new WKBReader();
				int row = 0;
				int keyIndex = table.key == null ? -1 : type.find(table.key);
				while (rs.next()) {
					row++;
					Object[] values = new Object[types.length];
					for (int i = 0; i < types.length; i++) {
						if (types[i] instanceof GeometryAttributeType) {
							byte[] bytes = rs.getBytes(i + 1);
							values[i] = bytes == null ? null : wkb.read(bytes);
						} else {
							values[i] = rs.getObject(i + 1);
						}
					}
					String id = typeName + "." + (keyIndex >= 0 && values[keyIndex] != null ? values[keyIndex] : Integer.valueOf(row));
					Feature feature = new DefaultFeature(type, values, id);
					if (filter == null || filter.evaluate(feature)) {
						features.add(feature);
					}
				}
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			throw new DataSourceException("Could not read " + typeName, e);
		} catch (ParseException e) {
			throw new DataSourceException("Could not read a geometry of " + typeName, e);
		} catch (IllegalAttributeException e) {
			throw new DataSourceException("A row of " + typeName + " does not fit its columns", e);
		}
		return features;
	}

	/**
	 * SQL conditions that pass at least the features the filter passes.
	 */
	private void where(FeatureType type, Filter filter, List conditions, List parameters) {
		// Only And, case-matching equality of a String attribute to a String literal, and BBOX on
		// a geometry attribute become SQL here; any other filter adds no condition and is tested
		// only on the features read. GeoTools' PostGIS store, by contrast, also encodes other
		// comparisons, logic and spatial operators through its SQL encoder.
		if (filter instanceof And) {
			for (Iterator i = ((And) filter).getChildren().iterator(); i.hasNext();) {
				where(type, (Filter) i.next(), conditions, parameters);
			}
		} else if (filter instanceof PropertyIsEqualTo) {
			PropertyIsEqualTo equal = (PropertyIsEqualTo) filter;
			if (equal.isMatchingCase() && equal.getExpression1() instanceof PropertyName && equal.getExpression2() instanceof Literal) {
				AttributeType at = type.getAttributeType(((PropertyName) equal.getExpression1()).getPropertyName());
				Object value = ((Literal) equal.getExpression2()).getValue();
				if (at != null && at.getBinding() == String.class && value instanceof String) {
					conditions.add(quote(at.getName()) + " = ?");
					parameters.add(value);
				}
			}
		} else if (filter instanceof BBOX) {
			BBOX bbox = (BBOX) filter;
			AttributeType at = bbox.getPropertyName() == null ? null : type.getAttributeType(bbox.getPropertyName());
			if (at instanceof GeometryAttributeType) {
				conditions.add(quote(at.getName()) + " && ST_MakeEnvelope(?, ?, ?, ?, ST_SRID(" + quote(at.getName()) + "))");
				parameters.add(Double.valueOf(bbox.getMinX()));
				parameters.add(Double.valueOf(bbox.getMinY()));
				parameters.add(Double.valueOf(bbox.getMaxX()));
				parameters.add(Double.valueOf(bbox.getMaxY()));
			}
		}
	}

	/**
	 * Creating a schema always fails in this stub, unlike GeoTools' PostGIS store, which creates
	 * the table and registers its geometry column.
	 */
	public void createSchema(FeatureType featureType) throws IOException {
		throw new IOException("The PostGIS store only reads");
	}

	/**
	 * Adding features always fails with an IOException in this stub, unlike GeoTools' PostGIS
	 * store, which inserts the features into the table, within the store's transaction.
	 */
	protected void appendFeatures(String typeName, List features) throws IOException {
		throw new IOException("The PostGIS store only reads");
	}

	public synchronized void dispose() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				logger.warn("Could not close the connection to " + url, e);
			}
			connection = null;
		}
	}
}
