/*
 * For each building that the SimpleFeatureTask base supplies, finds the census block group whose
 * geometry contains it. The household and population counts are delegated to a methodology
 * extension chosen by the dislocationMethod ID. preProcess resets the counts and loads the block
 * groups into a map keyed by guid, but only while that map is still empty. handleFeature then
 * writes "hhdisloc" and "popdisloc" into resultMap for the base class to attach to the feature.
 */
package ncsa.maeviz.socialscience.tasks;

import com.vividsolutions.jts.geom.Geometry;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.maeviz.socialscience.extensionpoints.PopulationDislocationMethodology;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

public class PopulationDislocationTask extends SimpleFeatureTask {

	private FeatureDataset censusBlockData;
	
	private final Logger logger = Logger.getLogger(this.getClass());
	// results
	@SuppressWarnings("unused")
	private String dislocationMethod;
	/**
	 * These hold the values written to resultMap; they are set to zero in preProcess and replaced
	 * by each successful methodology call.
	 */
	private double dislocation;
	private double popDislocation;
	/**
	 * Keyed by each census feature's guid attribute, so a repeated guid keeps only the last
	 * feature read.
	 */
	private Map<String,Feature> blockGroupMap = new HashMap<String,Feature>();
	
	protected void preProcess() throws ScriptExecutionException {
		dislocation = 0;
		popDislocation = 0;
		
		populateBlockGroupMap();
	}

	private void populateBlockGroupMap() {
		// Filling only an empty map means later runs reuse the first load, and a census dataset
		// swapped in afterwards is not reread.
		if(blockGroupMap.size() == 0) {
	
			FeatureCollection census = null;
			FeatureIterator it = null;
			
			// store census block group data into internal map
			try {
				census = censusBlockData.getFeatures();
				it = census.features();
			
				while(it.hasNext()) {
					Feature tempCensus = it.next();
					// The guid value is cast to String, and its position is found by name in the
					// census schema.
					String guid = (String) tempCensus.getAttribute(tempCensus.getFeatureType().find("guid"));
					blockGroupMap.put(guid, tempCensus);
				}
			} catch (IOException e) {
				// A read failure is reported through error, and any entries added before the
				// failure stay in the map.
				error("Error accessing census dataset.", e);
			} finally {
				if(census != null) {
					census.close(it);
				}
			}
		}
	}
			
	protected void handleFeature(IProgressMonitor monitor) throws ScriptExecutionException {
		// The building's block group is needed first because the methodology reads its census
		// counts.
		Feature crossFeature = findBlockGroup();
		PopulationDislocationMethodology methodology = null;
		
		if(crossFeature != null) {
			// compute the displaced households and population
			try {
				// A fresh methodology instance is created for each building and given a
				// one-element building list, the task's parameter map and the block group.
				methodology = getPopulationDislocationMethodology();
				List<Feature> featureList = new LinkedList<Feature>();
				featureList.add(feature);
				methodology.setBuildingList(featureList);
				methodology.setParameterMap(parameterInputMap);
				methodology.setCensusBlockGroup(crossFeature);
			
				dislocation = methodology.computeDislocatedHouseholds();
				popDislocation = methodology.computeDislocatedPopulation();
			
		    } catch (UnknownExtensionException e) {
		    	error("Unknown population dislocation methodology selected",e);
		    }
		} else {
			warning("No block group found for this building - "+feature.toString());
		}
		resultMap.put("hhdisloc", dislocation);
		resultMap.put("popdisloc", popDislocation); 
	}
	
	/**
	 * Instantiates the extension registered under the dislocationMethod ID at the
	 * populationDislocationMethodologies extension point; an unregistered ID raises
	 * UnknownExtensionException.
	 */
	private PopulationDislocationMethodology getPopulationDislocationMethodology() throws UnknownExtensionException {
		return (PopulationDislocationMethodology)BaseDescriptorHelper.createNew(dislocationMethod, 
													"ncsa.maeviz.socialscience.populationDislocationMethodologies");
	}
	
	/**
	 * Scans the block groups in HashMap order, reading attribute 0 of each as its geometry. It
	 * returns the first one that contains the building's default geometry, or null when none does.
	 */
	private Feature findBlockGroup() {
				
		Feature tmpFeature = null;
	
		Iterator<String> it2 = blockGroupMap.keySet().iterator();
		boolean found = false;
		
		while(it2.hasNext() && !found)
		{
			String mapKey = it2.next();
			
			tmpFeature = blockGroupMap.get(mapKey);

			Geometry gs = (Geometry) tmpFeature.getAttribute(0);
			
			found = gs.contains(feature.getDefaultGeometry());
		}
			
		if(found)
			return tmpFeature;
		else
			return null;
	}

	public String getDislocationMethod() {
		return dislocationMethod;
	}

	/**
	 * Extension ID used to choose the dislocation methodology for every building in the run.
	 */
	public void setDislocationMethod(String dislocationMethod) {
		this.dislocationMethod = dislocationMethod;
	}

	public FeatureDataset getCensusBlockData() {
		return censusBlockData;
	}

	public void setCensusBlockData(FeatureDataset censusBlockData) {
		this.censusBlockData = censusBlockData;
	}

}
