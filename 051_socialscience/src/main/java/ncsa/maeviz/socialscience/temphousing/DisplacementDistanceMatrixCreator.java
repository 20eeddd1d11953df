/*
 * Writes a tab-separated matrix of centroid-to-centroid distances between each housing feature and
 * each zone feature. writeDisplacementDistanceMatrix sizes a progress task to the housing count.
 * calcDistances then builds a map from zone ID to a map of housing ID to distance. writeDistances
 * prints a header of housing IDs and one row per entry of the caller's zoneIds map, looking each
 * row up by the string it maps to.
 */
package ncsa.maeviz.socialscience.temphousing;

import com.vividsolutions.jts.geom.Point;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import ncsa.gis.util.GeometryUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.opengis.referencing.operation.TransformException;

public class DisplacementDistanceMatrixCreator 
{
	private static final Logger logger = Logger.getLogger(DisplacementDistanceMatrixCreator.class);
	
	public static void writeDisplacementDistanceMatrix(
			FeatureCollection housing, 
			String housingIdField, 
			FeatureCollection zones, 
			String zoneIdField, 
			File outputFile, Map<Integer, String> zoneIds,
			IProgressMonitor monitor) 
	{
		int numRows = housing.size();
		
		// One work unit per housing feature; calcDistances reports one after measuring that house
		// against all zones.
		monitor.beginTask("Calculating displacement distances", numRows);
		
		Map<String, Map<String, Double>> distances = calcDistances(housing, housingIdField, zones, zoneIdField, monitor);
			
		writeDistances(numRows, distances, outputFile, zoneIds);
		
		monitor.done();
	}

	private static Map<String, Map<String, Double>> calcDistances(FeatureCollection housingObjects,
			String housingIdField, FeatureCollection zones,
			String zoneIdField, 
			IProgressMonitor monitor) 
	{
		// Outer keys sort as strings. Each inner LinkedHashMap receives housing IDs in the order
		// the outer loop visits houses, so every zone lists houses in the same order and the
		// written columns line up with the header.
		Map<String, Map<String,Double>> distances = new TreeMap<String, Map<String,Double>>();
		
		FeatureIterator iter1 = housingObjects.features();
		try {
		while(iter1.hasNext()) {
			// A fresh zone iterator is opened for each house and closed in the finally, so the
			// zones are scanned once per house: 50 houses and 20 zones give 1,000 distance
			// computations.
			FeatureIterator iter2 = zones.features();
			try {
			
			Feature houseFeature = iter1.next();
			while(iter2.hasNext()) {
				Feature zoneFeature = iter2.next();
				String houseId = houseFeature.getAttribute(housingIdField).toString();
				String zoneId = zoneFeature.getAttribute(zoneIdField).toString();
				Point housePoint = houseFeature.getDefaultGeometry().getCentroid();
				Point zonePoint = zoneFeature.getDefaultGeometry().getCentroid();
				// When the distance can't be computed the error is logged and the pair is stored
				// as 0 rather than skipped.
				double distance = 0;
				
				try {
					distance = GeometryUtils.computeDistance(housePoint, zonePoint);
				} catch (TransformException e) {
					logger.error("Could not compute distance", e);
				}
				
				Map<String, Double> zoneDistances = distances.get(zoneId);
				if(zoneDistances == null) {
					zoneDistances = new LinkedHashMap<String,Double>();
					distances.put(zoneId, zoneDistances);
				}
				
				// A repeated housing ID within a zone overwrites the earlier value but keeps its
				// first column position.
				zoneDistances.put(houseId, distance);
			}
			} finally {
				zones.close(iter2);
			}
			monitor.worked(1);
		}
		} finally {
		
		housingObjects.close(iter1);
		}
		monitor.done();
		return distances;
	}

	private static void writeDistances(int numRows, Map<String, Map<String, Double>> distances, File outputFile, Map<Integer,String> zoneIds) {
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(outputFile);
			writer.println("\t\t\t\t\tDisplacement_Distances_Matrix_(Calculated_using_GIS)");
			writer.println();
			StringBuilder header = new StringBuilder();
			header.append("Temporary_housing_ID\t");
			
			// Header columns come from the first zone in sorted order; with no distances the
			// header holds only its label.
			Map<String,Double> oneRow = distances.isEmpty() ? new LinkedHashMap<String,Double>() : distances.values().iterator().next();
			Set<String> objectIDs = oneRow.keySet();
			
			for (String name : objectIDs) {
				header.append(name+"\t");
			}
			
			writer.println(header);
			writer.println("Preferred_Zone_ID");
			
			for(Integer i : zoneIds.keySet()) {
				String zoneID = zoneIds.get(i);
				
				StringBuilder oneRecord = new StringBuilder();
				
				// Rows are labelled by zoneIds' integer keys in that map's iteration order, not by
				// the zone ID string.
				oneRecord.append(i+"\t");
				
				// With no distances at all, each row carries just its label.
				Map<String, Double> objectDistances = distances.isEmpty() ? oneRow : distances.get(zoneID);
				for (String objectID : objectDistances.keySet()) {
					Double distance = objectDistances.get(objectID);
					
					oneRecord.append(distance+"\t");
				}
				
				writer.println(oneRecord);
			}
			
			writer.close();
		} catch (FileNotFoundException e) {
			logger.error("Could not write file - not found : "+outputFile.getAbsolutePath(), e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
	
	
}
