/* Part of the stand-in for GeoTools 2.4's shapefile data store: the .shp geometries and .shx index, written from this program's callers. */
package org.geotools.data.shapefile;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.DataSourceException;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Reads and writes ESRI shape files: a 100-byte header, then per record a big-endian number and
 * length followed by the little-endian shape. Reads the 2D, Z and M kinds of point, multipoint,
 * polyline and polygon; writes the 2D kinds. Polylines read as MultiLineString, polygons as
 * MultiPolygon, with clockwise rings as shells and the others as holes of the shell around them.
 */
final class ShapeFile {

	static final int NULL = 0, POINT = 1, POLYLINE = 3, POLYGON = 5, MULTIPOINT = 8;

	private static final int FILE_CODE = 9994, VERSION = 1000;

	private static final GeometryFactory FACTORY = new GeometryFactory();

	private ShapeFile() {
	}

	/**
	 * The shape kind stored in the file's header.
	 */
	static int readShapeType(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			if (raf.length() < 100) {
				throw new DataSourceException("Not a shape file: " + file);
			}
			byte[] header = new byte[100];
			raf.readFully(header);
			ByteBuffer buffer = ByteBuffer.wrap(header);
			if (buffer.getInt(0) != FILE_CODE) {
				throw new DataSourceException("Not a shape file: " + file);
			}
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			return buffer.getInt(32);
		} finally {
			raf.close();
		}
	}

	/**
	 * The 2D kind of a Z or M kind.
	 */
	static int baseType(int type) {
		switch (type) {
			case 11:
			case 21:
				return POINT;
			case 13:
			case 23:
				return POLYLINE;
			case 15:
			case 25:
				return POLYGON;
			case 18:
			case 28:
				return MULTIPOINT;
			default:
				return type;
		}
	}

	/**
	 * The geometry class the records of a kind read as.
	 */
	static Class binding(int type) {
		switch (baseType(type)) {
			case POINT:
				return Point.class;
			case MULTIPOINT:
				return MultiPoint.class;
			case POLYLINE:
				return MultiLineString.class;
			case POLYGON:
				return MultiPolygon.class;
			default:
				return Geometry.class;
		}
	}

	/**
	 * The kind a geometry class is written as, or NULL when the class does not tell.
	 */
	static int typeFor(Class binding) {
		if (Point.class.isAssignableFrom(binding)) {
			return POINT;
		}
		if (MultiPoint.class.isAssignableFrom(binding)) {
			return MULTIPOINT;
		}
		if (LineString.class.isAssignableFrom(binding) || MultiLineString.class.isAssignableFrom(binding)) {
			return POLYLINE;
		}
		if (Polygon.class.isAssignableFrom(binding) || MultiPolygon.class.isAssignableFrom(binding)) {
			return POLYGON;
		}
		return NULL;
	}

	/**
	 * The geometry of every record in file order; null for a null shape.
	 */
	static List read(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		ByteBuffer buffer;
		try {
			FileChannel channel = raf.getChannel();
			buffer = ByteBuffer.allocate((int) channel.size());
			while (buffer.hasRemaining() && channel.read(buffer) >= 0) {
			}
			buffer.flip();
		} finally {
			raf.close();
		}
		if (buffer.limit() < 100 || buffer.getInt(0) != FILE_CODE) {
			throw new DataSourceException("Not a shape file: " + file);
		}
		List geometries = new ArrayList();
		int pos = 100;
		while (pos + 8 <= buffer.limit()) {
			buffer.order(ByteOrder.BIG_ENDIAN);
			int length = buffer.getInt(pos + 4) * 2;
			int start = pos + 8;
			if (length < 4 || start + length > buffer.limit()) {
				break;
			}
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			geometries.add(readShape(buffer, start, length));
			pos = start + length;
		}
		return geometries;
	}

	private static Geometry readShape(ByteBuffer b, int start, int length) throws DataSourceException {
		int type = b.getInt(start);
		int base = baseType(type);
		boolean hasZ = type == 11 || type == 13 || type == 15 || type == 18;
		switch (base) {
			case NULL:
				return null;
			case POINT: {
				Coordinate c = new Coordinate(b.getDouble(start + 4), b.getDouble(start + 12));
				if (hasZ) {
					c.z = b.getDouble(start + 20);
				}
				return FACTORY.createPoint(c);
			}
			case MULTIPOINT: {
				int n = b.getInt(start + 36);
				Coordinate[] coords = readPoints(b, start + 40, n);
				if (hasZ) {
					readZ(b, start + 40 + 16 * n + 16, coords);
				}
				return FACTORY.createMultiPoint(coords);
			}
			case POLYLINE:
			case POLYGON: {
				int parts = b.getInt(start + 36);
				int n = b.getInt(start + 40);
				int[] offsets = new int[parts + 1];
				for (int i = 0; i < parts; i++) {
					offsets[i] = b.getInt(start + 44 + 4 * i);
				}
				offsets[parts] = n;
				int pointsAt = start + 44 + 4 * parts;
				Coordinate[] coords = readPoints(b, pointsAt, n);
				if (hasZ) {
					readZ(b, pointsAt + 16 * n + 16, coords);
				}
				List lines = new ArrayList();
				for (int i = 0; i < parts; i++) {
					Coordinate[] part = new Coordinate[offsets[i + 1] - offsets[i]];
					System.arraycopy(coords, offsets[i], part, 0, part.length);
					lines.add(part);
				}
				return base == POLYLINE ? (Geometry) polyline(lines) : polygon(lines);
			}
			default:
				throw new DataSourceException("Shape type " + type + " is not supported");
		}
	}

	private static Coordinate[] readPoints(ByteBuffer b, int at, int n) {
		Coordinate[] coords = new Coordinate[n];
		for (int i = 0; i < n; i++) {
			coords[i] = new Coordinate(b.getDouble(at + 16 * i), b.getDouble(at + 16 * i + 8));
		}
		return coords;
	}

	private static void readZ(ByteBuffer b, int at, Coordinate[] coords) {
		for (int i = 0; i < coords.length && at + 8 * i + 8 <= b.limit(); i++) {
			coords[i].z = b.getDouble(at + 8 * i);
		}
	}

	private static MultiLineString polyline(List parts) {
		List lines = new ArrayList();
		for (int i = 0; i < parts.size(); i++) {
			Coordinate[] part = (Coordinate[]) parts.get(i);
			if (part.length == 1) {
				part = new Coordinate[] { part[0], part[0] };
			}
			if (part.length > 0) {
				lines.add(FACTORY.createLineString(part));
			}
		}
		return FACTORY.createMultiLineString((LineString[]) lines.toArray(new LineString[lines.size()]));
	}

	private static MultiPolygon polygon(List parts) {
		List shells = new ArrayList();
		List holes = new ArrayList();
		for (int i = 0; i < parts.size(); i++) {
			Coordinate[] ring = close((Coordinate[]) parts.get(i));
			if (ring.length < 4) {
				continue;
			}
			LinearRing r = FACTORY.createLinearRing(ring);
			if (CGAlgorithms.isCCW(ring)) {
				holes.add(r);
			} else {
				shells.add(r);
			}
		}
		List shellHoles = new ArrayList();
		for (int i = 0; i < shells.size(); i++) {
			shellHoles.add(new ArrayList());
		}
		for (int h = 0; h < holes.size(); h++) {
			LinearRing hole = (LinearRing) holes.get(h);
			int owner = -1;
			for (int s = 0; s < shells.size() && owner < 0; s++) {
				LinearRing shell = (LinearRing) shells.get(s);
				if (shell.getEnvelopeInternal().contains(hole.getEnvelopeInternal())
						&& CGAlgorithms.isPointInRing(hole.getCoordinateN(0), shell.getCoordinates())) {
					owner = s;
				}
			}
			if (owner < 0) {
				// A hole outside every shell is taken as a shell of its own.
				shells.add(hole);
				shellHoles.add(new ArrayList());
			} else {
				((List) shellHoles.get(owner)).add(hole);
			}
		}
		Polygon[] polygons = new Polygon[shells.size()];
		for (int s = 0; s < polygons.length; s++) {
			List own = (List) shellHoles.get(s);
			polygons[s] = FACTORY.createPolygon((LinearRing) shells.get(s), (LinearRing[]) own.toArray(new LinearRing[own.size()]));
		}
		return FACTORY.createMultiPolygon(polygons);
	}

	private static Coordinate[] close(Coordinate[] ring) {
		if (ring.length > 0 && !ring[0].equals2D(ring[ring.length - 1])) {
			Coordinate[] closed = new Coordinate[ring.length + 1];
			System.arraycopy(ring, 0, closed, 0, ring.length);
			closed[ring.length] = new Coordinate(ring[0]);
			return closed;
		}
		return ring;
	}

	/**
	 * Writes the geometries as records of one kind to the .shp and .shx files. A null or empty
	 * geometry is written as a null shape.
	 */
	static void write(File shp, File shx, int type, List geometries) throws IOException {
		List contents = new ArrayList();
		Envelope bounds = new Envelope();
		for (int i = 0; i < geometries.size(); i++) {
			Geometry g = (Geometry) geometries.get(i);
			if (g != null && !g.isEmpty()) {
				bounds.expandToInclude(g.getEnvelopeInternal());
			}
			contents.add(encode(type, g));
		}
		int shpLength = 100;
		for (int i = 0; i < contents.size(); i++) {
			shpLength += 8 + ((byte[]) contents.get(i)).length;
		}
		DataOutputStream main = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(shp)));
		DataOutputStream index = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(shx)));
		try {
			writeHeader(main, shpLength, type, bounds);
			writeHeader(index, 100 + 8 * contents.size(), type, bounds);
			int offset = 100;
			for (int i = 0; i < contents.size(); i++) {
				byte[] content = (byte[]) contents.get(i);
				main.writeInt(i + 1);
				main.writeInt(content.length / 2);
				main.write(content);
				index.writeInt(offset / 2);
				index.writeInt(content.length / 2);
				offset += 8 + content.length;
			}
		} finally {
			main.close();
			index.close();
		}
	}

	private static void writeHeader(OutputStream out, int fileLength, int type, Envelope bounds) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(100);
		b.putInt(FILE_CODE);
		b.position(24);
		b.putInt(fileLength / 2);
		b.order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(VERSION);
		b.putInt(type);
		if (bounds.isNull()) {
			b.putDouble(0).putDouble(0).putDouble(0).putDouble(0);
		} else {
			b.putDouble(bounds.getMinX()).putDouble(bounds.getMinY()).putDouble(bounds.getMaxX()).putDouble(bounds.getMaxY());
		}
		out.write(b.array());
	}

	/**
	 * Z values are dropped on writing: this stub writes only 2D shapes. GeoTools instead picks the
	 * Z kind of point, multipoint, polyline or polygon when the geometries' coordinates carry Z
	 * values.
	 */
	private static byte[] encode(int type, Geometry g) throws DataSourceException {
		if (g == null || g.isEmpty()) {
			ByteBuffer b = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
			b.putInt(NULL);
			return b.array();
		}
		switch (type) {
			case POINT: {
				if (!(g instanceof Point)) {
					throw mismatch(type, g);
				}
				ByteBuffer b = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
				b.putInt(POINT);
				b.putDouble(((Point) g).getX()).putDouble(((Point) g).getY());
				return b.array();
			}
			case MULTIPOINT: {
				if (!(g instanceof Point) && !(g instanceof MultiPoint)) {
					throw mismatch(type, g);
				}
				Coordinate[] coords = g.getCoordinates();
				ByteBuffer b = ByteBuffer.allocate(40 + 16 * coords.length).order(ByteOrder.LITTLE_ENDIAN);
				b.putInt(MULTIPOINT);
				putBox(b, g.getEnvelopeInternal());
				b.putInt(coords.length);
				putPoints(b, coords);
				return b.array();
			}
			case POLYLINE: {
				if (!(g instanceof LineString) && !(g instanceof MultiLineString)) {
					throw mismatch(type, g);
				}
				List parts = new ArrayList();
				for (int i = 0; i < g.getNumGeometries(); i++) {
					parts.add(g.getGeometryN(i).getCoordinates());
				}
				return encodeParts(POLYLINE, g.getEnvelopeInternal(), parts);
			}
			case POLYGON: {
				if (!(g instanceof Polygon) && !(g instanceof MultiPolygon)) {
					throw mismatch(type, g);
				}
				List parts = new ArrayList();
				for (int i = 0; i < g.getNumGeometries(); i++) {
					Polygon p = (Polygon) g.getGeometryN(i);
					parts.add(orient(p.getExteriorRing().getCoordinates(), false));
					for (int h = 0; h < p.getNumInteriorRing(); h++) {
						parts.add(orient(p.getInteriorRingN(h).getCoordinates(), true));
					}
				}
				return encodeParts(POLYGON, g.getEnvelopeInternal(), parts);
			}
			default:
				throw mismatch(type, g);
		}
	}

	private static DataSourceException mismatch(int type, Geometry g) {
		return new DataSourceException("A " + g.getGeometryType() + " cannot be written to a shape file of type " + type);
	}

	/**
	 * Shells run clockwise, holes counter-clockwise.
	 */
	private static Coordinate[] orient(Coordinate[] ring, boolean ccw) {
		if (ring.length >= 4 && CGAlgorithms.isCCW(ring) != ccw) {
			Coordinate[] reversed = new Coordinate[ring.length];
			for (int i = 0; i < ring.length; i++) {
				reversed[i] = ring[ring.length - 1 - i];
			}
			return reversed;
		}
		return ring;
	}

	private static byte[] encodeParts(int type, Envelope box, List parts) {
		int points = 0;
		for (int i = 0; i < parts.size(); i++) {
			points += ((Coordinate[]) parts.get(i)).length;
		}
		ByteBuffer b = ByteBuffer.allocate(44 + 4 * parts.size() + 16 * points).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(type);
		putBox(b, box);
		b.putInt(parts.size());
		b.putInt(points);
		int offset = 0;
		for (int i = 0; i < parts.size(); i++) {
			b.putInt(offset);
			offset += ((Coordinate[]) parts.get(i)).length;
		}
		for (int i = 0; i < parts.size(); i++) {
			putPoints(b, (Coordinate[]) parts.get(i));
		}
		return b.array();
	}

	private static void putBox(ByteBuffer b, Envelope e) {
		b.putDouble(e.getMinX()).putDouble(e.getMinY()).putDouble(e.getMaxX()).putDouble(e.getMaxY());
	}

	private static void putPoints(ByteBuffer b, Coordinate[] coords) {
		for (int i = 0; i < coords.length; i++) {
			b.putDouble(coords[i].x).putDouble(coords[i].y);
		}
	}
}
