/*
 * Collapses each bridge's exact damage-state probabilities into three capacity shares. States 0
 * through runType form the first share, state runType+1 forms the second, and whatever remains
 * forms the third. Any runType other than 0, 1 or 2 leaves the bridge's row at zeros.
 */
package ncsa.maeviz.dtavista.tasks;

public class ComputeFunctionality {
	double[][] capacity_vector;
	public ComputeFunctionality(double[][] dmStateProb,int runType){
		int nBridge=dmStateProb.length;
		capacity_vector = new double[nBridge][3];
		for (int i = 0; i<nBridge; i++){
			if (runType==0){
				
				capacity_vector[i][0]=dmStateProb[i][0];
				capacity_vector[i][1]=dmStateProb[i][1];
				// For example, runType 0 with .4, .3, .2, .08, .02 gives .4, .3, .3.
				capacity_vector[i][2]=1-capacity_vector[i][0]-capacity_vector[i][1];
			}
			else if(runType==1){
				
				capacity_vector[i][0]=dmStateProb[i][0]+dmStateProb[i][1];
				capacity_vector[i][1]=dmStateProb[i][2];
				capacity_vector[i][2]=1-capacity_vector[i][0]-capacity_vector[i][1];
			}
			else if(runType==2){
				
				capacity_vector[i][0]=dmStateProb[i][0]+dmStateProb[i][1]+dmStateProb[i][2];
				capacity_vector[i][1]=dmStateProb[i][3];
				capacity_vector[i][2]=1-capacity_vector[i][0]-capacity_vector[i][1]; 
			}

		}
	}
	
	public double[][] getFunctionality(){
		return capacity_vector;
	}
}
