package ncsa.maeviz.dtavista.tasks;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Reads the fragility parameters of the bridge types into the network data, from
 * files/Fragility.txt under the working directory, as readGM reads the ground motions. The first
 * line gives the number of bridge types and of fragility sets; then each type's sets follow, each
 * set as four lines of median and dispersion, for the damage states slight to complete.
 * ComputeFragility reads set 0 of the type each bridge names.
 */
public class ReadComponentRiskData {

	public ReadComponentRiskData(HighwayNetworkData hwData) {
		String fragilityFile = System.getProperty("user.dir") + "/files/Fragility.txt";
		try (BufferedReader in = new BufferedReader(new FileReader(fragilityFile))) {
			StringTokenizer st = new StringTokenizer(in.readLine(), " \t[];");
			int nTypes = Integer.parseInt(st.nextToken());
			int nSets = Integer.parseInt(st.nextToken());
			double[][][][] fragility = new double[nTypes][nSets][4][2];
			for (int type = 0; type < nTypes; type++) {
				for (int set = 0; set < nSets; set++) {
					for (int state = 0; state < 4; state++) {
						st = new StringTokenizer(in.readLine(), " \t[];");
						fragility[type][set][state][0] = Double.parseDouble(st.nextToken());	// median
						fragility[type][set][state][1] = Double.parseDouble(st.nextToken());	// dispersion
					}
				}
			}
			in.close();
			hwData.setFragilityParameter(fragility);
			System.out.println("Read fragility of " + nTypes + " bridge types");
		} catch (IOException e) {
			System.err.println(e);
		}
	}
}
