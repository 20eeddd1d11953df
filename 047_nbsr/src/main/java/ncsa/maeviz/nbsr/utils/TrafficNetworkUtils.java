/*
 * Fills the values maps of a network dataset's graph links, and for the DTA case also its nodes,
 * with attributes read from the matching GIS features. Each graph element is paired with its
 * feature through a filter whose "guid" property equals the element's feature GUID, and the first
 * feature returned is used. initSTATrafficGraph copies six link attributes unchanged.
 * initDTATrafficGraph converts some link values, adds a two-point path string built by
 * makePGPointString, and then fills node types and coordinates.
 */
package ncsa.maeviz.nbsr.utils;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ncsa.gis.network.datasets.Graph;
import ncsa.gis.network.datasets.Link;
import ncsa.gis.network.datasets.NetworkDataset;
import ncsa.gis.network.datasets.Node;

import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.filter.FilterFactory2;

public class TrafficNetworkUtils {

	/**
	 * Each link receives a fresh map, so any values it held before are replaced rather than
	 * merged.
	 */
	public static void initSTATrafficGraph(NetworkDataset ngds) throws Exception{
		Graph graph = ngds.getGraph();

		Map links = graph.getLinks();

		FeatureCollection fc;
		Feature feature;
		Map property;
		FeatureIterator fIter;

		FilterFactory2 ff = CommonFactoryFinder
				.getFilterFactory2(GeoTools.getDefaultHints());
		
		for(Iterator itr = links.keySet().iterator(); itr.hasNext(); ) {
			// Keys are cast to Integer, so the links map must be keyed by Integer values.
			Link link = (Link)links.get(((Integer) itr.next()).intValue());
			
			String feature_guid = link.getFeatureGuid();

			fc = ngds.getFeatures(ff.equals(ff.property("guid"), ff
					.literal(feature_guid)));
			
			property = new HashMap();

			fIter = fc.features();
			feature = fIter.next();
			// The iterator is closed right after the first feature is taken; the attribute reads
			// that follow use that feature object.
			fc.close(fIter);
			
			property.put("freeflowsp", feature.getAttribute("freeflowsp"));
			property.put("lanes", feature.getAttribute("lanes"));
			property.put("len_mile", feature.getAttribute("len_mile"));
			property.put("alpha", feature.getAttribute("alpha"));
			property.put("beta", feature.getAttribute("beta"));
			property.put("capacity", feature.getAttribute("capacity"));
			
			link.setValues(property);
			

		}

	}
	
	public static void initDTATrafficGraph(NetworkDataset ngds)
			throws Exception {
		FeatureCollection fc;
		Feature feature;
		Map property;
		FeatureIterator fIter;

		FilterFactory2 ff = CommonFactoryFinder
				.getFilterFactory2(GeoTools.getDefaultHints());

		Graph graph = ngds.getGraph();

		Map links = graph.getLinks();
		for (Iterator itr = links.keySet().iterator(); itr.hasNext();) {

			Link link = (Link) links.get(((Integer) itr.next()).intValue());

			String feature_guid = link.getFeatureGuid();

			fc = ngds.getFeatures(ff.equals(ff.property("guid"), ff
					.literal(feature_guid)));

			property = new HashMap();

			fIter = fc.features();
			feature = fIter.next();
			
			// Only the first part of the default geometry is used, and it must be a LineString or
			// the cast fails; it is read before the iterator is closed.
			String pointStr = makePGPointString((LineString)feature.getDefaultGeometry().getGeometryN(0));
			
			fc.close(fIter);

			// The value is parsed from its string form, so any numeric attribute type works, and
			// it is divided by 60, e.g. 45 becomes 0.75.
			property.put("speed", Double.parseDouble(feature
					.getAttribute("freeflowsp").toString()) / 60);
			property.put("lanes", feature.getAttribute("lanes"));
			// length converted from miles to feet
			property.put(
					"length",
					(((Double) feature.getAttribute("len_mile")).doubleValue()
							* 5280));
			// The length above requires len_mile to be a Double because of the cast, e.g. 0.5
			// gives 2640.0 feet.
			property.put("capacity", feature.getAttribute("capacity"));
			property.put("type", feature.getAttribute("linktype"));
			property.put("points", pointStr);
			
			link.setValues(property);
		}

		// Nodes are matched against the separate node feature layer, whose default geometry must
		// be a Point.
		Map nodes = graph.getNodes();
		for (Iterator itr = nodes.keySet().iterator(); itr.hasNext();) {

			Node node = (Node) nodes.get(((Integer) itr.next()).intValue());
			String feature_guid = node.getFeatureGuid();

			FeatureCollection fc2 = ngds.getNodeFeatures(ff.equals(ff
					.property("guid"), ff.literal(feature_guid)));

			Map property2 = new HashMap();

			fIter = fc2.features();
			feature = fIter.next();
			fc2.close(fIter);

			Point point = (Point) feature
					.getDefaultGeometry();

			property2.put("type", feature.getAttribute("nodetype"));
			property2.put("x", point.getCoordinate().x);
			property2.put("y", point.getCoordinate().y);
			node.setValues(property2);
		}

	}

	/**
	 * Builds a PostgreSQL path string "[(x1,y1),(x2,y2)]" from the start and
	 * end points of the line.
	 */
	public static String makePGPointString (LineString ls) {
		
		String startPointStr = 
			new StringBuilder("(").append(ls.getStartPoint().getX()).append(",")
								.append(ls.getStartPoint().getY()).append(")").toString();
		
		String endPointStr = 
			new StringBuilder("(").append(ls.getEndPoint().getX()).append(",")
								.append(ls.getEndPoint().getY()).append(")").toString();
		
		// Intermediate vertices are dropped, e.g. a line through (1,2), (3,4) and (5,6) gives
		// "[(1.0,2.0),(5.0,6.0)]", since double values print with a decimal point.
		StringBuilder buff = new StringBuilder("[")
						.append(startPointStr).append(",")
						.append(endPointStr).append("]");
		return buff.toString();
	}

}
