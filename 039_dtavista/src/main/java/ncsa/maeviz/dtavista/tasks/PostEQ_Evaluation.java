/*
 * Runs the evaluation in its constructor: it computes as-built fragility and stores its three
 * results on the network, then derives per-bridge capacity-level probabilities with
 * ComputeFunctionality from the stored p_dm and the network's analysis day. It prints the capacity
 * and fragility tables, hands capacity to PostEQ_Analysis and writes that analysis's TSTT mean and
 * standard deviation back to the network.
 */
package ncsa.maeviz.dtavista.tasks;

public class PostEQ_Evaluation {
	
	public PostEQ_Evaluation(HighwayNetworkData vNetwork) {
		
		int nBr = vNetwork.getNumBridge();
		//Determine fragility as built
		ComputeFragility cfrag= new ComputeFragility(vNetwork);
		vNetwork.setProbDmAsBuilt(cfrag.p);
		vNetwork.setProbDmBeingAsBuilt(cfrag.p_dm);
		vNetwork.setProbDmCuAsBuilt(cfrag.p_cu);
		// compute functionality 
		ComputeFunctionality functionality = new ComputeFunctionality(vNetwork.getProbDmBeingAsBuilt(), vNetwork.getAnalysisDay());
		double[][] capacity = functionality.capacity_vector;

		double[][] probdmAsBuilt = vNetwork.getProbDmAsBuilt();
		System.out.println("Capacity");
		// The print loops assume 3 capacity columns and 5 as-built fragility columns for each of
		// the nBr bridges.
		for(int i =0; i < nBr; i++) {
			for(int j = 0; j < 3; j++) {
				System.out.print(capacity[i][j]+"\t");
			}
			System.out.println();
		}
		System.out.println("Fragility_as_built");
		for(int i =0; i < nBr; i++) {
			for(int j = 0; j < 5; j++) {
				System.out.print(probdmAsBuilt[i][j]+"\t");
			}
			System.out.println();
		}
		double[][] zeroDamageCapacity = vNetwork.getProbDmBeingAsBuilt();
			// Compute pt_std after EQ
		PostEQ_Analysis eqAnalysis = new PostEQ_Analysis( capacity,vNetwork);
		vNetwork.setPostEQtstt(eqAnalysis.getPtstt());
		vNetwork.setPostEQtstt_std(eqAnalysis.getPtstt_Std());
		double[] newLinkCapacity = eqAnalysis.getLinkCapacity();
		double[] eqOriginalLinkCapacity = vNetwork.getLinkCapacity(); ///old link capacity
	}
}
