/*
 * Converts each feature's death, injury and function-loss figures into monetary terms using three
 * conversion factors set beforehand, and copies the existing monetary loss through unscaled. The
 * four values for each feature go into resultMap under new field names.
 */
package ncsa.maeviz.decisionsupport.tasks;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.util.FeatureUtils;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

public class EquivalentCostAnalysisTask extends SimpleFeatureTask
{ 
	 /**
	  * The factors stay 0.0 unless their setters run, which makes the matching outputs zero.
	  */
	 private double death_conversion;
	 private double function_loss_conversion;
	 private double injury_conversion;

	 
	 protected void preProcess() throws ScriptExecutionException
	 {
		 
	 }


	 protected void handleFeature(IProgressMonitor monitor) 
	 			throws ScriptExecutionException 
	 {	 
		 double deathMonetary;
		 double injuryMonetary;
		 double functionLossMonetary;
		 double monetLoss; 
		 
		 // For example, a factor of 2.0 and a death field of "3" give death_m 6.0; a field that
		 // does not parse as a number throws NumberFormatException.
		 deathMonetary = death_conversion * 
		 	Double.parseDouble(FeatureUtils.getFieldValue(feature, "death"));
		 
		 injuryMonetary = injury_conversion * 
		 	Double.parseDouble(FeatureUtils.getFieldValue(feature, "injury"));
		 
		 functionLossMonetary = function_loss_conversion * 
		 	Double.parseDouble(FeatureUtils.getFieldValue(feature, "funct_loss"));
		 
		 monetLoss = Double.parseDouble(FeatureUtils.getFieldValue(feature, "monet_loss"));
		 
		 resultMap.put("death_m", deathMonetary);
		 resultMap.put("injury_m", injuryMonetary);
		 resultMap.put("functlos_m", functionLossMonetary);
		 resultMap.put("monetlos_m", monetLoss);
	 }


	public void setDeathMonetaryConversion(double c)
	{
		death_conversion = c;
	}


	public void setInjuryMonetaryConversion(double i)
	{
		injury_conversion = i;
	}


	public void setFunctionLossMonetaryConversion(double f)
	{
		function_loss_conversion = f;
	}


}
