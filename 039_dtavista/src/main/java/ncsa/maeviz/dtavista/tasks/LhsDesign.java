/*
 * Draws five Latin hypercube designs and keeps the one whose closest pair of rows is farthest
 * apart, that is, the one with the largest score; on a tie the earlier design is kept.
 */
package ncsa.maeviz.dtavista.tasks;

public class LhsDesign {
	public double[][] LhsSampling(int nsamples,int nSGraph) {
		int seedLHS = 5;
		double[][] d = new double[nsamples][nSGraph];
		double[][] R = new double[nsamples][nSGraph];
		double[][] R_BestLHS = new double[nsamples][nSGraph];
		double maxmindist;
		Lhs mylhs = new Lhs();
		R_BestLHS = mylhs.getSample(nsamples, nSGraph);
		maxmindist = mylhs.score(R_BestLHS);
		for (int i = 1; i < seedLHS; i++) {
			mylhs = new Lhs();
			R = mylhs.getSample(nsamples, nSGraph);
			double mindist = mylhs.score(R);
			if (mindist > maxmindist) {
				R_BestLHS = R;
				maxmindist = mindist;
			}
		}
		return R_BestLHS;
	}
}
