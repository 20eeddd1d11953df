package ncsa.gis.types;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.descriptors.AnalysisDescriptor;
import ncsa.gis.jobs.AnalysisJob;
import ncsa.gis.jobs.AnalysisRecipeJob;
import ncsa.gis.managers.TaskManager;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

/**
 * A relatively simple manager that assists in executing
 * {@link Analysis} and {@link Recipe} instances.
 * 
 */
public class AnalysisManager {

	/**
	 * Our own little stash of the single instance.
	 */
	private static AnalysisManager instance;

	
	/*******************************************************************************************************
	 * S I N G L E T O N - I N S T A N C E    A C C E S S O R S
	 *******************************************************************************************************/
	
	/**
	 * Gets the shared {@link AnalysisManager} instance.
	 * 
	 * @return {@link AnalysisManager} the shared instance
	 */
	public static AnalysisManager getInstance() {
		
		// Check - create if need be
		if (instance == null) {
			// Created on the first call and reused after that.
			instance = new AnalysisManager();
		}
		
		// Done
		return( instance );
	}
	
	/*******************************************************************************************************
	 * I N S T A N C E    M E T H O D S
	 *******************************************************************************************************/
	
	/**
	 * Finds all the {@link Analysis} descriptors that produce data sets of
	 * the types listed in the <code>outputTypes</code> array parameter.
	 * 
	 * @param outputTypes {@link String}[] array of types we're looking for
	 * @return {@link Map} of analysis descriptors to the matched output type
	 */
	@SuppressWarnings("unchecked")
	public Map<AnalysisDescriptor, String> findAnalysesByProducedType( String[] outputTypes ) {
		
		// Get all the descriptors first; we'll have to iterate the
		// arrays a lot 
		BaseDescriptor[] descriptors = BaseDescriptorHelper.getDescriptorsForId(Analysis.EXT_PT, AnalysisDescriptor.class);
		
		// Set up result
		Map<AnalysisDescriptor, String> result = new HashMap<AnalysisDescriptor, String>();

		
		// Now find the matches
		for (String outputType : outputTypes) {
			// Every descriptor is scanned once per requested type. If a descriptor matches several
			// requested types, it keeps the last one in outputTypes order, because put overwrites.
			for (BaseDescriptor descriptor : descriptors) {
				// Every descriptor returned for the extension point must be an AnalysisDescriptor,
				// or this cast throws ClassCastException.
				AnalysisDescriptor analysesDescriptor = (AnalysisDescriptor) descriptor;
				
				String[] analysisProducedTypes = analysesDescriptor.getProducedTypeArray();
				
				// Descriptors that declare no produced types are skipped.
				if (analysisProducedTypes != null) {
					for (String analysisProducedType : analysisProducedTypes) {
						
						// Matching is exact and case-sensitive. A null entry in the produced-type
						// array throws NullPointerException.
						if (analysisProducedType.equals(outputType)) {
							result.put(analysesDescriptor, outputType);
							// Further matches within the same descriptor would only repeat the
							// same put.
							break;
						}
					}
				}
			}
		}

		
		// all done
		return( result );
	}
	
	/**
	 * Runs a single {@link Analysis}.
	 * @param s the active {@link Scenario}
	 * @param a the {@link Analysis} to run
	 */
	public void executeAnalysis(Scenario s, Analysis a) {
		
		// Fire and forget
		AnalysisJob aj = new AnalysisJob("Analysis", s, a);
		
		// Let the task manager fend for itself
		TaskManager.getInstance().scheduleJob(aj);
	}
	
	
	/**
	 * Runs a {@link Recipe}
	 * @param s the active {@link Scenario}
	 * @param r the {@link Recipe} instance to run
	 * @return {@link AnalysisRecipeJob} the job for the {@link Recipe} run
	 */
	public AnalysisRecipeJob executeAnalysis(Scenario s, Recipe r) {

		// Create job for the recipe
		AnalysisRecipeJob arj = new AnalysisRecipeJob("Analysis", s, r);
		
		// Schedule it
		TaskManager.getInstance().scheduleJob(arj);
		
		// Then also return it in case the caller wants to check on
		// things
		return( arj );
	}
	
	/**
	 * Runs a recipe but waits for it to complete before returning
	 * @param s {@link Scenario} to run the recipe under
	 * @param r {@link Recipe} to run
	 * @return {@link AnalysisRecipeJob} the executed recipe job
	 */
	public AnalysisRecipeJob executeAnalysisAndWait(Scenario s, Recipe r) {
		
		// First run the recipe job
		AnalysisRecipeJob arj = executeAnalysis(s, r);
		
		// Now wait for the job to finish
        try {
            // Blocks the calling thread until the job finishes. If the thread is interrupted, the
            // trace is printed and the job is returned, possibly still running.
            arj.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        
        // Done: return it to caller
        return(arj);
	}
}
