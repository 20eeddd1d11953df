/*
 * Estimates short-term shelter needs for the current feature of a feature-task run, using
 * household dislocation counts that lie inside it. The first preProcess copies every feature of
 * the household dislocation dataset into an in-memory list; preProcess also resets the shared
 * running values. For the current feature, handleFeature totals and consumes the dislocation
 * entries its geometry contains, loads the named shelter methodology, hands it the configured
 * class factors and weights, and stores "numshelter" and "pshelter" in resultMap. The setters,
 * especially setHouseholdDislocation, must be called before preProcess.
 */
package ncsa.maeviz.socialscience.tasks;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.maeviz.socialscience.extensionpoints.ShortTermShelterMethodology;
import ncsa.maeviz.socialscience.shorttermshelterneeds.ModifiedHAZUSShortTermShelterMethod;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

public class ShortTermShelterNeedsTask extends SimpleFeatureTask{

	/**
	 * Weights passed unchanged to the methodology's weight setters.
	 */
	private double incomeWeightingFactor;
	private double ethnicWeightingFactor;
	private double ownershipWeightingFactor;
	private double ageWeightingFactor;
	
	/**
	 * Class factors, copied into arrays in the order 1 to 5 (or 1 to 3, 1 to 2), so their
	 * numbering fixes which array slot each one fills.
	 */
	private double incomeClass1,incomeClass2,incomeClass3,incomeClass4,incomeClass5;
	private double ethnicClass1,ethnicClass2,ethnicClass3,ethnicClass4,ethnicClass5;
	private double ownershipClass1,ownershipClass2;
	private double ageClass1,ageClass2,ageClass3;
	private String shortTermShelterMethod;
	private int num_shelter;
	private double p_shelter;
	
	private FeatureDataset householdDislocation;
	/**
	 * Dislocation features not yet claimed by any processed feature; kept across handleFeature
	 * calls so each entry is summed into at most one enclosing feature, the first one processed
	 * that contains it.
	 */
	private List<Feature> householdDislocationList = new LinkedList<Feature>();
	private double dislocation;
	
	protected void preProcess() {
		dislocation = 0;
		num_shelter = 0;
		p_shelter = 0;
		
		// The list is loaded only when empty, so unclaimed entries from earlier passes are kept
		// rather than added twice; a list that has been fully consumed is reloaded.
		if (householdDislocationList.size() == 0) {
			createFeatureList();
		}
		
	}

	protected void postProcess() {
	}
	
	/**
	 * Copies every dataset feature into householdDislocationList; on an IOException the error is
	 * reported and the list holds whatever was read before it.
	 */
	private void createFeatureList() {
		FeatureIterator it = null;
		FeatureCollection fc = null;
		try {
			fc = householdDislocation.getFeatures();
			it = fc.features();
			while(it.hasNext()) {
				Feature f = it.next();
				householdDislocationList.add(f);
			}
		} catch (IOException e) {
			error("Error reading the dislocation dataset", e);
		} finally {
			// The iterator is closed through its collection, and only when the collection was
			// obtained.
			if (fc != null) {
				fc.close(it);
			}
		}
	}


	@Override
	protected void handleFeature(IProgressMonitor monitor) throws ScriptExecutionException {
		
		Object arglist[] = null;
		
		// Must run before the methodology, since its total is the dislocation input to both
		// computations.
		dislocation = getDislocatedHouseholds();		
		
		//Set the factors and weights for the calculations
		try {
			// A fresh methodology instance is created by id from the extension point on each call.
			ShortTermShelterMethodology stsm = (ShortTermShelterMethodology) BaseDescriptorHelper.createNew(shortTermShelterMethod, "ncsa.maeviz.socialscience.shortTermShelterMethodologies");   
			double incomefactor[] = {incomeClass1, incomeClass2, incomeClass3, incomeClass4, incomeClass5} ;
			double agefactor[] = {ageClass1, ageClass2, ageClass3};
			double ownershipfactor[] = {ownershipClass1, ownershipClass2};
			// The setters below need the methodology to be a ModifiedHAZUSShortTermShelterMethod;
			// any other class makes the casts throw ClassCastException.
			double ethnicfactor[] = {ethnicClass1, ethnicClass2, ethnicClass3, ethnicClass4, ethnicClass5};
			
			((ModifiedHAZUSShortTermShelterMethod)stsm).setAgeFactor(agefactor);
			((ModifiedHAZUSShortTermShelterMethod)stsm).setEthnicFactor(ethnicfactor);
			((ModifiedHAZUSShortTermShelterMethod)stsm).setOwnershipFactor(ownershipfactor);
			((ModifiedHAZUSShortTermShelterMethod)stsm).setIncomeFactor(incomefactor);
			((ModifiedHAZUSShortTermShelterMethod)stsm).setAgeWeight(ageWeightingFactor);
			((ModifiedHAZUSShortTermShelterMethod)stsm).setEthnicWeight(ethnicWeightingFactor);
			((ModifiedHAZUSShortTermShelterMethod)stsm).setIncomeWeight(incomeWeightingFactor);
			((ModifiedHAZUSShortTermShelterMethod)stsm).setOwnershipWeight(ownershipWeightingFactor);
			
			// Both the count and the percent are computed from the same feature and the same
			// dislocation total.
			num_shelter = stsm.computeShortTermShelterNeeds(feature, dislocation);
			p_shelter = stsm.computePercentShortTermShelterNeeds(feature, dislocation);
		} catch (UnknownExtensionException e) {
			error("Unknown short term shelter method: " + shortTermShelterMethod, e);
		}
		
		// num_shelter is stored boxed as an Integer and p_shelter as a Double.
		resultMap.put("numshelter", num_shelter);
		resultMap.put("pshelter", p_shelter);
		
	}
	
	// Sums the dislocated households lying inside the current feature and drops them from the pending list
	private double getDislocatedHouseholds() {
		double dislocation = 0;
		List<Feature> featuresToRemove = new LinkedList<Feature>();
		
		for (Feature f: householdDislocationList) {
			// Only entries whose whole geometry lies inside the current feature count; an entry
			// that crosses feature boundaries is never summed. Example: two contained entries with
			// hhdisloc 3.0 and 2.5 give 5.5.
			if (this.feature.getDefaultGeometry().contains(f.getDefaultGeometry())) {
				// The attribute must hold a Double; a null value fails when unboxed.
				dislocation+=(Double)f.getAttribute(f.getFeatureType().find("hhdisloc"));
				featuresToRemove.add(f);
			}
		}
		// Matches are removed after the loop, because removing inside the for-each would throw
		// ConcurrentModificationException.
		householdDislocationList.removeAll(featuresToRemove);
		
		return dislocation;
	}
	
	/**
	 * The getters and setters below are the task's configurable inputs, read when handleFeature
	 * runs.
	 */
	public String getShortTermShelterMethod() {
		return shortTermShelterMethod;
	}

	public void setShortTermShelterMethod(String shortTermShelterMethod) {
		this.shortTermShelterMethod = shortTermShelterMethod;
	}
	
	public double getIncomeWeightingFactor() {
		return incomeWeightingFactor;
	}

	public void setIncomeWeightingFactor(double incomeWeightingFactor) {
		this.incomeWeightingFactor = incomeWeightingFactor;
	}

	public double getEthnicWeightingFactor() {
		return ethnicWeightingFactor;
	}

	public void setEthnicWeightingFactor(double ethnicWeightingFactor) {
		this.ethnicWeightingFactor = ethnicWeightingFactor;
	}

	public double getOwnershipWeightingFactor() {
		return ownershipWeightingFactor;
	}

	public void setOwnershipWeightingFactor(double ownershipWeightingFactor) {
		this.ownershipWeightingFactor = ownershipWeightingFactor;
	}

	public double getAgeWeightingFactor() {
		return ageWeightingFactor;
	}

	public void setAgeWeightingFactor(double ageWeightingFactor) {
		this.ageWeightingFactor = ageWeightingFactor;
	}

	public double getIncomeClass1() {
		return incomeClass1;
	}

	public void setIncomeClass1(double incomeClass1) {
		this.incomeClass1 = incomeClass1;
	}

	public double getIncomeClass2() {
		return incomeClass2;
	}

	public void setIncomeClass2(double incomeClass2) {
		this.incomeClass2 = incomeClass2;
	}

	public double getIncomeClass3() {
		return incomeClass3;
	}

	public void setIncomeClass3(double incomeClass3) {
		this.incomeClass3 = incomeClass3;
	}

	public double getIncomeClass4() {
		return incomeClass4;
	}

	public void setIncomeClass4(double incomeClass4) {
		this.incomeClass4 = incomeClass4;
	}

	public double getIncomeClass5() {
		return incomeClass5;
	}

	public void setIncomeClass5(double incomeClass5) {
		this.incomeClass5 = incomeClass5;
	}

	public double getEthnicClass1() {
		return ethnicClass1;
	}

	public void setEthnicClass1(double ethnicClass1) {
		this.ethnicClass1 = ethnicClass1;
	}

	public double getEthnicClass2() {
		return ethnicClass2;
	}

	public void setEthnicClass2(double ethnicClass2) {
		this.ethnicClass2 = ethnicClass2;
	}

	public double getEthnicClass3() {
		return ethnicClass3;
	}

	public void setEthnicClass3(double ethnicClass3) {
		this.ethnicClass3 = ethnicClass3;
	}

	public double getEthnicClass4() {
		return ethnicClass4;
	}

	public void setEthnicClass4(double ethnicClass4) {
		this.ethnicClass4 = ethnicClass4;
	}

	public double getEthnicClass5() {
		return ethnicClass5;
	}

	public void setEthnicClass5(double ethnicClass5) {
		this.ethnicClass5 = ethnicClass5;
	}

	public double getOwnershipClass1() {
		return ownershipClass1;
	}

	public void setOwnershipClass1(double ownershipClass1) {
		this.ownershipClass1 = ownershipClass1;
	}

	public double getOwnershipClass2() {
		return ownershipClass2;
	}

	public void setOwnershipClass2(double ownershipClass2) {
		this.ownershipClass2 = ownershipClass2;
	}

	

	public double getAgeClass1() {
		return ageClass1;
	}

	public void setAgeClass1(double ageClass1) {
		this.ageClass1 = ageClass1;
	}

	public double getAgeClass2() {
		return ageClass2;
	}

	public void setAgeClass2(double ageClass2) {
		this.ageClass2 = ageClass2;
	}

	public double getAgeClass3() {
		return ageClass3;
	}

	public void setAgeClass3(double ageClass3) {
		this.ageClass3 = ageClass3;
	}

	public FeatureDataset getHouseholdDislocation() {
		return householdDislocation;
	}

	/**
	 * Must be set before the first preProcess, which reads its features.
	 */
	public void setHouseholdDislocation(FeatureDataset householdDislocation) {
		this.householdDislocation = householdDislocation;
	}

}
