package ncsa.maeviz.util;

import java.io.IOException;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.fragilitycurves.PeriodBuildingFragilityCurve;
import ncsa.maeviz.fragilitycurves.PeriodStandardFragilityCurve;
import ncsa.maeviz.fragilitycurves.StandardCurveFragility;
import ncsa.maeviz.types.FragilitySet;

import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

public class DamageUtil {

	/**
	 * Returns one exceedance probability per curve, in curve order, evaluated at the same demand
	 * value.
	 */
	public static double[] computeLimitStateProbabilities(FragilitySet fragSet, double SA)
	{
		List fragilities = fragSet.getFragilities();
		
		int numFrag = fragilities.size();
		double[] probabilities = new double[numFrag];
		
		for(int i = 0;i < fragilities.size();i++)
		{
			FragilityCurve fc = (FragilityCurve)fragilities.get(i);
			probabilities[i] = fc.getValueAtPoint(SA);
		}

		return probabilities;
	}
	
	/**
	 * The curve objects themselves are changed and then restored, so the same FragilitySet must
	 * not be evaluated concurrently. Example: beta 0.6 with stdDev 0.8 is evaluated with beta 1.0.
	 */
	public static double[] computeLimitStateProbabilities(FragilitySet fragSet, double SA, double stdDev)
	{
	    // Simple no-op
	    if(stdDev == 0)
	        return computeLimitStateProbabilities(fragSet, SA);
	    
		List fragilities = fragSet.getFragilities();
		
		int numFrag = fragilities.size();
		double[] probabilities = new double[numFrag];

		double beta = 0.0;
		
		for(int i = 0;i < fragilities.size();i++)
		{
			FragilityCurve fc = (FragilityCurve)fragilities.get(i);
		
			// For curves that carry a beta value, the beta is temporarily
			// combined with stdDev (square root of the sum of squares)
			// while the probability is evaluated, then restored.
			if(fc instanceof StandardCurveFragility)
			{
				StandardCurveFragility scf = (StandardCurveFragility)fc;
				beta = scf.getBeta();
				scf.setBeta(Math.sqrt(Math.pow(scf.getBeta(), 2) + Math.pow(stdDev, 2)));
		
				probabilities[i] = fc.getValueAtPoint(SA);
				
				// reset the beta value
				scf.setBeta(beta);
			} else if(fc instanceof PeriodStandardFragilityCurve){
				PeriodStandardFragilityCurve scf = (PeriodStandardFragilityCurve)fc;
				beta = scf.getBeta();
				scf.setBeta(Math.sqrt(Math.pow(scf.getBeta(), 2) + Math.pow(stdDev, 2)));
		
				probabilities[i] = fc.getValueAtPoint(SA);
				
				// reset the beta value
				scf.setBeta(beta);				
			} else if(fc instanceof PeriodBuildingFragilityCurve){
				PeriodBuildingFragilityCurve scf = (PeriodBuildingFragilityCurve)fc;
				beta = scf.getBeta();
				scf.setBeta(Math.sqrt(Math.pow(scf.getBeta(), 2) + Math.pow(stdDev, 2)));
		
				probabilities[i] = fc.getValueAtPoint(SA);
				
				// reset the beta value
				scf.setBeta(beta);					
			} else {
				// Curves without a beta are evaluated unchanged, so stdDev has no effect on them.
				probabilities[i] = fc.getValueAtPoint(SA);
			}
		}

		return probabilities;		
	}

	// given the probabilities of limit states, compute the probabilities of the damage states
	
	public static double[] computeDamageIntervals(double[] probabilities)
	{
		int numStates = probabilities.length + 1;

		double[] damageIntervals = new double[numStates];
		
		for(int i = 0;i != numStates;i++)
		{
			if(i == 0)
			{
				// probability subtracted from the top-most probability value
				damageIntervals[i] = 1.0 - probabilities[i];
			}
			else if(i == (numStates - 1))
			{
				damageIntervals[i] = probabilities[i - 1];
			}
			else
			{
				damageIntervals[i] = probabilities[i - 1] - probabilities[i];
			}
		}
		
		return damageIntervals;
	}
	
	/**
	 * Weighted sum of damage ratios. Example: intervals {0.2, 0.3, 0.3, 0.2} and ratios {0, 0.1,
	 * 0.4, 0.8} give 0.31. Only four ratios are read, so at most four intervals are allowed.
	 */
	public static double computeBuildingMeanDamage(DefaultTableModel dtm, double[] damageIntervals)
	{
		double meanDamage = 0.0;
		double[] meanDamageRatio = getMeanDamageRatios(dtm);
		
		for(int i = 0;i < damageIntervals.length;i++)
		{
			meanDamage = meanDamage + (meanDamageRatio[i] * (damageIntervals[i]));
		}
		
		return meanDamage;
	}
	
	/**
	 * Standard deviation of the mixture: sqrt(sum P_i (sd_i^2 + m_i^2) - mean^2). The mean
	 * argument must come from computeBuildingMeanDamage with the same intervals.
	 */
	public static double computeBuildingStdDevMeanDamage(DefaultTableModel dtm, double[] damageIntervals, double mean)
	{
		double deviation = 0.0;
		double[] meanDamageRatio = getMeanDamageRatios(dtm);
		double[] stdDevDamageRatio = getStdDeviationDamageRatios(dtm);
		
		for(int i = 0;i < damageIntervals.length;i++)
		{
			deviation = deviation + (damageIntervals[i] * ((Math.pow(stdDevDamageRatio[i],2)) + (Math.pow(meanDamageRatio[i],2))));
		}
		
		deviation = Math.sqrt(deviation - (Math.pow(mean, 2)));

		return deviation;
	}
	
	/**
	 * Reads column 1 of rows 0 to 3, and each cell must be a String holding a number.
	 */
	public static double[] getMeanDamageRatios(DefaultTableModel dtm)
	{
		double[] meanDamageRatios = new double[4];		
		
		meanDamageRatios[0] = Double.parseDouble((String)dtm.getValueAt(0,1));
		meanDamageRatios[1] = Double.parseDouble((String)dtm.getValueAt(1,1));
		meanDamageRatios[2] = Double.parseDouble((String)dtm.getValueAt(2,1));
		meanDamageRatios[3] = Double.parseDouble((String)dtm.getValueAt(3,1));
		
		return meanDamageRatios;
	}
	
	/**
	 * Reads column 2 of rows 0 to 3, and each cell must be a String holding a number.
	 */
	public static double[] getStdDeviationDamageRatios(DefaultTableModel dtm)
	{
		double[] stdDevRatios = new double[4];		
		
		stdDevRatios[0] = Double.parseDouble((String)dtm.getValueAt(0,2));
		stdDevRatios[1] = Double.parseDouble((String)dtm.getValueAt(1,2));
		stdDevRatios[2] = Double.parseDouble((String)dtm.getValueAt(2,2));
		stdDevRatios[3] = Double.parseDouble((String)dtm.getValueAt(3,2));
                
		return stdDevRatios;

	}
	
	// The following method adjusts the results given by the fragility curves
	// by 'multiplying on' the effects of the Liquefaction damage fragility curves:
	//		P(DS | IM) + P(DS | L) - P(DS | IM) x P(DS | L)
	//		where P(DS | IM) is the probability determined from a fragility curve
	//		and P(DS | L) is the probability determined from a liquefaction-induced
	//		fragility curve.
	
	public static double[] adjustDamageForLiquefaction(double[] currentProbabilities, double[] currentLQProbabilities)
	{
		double[] adjustedProbabilities = new double[currentProbabilities.length];
		double currentLQProb = 0.0;
		
		// Limit states beyond the liquefaction array reuse its second-to-last value. Example: four
		// limit states and three liquefaction values pair as 0, 1, 1 and then 2 for the last
		// entry.
		for(int i = 0;i < (currentProbabilities.length - 1);i++)
		{
			if(i >= (currentLQProbabilities.length - 1))
			{
				currentLQProb = currentLQProbabilities[(currentLQProbabilities.length - 2)];
			}
			else
			{
				currentLQProb = currentLQProbabilities[i];
			}
			
			// a + b - ab equals 1 - (1 - a)(1 - b). Example: 0.5 and 0.2 give 0.6.
			adjustedProbabilities[i] = currentProbabilities[i] + currentLQProb - (currentProbabilities[i]*currentLQProb);
		}
		
		// and finally, the last entry is always combined with the last liquefaction probability.
		
		adjustedProbabilities[currentProbabilities.length - 1] = currentProbabilities[currentProbabilities.length - 1] +
			currentLQProbabilities[currentLQProbabilities.length - 1] - (currentProbabilities[currentProbabilities.length - 1]
			*currentLQProbabilities[currentLQProbabilities.length - 1]);
		
		return adjustedProbabilities;
	}
	
	// This method returns the liquefaction damage probabilities (P_GF_PL1..3)
	// of the feature with the given guid, or zeros if it is not found.
	
		
	public static double[] getLiquefactionDamage(String guid, FeatureDataset fds)
	{
		FeatureCollection fc = null;
		
		try
		{
			fc = fds.getFeatures();
		} catch (IOException ie)
		{
			throw new RuntimeException(ie);
		}
		
		FeatureIterator fi = fc.features();
		
		Feature f = null;
		boolean featFound = false;
			      
		try 
		{
			while(fi.hasNext() && !featFound) 
			{
				Feature candidate = fi.next();
		         
				// guid must be non-null; the scan stops at the first feature whose guid matches.
				if(guid.equals((String)candidate.getAttribute(candidate.getFeatureType().find("guid")))) 
				{
					featFound = true;
					f = candidate;
				}
			}
		} 
		finally 
		{
			// Closes the iterator even if the scan throws.
			fc.close(fi);
		}
		      
		int liquefactionDamageIndex_1 = 0;
		int liquefactionDamageIndex_2 = 0;
		int liquefactionDamageIndex_3 = 0;
		
		double[] liquefactionDamage = new double[3];
	
		if(f != null)
		{
			liquefactionDamageIndex_1 = f.getFeatureType().find("P_GF_PL1");
			liquefactionDamageIndex_2 = f.getFeatureType().find("P_GF_PL2");
			liquefactionDamageIndex_3 = f.getFeatureType().find("P_GF_PL3");
		
			// All three attributes must exist; otherwise the zero-filled array is returned.
			if(liquefactionDamageIndex_1 != -1 && liquefactionDamageIndex_2 != -1 && liquefactionDamageIndex_3 != -1)
			{
				// Each attribute value must be a Double, or the cast throws.
				liquefactionDamage[0] = ((Double) f.getAttribute(liquefactionDamageIndex_1)).doubleValue();
				liquefactionDamage[1] = ((Double) f.getAttribute(liquefactionDamageIndex_2)).doubleValue();
				liquefactionDamage[2] = ((Double) f.getAttribute(liquefactionDamageIndex_3)).doubleValue();
				
				return liquefactionDamage;
			}
		}
			
		return liquefactionDamage;
	}
}
