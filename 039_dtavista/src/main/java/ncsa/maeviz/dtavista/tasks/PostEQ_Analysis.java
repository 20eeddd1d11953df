/*
 * Estimates a network's TSTT after damage from each bridge's probabilities of three capacity
 * levels. The constructor picks one of three methods from the network's sampling technique. Each
 * method turns bridge states into reduced link capacities, pushes them into the network with
 * ReadInputs.updataLinkCapacity, runs RunVista and keeps the resulting TSTT. The two sampling
 * methods repeat this for every simulation and store the mean and standard deviation, while
 * FO_method runs once on expected reductions. The getters return results once the constructor has
 * finished.
 */
package ncsa.maeviz.dtavista.tasks;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Random;

public class PostEQ_Analysis {
	/**
	 * nCapLevel is the number of capacity levels per bridge, fixed at 3; every row of capacity
	 * needs at least that many columns.
	 */
	int nBr, nLink, nCapLevel;

	/**
	 * pTstt and pTstt_Std hold the result of whichever method ran; br_capacity is filled only by
	 * FO_method.
	 */
	double pTstt, pTstt_Std, br_capacity[], link_capacity[], new_link_capacity[], _tstt[];
	int bridgeDataInt[][], mcA[][], LHS_Array[][];
	double LHS_samples[][], MCS_LinkCapacity[][], LHS_LinkCapacity[][];

	/**
	 * A samplingTech of 0 runs FO_method, 1 runs MCS_method and 2 runs LHS_method; any other value
	 * runs nothing and leaves pTstt and pTstt_Std at 0. capacity[b][k] is read as the probability
	 * that bridge b is at level k.
	 */
	public PostEQ_Analysis(double[][] capacity, HighwayNetworkData vNetwork) {
		int samplingTech;
		nCapLevel = 3;

		samplingTech = vNetwork.getSampleTech();
		nBr = vNetwork.getNumBridge();
		nLink = vNetwork.getNumLink();

		bridgeDataInt = vNetwork.getBridgeDataInt();

		br_capacity = new double[nBr];
		link_capacity = new double[nLink];

		new_link_capacity = new double[nLink];

		if (samplingTech == 0) {
			FO_method(capacity, vNetwork);
		} else if (samplingTech == 1) {
			MCS_method(capacity, vNetwork);
		} else if (samplingTech == 2) {
			LHS_method(capacity, vNetwork);
		}
	}
	/**
	 * Follows the same pipeline as MCS_method, but the uniform draws come from LhsDesign, so each
	 * bridge's column covers [0,1) evenly across the nsimulation runs.
	 */
	public void LHS_method(double[][] capacity, HighwayNetworkData vNetwork) {
		LhsDesign lhsdesign = new LhsDesign();
		int nsimulation = vNetwork.getNsimulation();
		LHS_samples = lhsdesign.LhsSampling(nsimulation, nBr);
		LHS_Array = new int[nsimulation][nBr];
		for(int simu_cnt = 0; simu_cnt < nsimulation; simu_cnt++) {
			for(int b_cnt = 0; b_cnt < nBr; b_cnt++) {
				
				double prob_1 = 0;
				// Initial prob[b_cnt] cumulative matrix
				for( int rnd_cnt = 0; rnd_cnt < nCapLevel; rnd_cnt++) {
					
					// Inverse-CDF lookup: the level is the first k whose cumulative probability
					// exceeds the draw. With probabilities [0.6,0.3,0.1], a draw of 0.75 fails at
					// 0.6 and passes at 0.9, giving level 1. If the probabilities sum to no more
					// than the draw, no level matches and the cell keeps its default of 0.
					prob_1 = prob_1 + capacity[b_cnt][rnd_cnt];
					if(LHS_samples[simu_cnt][b_cnt] < prob_1) {
						LHS_Array[simu_cnt][b_cnt] = rnd_cnt;
						break;
					}		
				}
			}
		}
		LHS_LinkCapacity = new double[nsimulation][nLink];
		// iflag marks links already hit by a bridge in the current simulation, and it is cleared
		// at the start of each simulation.
		int[] iflag = new int[nLink];
		link_capacity = vNetwork.getLinkCapacity();
		_tstt = new double[nsimulation];
		for(int simu_cnt = 0; simu_cnt < nsimulation; simu_cnt++) {
			for(int lk_cnt = 0; lk_cnt < nLink; lk_cnt++) {
				// Each simulation starts from the undamaged capacities, so damage never carries
				// over from one run to the next.
				iflag[lk_cnt] = 0;
				LHS_LinkCapacity[simu_cnt][lk_cnt] = link_capacity[lk_cnt];
				new_link_capacity[lk_cnt] = link_capacity[lk_cnt];
			}
			for(int b_cnt = 0; b_cnt < nBr; b_cnt++) {
				int category = LHS_Array[simu_cnt][b_cnt];
				double reduction_fac = -1;
				// Levels 0, 1 and 2 scale capacity by 1.0, 0.5 and 0.01.
				if (category == 0) {
					reduction_fac = 1.0;      // no damage
				}else if (category == 1) {
					reduction_fac = 0.5;
				}else if(category == 2) {
					reduction_fac = 0.01;
				}else {
					System.err.println("Wrong input MCA");
				}
				for(int j = 0; j < 2; j++) {
					// Columns 2 and 3 of a bridge row hold 1-based link IDs; a stored 0 becomes -1
					// and means the bridge has no link in that column.
					int linkID = bridgeDataInt[b_cnt][j+2]-1;
					if(linkID != -1) {
						// The first bridge on a link sets its capacity and any later bridge can
						// only lower it, so the link takes its worst bridge: a link of 1000 under
						// bridges at levels 1 and 2 ends at min(500, 10) = 10.
						if(iflag[linkID] == 0) {
							LHS_LinkCapacity[simu_cnt][linkID] = link_capacity[linkID]* reduction_fac;
							new_link_capacity[linkID] = LHS_LinkCapacity[simu_cnt][linkID];
							iflag[linkID] = 1;
						}else {
							LHS_LinkCapacity[simu_cnt][linkID] = Math.min(LHS_LinkCapacity[simu_cnt][linkID], link_capacity[linkID]*reduction_fac);
							new_link_capacity[linkID] = LHS_LinkCapacity[simu_cnt][linkID];
						}
					}
				}
			}
			try {
				// The network is changed in place on every run; a failed update is only printed,
				// and RunVista still runs on whatever capacities the network holds.
				ReadInputs.updataLinkCapacity(vNetwork, new_link_capacity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			RunVista vistaRun = new RunVista(vNetwork);
			_tstt[simu_cnt] = vistaRun.getTSTT();
		}
		// The mean and population standard deviation are stored before the file is opened, so they
		// survive a failed open.
		pTstt = MeanStd.average(_tstt);
		pTstt_Std = MeanStd.std(_tstt);
		String dcFileName="system_rel.out";
		String s = System.getProperty("user.dir");
		// Results are appended, not overwritten, to system_rel.out in the working directory.
		String inputfile = s + "" + "/" + dcFileName;
		PrintWriter fp=null;
		try {
			fp = new PrintWriter(new FileWriter(inputfile, true));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		fp.println("\n\n" + ("LHS_reliability") + "\n\n");
		// sur_prob[i] is the share of simulations whose pre/post TSTT ratio is above i/10, with
		// each run adding 1/nsimulation. With four runs at ratios 0.95, 0.8, 0.55 and 0.3,
		// sur_prob[5] is 0.75 and sur_prob[10] is 0.
		double[] sur_prob  = new double[11];
		for(int simu_cnt = 0; simu_cnt < nsimulation; simu_cnt++) {
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.0) {
				sur_prob[0] = sur_prob[0] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.1) {
				sur_prob[1] = sur_prob[1] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.2) {
				sur_prob[2] = sur_prob[2] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.3) {
				sur_prob[3] = sur_prob[3] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.4) {
				sur_prob[4] = sur_prob[4] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.5) {
				sur_prob[5] = sur_prob[5] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.6) {
				sur_prob[6] = sur_prob[6] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.7) {
				sur_prob[7] = sur_prob[7] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.8) {
				sur_prob[8] = sur_prob[8] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.9) {
				sur_prob[9] = sur_prob[9] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >1.0) {
				sur_prob[10] = sur_prob[10] + (1.0/nsimulation);
			}
		}
		for(int i =0; i<11; i ++) {
			fp.println(sur_prob[i]);
		}
		fp.println("END\n Raw data");
		for(int i = 0; i < nsimulation; i++) {
			fp.println(_tstt[i]);
		}
		fp.println("END writing raw data \n ");
		fp.close();
	}
	
	/**
	 * Seeds Random with nsimulation*2, so the same run count always reproduces the same draws, and
	 * nextFloat gives float-precision draws in [0,1); the draws and the chosen levels are printed
	 * to standard output before any simulation runs.
	 */
	public void MCS_method(double[][] capacity, HighwayNetworkData vNetwork) {
		
		int nsimulation = vNetwork.getNsimulation();
		Random rand = new Random();
		rand.setSeed(nsimulation*2);
		double[][] uniform_samples = new double[nsimulation][nBr];
		mcA = new int[nsimulation][nBr];
		for(int i_simu = 0; i_simu < nsimulation; i_simu ++){
			for(int j_bridge = 0; j_bridge < nBr; j_bridge++) {
				uniform_samples[i_simu][j_bridge] = rand.nextFloat();
			}
		}
		
		for(int i_simu = 0; i_simu < nsimulation; i_simu ++){
			for(int j_bridge = 0; j_bridge < nBr; j_bridge++) {
				
				double prob_1 = 0;
				// Initial prob[b_cnt] cumulative matrix
				for( int rnd_cnt = 0; rnd_cnt < nCapLevel; rnd_cnt++) {
					
					// Uses the same cumulative lookup as LHS_method, so an unmatched draw leaves
					// level 0.
					prob_1 = prob_1 + capacity[j_bridge][rnd_cnt];
					if(uniform_samples[i_simu][j_bridge] < prob_1) {
						mcA[i_simu][j_bridge] = rnd_cnt;
						break;
					}		
				}
			}
		}
		System.out.println("Random # array");
		for (int i = 0; i < nsimulation; i++ ) {
			for (int j = 0; j < nBr; j++) {
				System.out.print(uniform_samples[i][j]+"\t");
			}
			System.out.println();
		}
		System.out.println("MCS Samples");
		for (int i = 0; i < nsimulation; i++ ) {
			for (int j = 0; j < nBr; j++) {
				System.out.print(mcA[i][j]+"\t");
			}
			System.out.println();
		}
		MCS_LinkCapacity = new double[nsimulation][nLink];
		int[] iflag = new int[nLink];
		link_capacity = vNetwork.getLinkCapacity();
		_tstt = new double[nsimulation];
		// From here on, the per-run capacity reduction, the RunVista call, the statistics and the
		// file output match LHS_method, but are written under an MCS_reliability header.
		for(int simu_cnt = 0; simu_cnt < nsimulation; simu_cnt++) {
			for(int lk_cnt = 0; lk_cnt < nLink; lk_cnt++) {
				iflag[lk_cnt] = 0;
				MCS_LinkCapacity[simu_cnt][lk_cnt] = link_capacity[lk_cnt];
				new_link_capacity[lk_cnt] = link_capacity[lk_cnt];
			}
			for(int b_cnt = 0; b_cnt < nBr; b_cnt++) {
				int category = mcA[simu_cnt][b_cnt];
				double reduction_fac = -1;
				if (category == 0) {
					reduction_fac = 1.0;      // no damage
				}else if (category == 1) {
					reduction_fac = 0.5;
				}else if(category == 2) {
					reduction_fac = 0.01;
				}else {
					System.err.println("Wrong input MCA");
				}
				for(int j = 0; j < 2; j++) {
					int linkID = bridgeDataInt[b_cnt][j+2]-1;
					if(linkID != -1) {
						if(iflag[linkID] == 0) {
							MCS_LinkCapacity[simu_cnt][linkID] = link_capacity[linkID]* reduction_fac;
							new_link_capacity[linkID] = MCS_LinkCapacity[simu_cnt][linkID];
							iflag[linkID] = 1;
						}else {
							MCS_LinkCapacity[simu_cnt][linkID] = Math.min(MCS_LinkCapacity[simu_cnt][linkID], link_capacity[linkID]*reduction_fac);
							new_link_capacity[linkID] = MCS_LinkCapacity[simu_cnt][linkID];
						}
					}
				}
			}
			try {
				ReadInputs.updataLinkCapacity(vNetwork, new_link_capacity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			RunVista vistaRun = new RunVista(vNetwork);
			_tstt[simu_cnt] = vistaRun.getTSTT();
		}
		pTstt = MeanStd.average(_tstt);
		pTstt_Std = MeanStd.std(_tstt);
		String dcFileName="system_rel.out";
		String s = System.getProperty("user.dir");
		String inputfile = s + "" + "/" + dcFileName;
		PrintWriter fp=null;
		try {
			fp = new PrintWriter(new FileWriter(inputfile, true));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		fp.println("\n\n" + ("MCS_reliability") + "\n\n");
		double[] sur_prob  = new double[11];
		for(int simu_cnt = 0; simu_cnt < nsimulation; simu_cnt++) {
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.0) {
				sur_prob[0] = sur_prob[0] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.1) {
				sur_prob[1] = sur_prob[1] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.2) {
				sur_prob[2] = sur_prob[2] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.3) {
				sur_prob[3] = sur_prob[3] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.4) {
				sur_prob[4] = sur_prob[4] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.5) {
				sur_prob[5] = sur_prob[5] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.6) {
				sur_prob[6] = sur_prob[6] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.7) {
				sur_prob[7] = sur_prob[7] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.8) {
				sur_prob[8] = sur_prob[8] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >0.9) {
				sur_prob[9] = sur_prob[9] + (1.0/nsimulation);
			}
			if(vNetwork.getPreEQtstt()/_tstt[simu_cnt] >1.0) {
				sur_prob[10] = sur_prob[10] + (1.0/nsimulation);
			}
		}
		for(int i =0; i<11; i ++) {
			fp.println(sur_prob[i]);
		}
		fp.println("END\n Raw data");
		for(int i = 0; i < nsimulation; i++) {
			fp.println(_tstt[i]);
		}
		fp.println("END writing raw data \n ");
		fp.close();
	}

	/**
	 * Runs a single simulation on expected capacities instead of sampling, so the standard
	 * deviation is set to 0.
	 */
	public void FO_method(double[][] capacity, HighwayNetworkData vNetwork) {
		int iflag[] = new int[nLink];
		link_capacity = vNetwork.getLinkCapacity();		
		for (int i = 0; i < nBr; i++) {
			double pDamageReduct = 0;
			// Expected reduction factor over the three levels: probabilities [0.6,0.3,0.1] give
			// 0.6 + 0.15 + 0.001 = 0.751.
			pDamageReduct = capacity[i][0]*1.0 + capacity[i][1]*0.5 + capacity[i][2]*0.01;
			br_capacity[i] = pDamageReduct;
		}

		for (int k = 0; k < nLink; k++) {
			iflag[k] = 0;
			new_link_capacity[k] = link_capacity[k];
		}
		System.out.println(" link capacity ratio");
		for (int i = 0; i < nBr; i++) {
			System.out.println("br id = "+i+" \t reductionn ="+br_capacity[i]);
		}
		for (int i = 0; i < nBr; i++) {
			for (int j = 0; j < 2; j++) {
				int kk = bridgeDataInt[i][j + 2]-1;
				System.out.println(" i = "+i+"\t j = "+j+"\t kk= "+kk);
				if (kk != -1) {
					// Uses the same rule as the sampling methods, where the first bridge sets the
					// capacity and later bridges only lower it, here with each bridge's expected
					// factor.
					if (iflag[kk] == 0) { // no reduction
						System.out.println("Iflag = "+iflag[kk]);
						new_link_capacity[kk] = link_capacity[kk] * br_capacity[i];
						iflag[kk] = 1;
					} else {
						new_link_capacity[kk] = Math.min(
								new_link_capacity[kk],
								link_capacity[kk] * br_capacity[i]);
						System.out.println("Iflag2 = "+iflag[kk]);
					}
					System.out.println("Done??");
				}
			}
		}
		System.out.println(" Old capacity : New capacity");
		try {
			ReadInputs.updataLinkCapacity(vNetwork,
					new_link_capacity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(" Run VISTA");
		RunVista vistaRun1 = new RunVista(vNetwork);
		pTstt = vistaRun1.getTSTT();
		pTstt_Std = 0;	
	}

	public double getPtstt() {
		return pTstt;
	}

	public double getPtstt_Std() {
		return pTstt_Std;
	}

	/**
	 * Returns the field itself, so callers share the array and can change it; after a sampling run
	 * it holds the capacities of the last simulation.
	 */
	public double[] getLinkCapacity() {
		return new_link_capacity;
	}
}
