/*
 * Builds Latin hypercube samples on [0,1) and scores them. getSample ranks a matrix of uniform
 * draws column by column with ranky, then jitters each rank inside its own stratum. score finds
 * the smallest squared distance between any two rows, reaching every row pair through index arrays
 * built with cumsum1 and cumsum.
 */
package ncsa.maeviz.dtavista.tasks;

import java.util.Random;

class Lhs {
	
	
	public double[][] getSample(int nsample1, int nbr1){
		double[][] d = new double[nsample1][nbr1];
		double[][] R = new double[nsample1][nbr1];
		Random r1 = new Random();
		for (int i = 0; i < nsample1; i++) {
			for (int j = 0; j < nbr1; j++) {
				d[i][j] = r1.nextDouble();
			}
		}
		R = ranky(d);
		for (int i = 0; i < nsample1; i++) {
			for (int j = 0; j < nbr1; j++) {
				// A rank r and a draw u in [0,1) give (r-u)/n in ((r-1)/n, r/n], so each column
				// puts exactly one value in each of the n strata; with n=4, rank 3 and u=0.25 the
				// value is 2.75/4 = 0.6875.
				R[i][j] = (R[i][j] - r1.nextDouble()) / (nsample1);
			}
		}
		return R;
	}
	
	/**
	 * Exclusive prefix sums with a leading 0, one element longer than the input: [3,2] gives
	 * [0,3,5].
	 */
	public int[] cumsum1(int[] xx) {
		int[] cumsum = new int[xx.length + 1];

		for (int i = 0; i < xx.length + 1; i++) {
			if (i == 0) {
				cumsum[i] = 0;
			} else {
				cumsum[i] = cumsum[i - 1] + xx[i - 1];
			}
		}
		return cumsum;
	}
	
	/**
	 * Inclusive prefix sums of the same length as the input: [3,2] gives [3,5], and an empty array
	 * gives an empty array.
	 */
	public int[] cumsum(int[] xx) {
		int[] cumsum = new int[xx.length];
		for (int i = 0; i < xx.length; i++) {
			if (i == 0) {
				cumsum[i] = xx[0];
			} else {
				cumsum[i] = cumsum[i - 1] + xx[i];
			}
		}
		return cumsum;
	}
	
	/**
	 * Needs at least two rows, because m-2 sizes an array; the result is the smallest squared
	 * distance between rows, not its square root.
	 */
	public double score(double[][] R) {
		double min_d = 0;
		int m = R.length;
		int nbr = R[0].length;
		int[] cu1 = new int[m - 2];
		for (int i = 0; i < cu1.length; i++) {
			cu1[i] = m - 1 - i;
		}
		// The index arrays list every unordered row pair once: for m=4, iss_cumsum is
		// [1,1,1,2,2,3] and cu2_cumsum is [2,3,4,3,4,4], so after subtracting 1 the pairs are
		// (0,1),(0,2),(0,3),(1,2),(1,3),(2,3).
		int[] iss = new int[m * (m - 1) / 2];
		int[] cu2 = new int[m * (m - 1) / 2];
		for (int i = 0; i < iss.length; i++) {
			iss[i] = 0;
		}
		int[] cu_seq = cumsum1(cu1);
		for (int i = 0; i < cu_seq.length; i++) {
			iss[cu_seq[i]] = 1;
		}
		int[] iss_cumsum = cumsum(iss);
		for (int i = 0; i < cu2.length; i++) {
			cu2[i] = 1;
		}
		int[] cu_cp1 = cumsum(cu1);
		for (int i = 0; i < cu_cp1.length; i++) {
			cu2[cu_cp1[i]] = 2 - cu1[i];
		}
		cu2[0] = 2;
		int[] cu2_cumsum = cumsum(cu2);
		// Lower Triangle Matrix
		double[] delta = new double[iss_cumsum.length];
		for (int i = 0; i < iss_cumsum.length; i++) {
			for (int j = 0; j < nbr; j++) {
				delta[i] += (R[iss_cumsum[i] - 1][j] - R[cu2_cumsum[i] - 1][j])
						* (R[iss_cumsum[i] - 1][j] - R[cu2_cumsum[i] - 1][j]);
			}
		}
		// The minimum starts at 100000, so the result is never above that value.
		double mindst = 100000;
		for (int i = 0; i < delta.length; i++) {
			if (mindst > delta[i]) {
				mindst = delta[i];
			}
		}
		min_d = mindst;
		return min_d;
	}
	/**
	 * Ranks each column from 1 to n, smallest value first, by comparing every row pair once; on
	 * equal values the later row gets the higher rank, so each column is always a permutation of
	 * 1..n. For example, the column [0.7,0.2,0.5] gives [3,1,2].
	 */
	public double[][] ranky(double [][] d){
	        
	        int c = d[0].length;
	        int n = d.length;
	        double[][] Ran = new double[n][c];
	        
	        for (int i =0; i<n; i++) {
	        	for (int j=0; j<c; j++) {
	        		Ran[i][j] = 1;
	        	}
	        }
	        for (int i = 0; i < n; i++) {
	            for (int j = 0; j < c ; j++){
	                for (int k = i+1; k < n; k++){
	                        if (d[i][j] > d[k][j]){
	                            Ran[i][j] = Ran[i][j]+1;
	                        }else {
	                        	Ran[k][j] = Ran[k][j]+1;
	                        }
	                    }
	                }
	            }
	        return Ran;
    }
	}
