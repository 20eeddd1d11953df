/*
 * Builds one fragility curve set per bridge, then turns each bridge's intensity (column 0 of its
 * double data) into damage-state probabilities: p holds the chance of reaching each state, p_dm
 * the chance of being in exactly that state, and p_cu the running sum of p_dm.
 */
package ncsa.maeviz.dtavista.tasks;

public class ComputeFragility{
	
	int numBr;
	int numDmstate=5;
	double[][] p;
	double[][] p_dm;
	double[][] p_cu;
	
	double[][] bridgeDataDou;
	int[][]    bridgeDataInt;
	double[][][][] fraArray;
	double[][][] fraArray_bridge;
	
	
	public ComputeFragility(HighwayNetworkData hwData){
		this.bridgeDataDou=hwData.getBridgeDataDou();
		this.bridgeDataInt=hwData.getBridgeDataInt();
		this.numBr=bridgeDataDou.length;
		
		this.fraArray=hwData.getFragilityParameter();
		
		// Must run first, because computeProb reads the fraArray_bridge that this call fills.
		constructFragilityAsBuilt();
		computeProb(fraArray_bridge);
	}
	
	public void  computeProb(double[][][] fraPara){
		p = new double[numBr][numDmstate];
		p_dm = new double[numBr][numDmstate];
		p_cu = new double[numBr][numDmstate];
		
		for (int i=0; i<numBr; i++){
			p[i][0]=1.0;
			double temp=bridgeDataDou[i][0];
			for (int k=1; k<numDmstate;k++){
				// Lognormal form: state k is reached with normalCdf of ln(intensity / median)
				// divided by the dispersion, both taken from curve k-1.
				p[i][k]=ProbMath.normalCdf((Math.log(temp) - Math.log(fraPara[i][k-1][0]))/fraPara[i][k-1][1]);
			}
		}
		
		for (int i=0; i<numBr;i++){
			for (int k=0; k<numDmstate; k++){
				if(k==0){
					p_dm[i][k]=1.0-p[i][k+1];
				}
				else if(k==numDmstate-1){
					p_dm[i][k]=p[i][k];
				}
				else{
					// Gives the exact-state share. For example, p = 1, .6, .3, .1, .02 gives .4,
					// .3, .2, .08, .02, and p_cu then sums these to .4, .7, .9, .98, 1.
					p_dm[i][k]=p[i][k]-p[i][k+1];
				}
			}
		}
		
		for (int i=0; i<numBr;i++){
			for (int k=0; k<numDmstate; k++){
				if(k==0){
					p_cu[i][k]=p_dm[i][k];
				}
				else{
					p_cu[i][k]=p_cu[i][k-1]+p_dm[i][k];
				}
			}
		}
	}
	
	
	public void constructFragilityAsBuilt(){
		System.out.println("nBridge = " + numBr);
		fraArray_bridge = new double[numBr][numDmstate-1][2];
		for (int i = 0;i <numBr; i++){
			// Column 1 of the integer bridge data selects the curve set, and only its first
			// variant [0] is copied.
			int index=bridgeDataInt[i][1];
			for (int j =0; j<numDmstate-1; j++){
				for (int k=0; k<2;k++){
					fraArray_bridge[i][j][k]=fraArray[index][0][j][k];
				}
			}
		}  
	}
}
