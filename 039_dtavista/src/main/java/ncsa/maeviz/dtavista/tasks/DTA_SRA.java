/*
 * Drives a traffic study. main reads a run configuration, loads network data through ReadInputs,
 * and records a pre-EQ TSTT from RunVista. Then, for each of three analysis days, it writes
 * ground-motion values into the bridge data, runs PostEQ_Evaluation and collects the post-EQ TSTT.
 * Results are appended to files/DTA_results.out, which is reopened and closed around each write,
 * and a table is printed to standard output. readConfigurationFile fills the static fields, and
 * the getters only return them, so it must run before the getters are used.
 */
package ncsa.maeviz.dtavista.tasks;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.StringTokenizer;

public class DTA_SRA {
	
	static String configFileName;
	static String[] fNames;
	static int sampleTech;
	static int nSimulation;   // number of simulations
	static int analysisDay;
	
	/**
	 * Read errors are only printed, so the static fields keep whatever was set before the failure
	 * and main goes on with those values.
	 */
	public static void readInputFileNames(String configFileName)
	{
		DTA_SRA.configFileName = configFileName;
		
		try {
			readConfigurationFile(configFileName);
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	public static void readConfigurationFile(String filename) throws FileNotFoundException, IOException
	{
		BufferedReader br = new BufferedReader(new FileReader(filename));
		try {
		
		int numConfigFiles = 5;
		String tempLine = null;
		StringTokenizer st = null;
		
		// Six slots, matching the six file-name lines that the loop below reads.
		fNames = new String[numConfigFiles+1];
		String F_DIR = System.getProperty("user.dir");
		F_DIR = F_DIR +"/files/";
		// The first six lines must each start with a file name, which is prefixed with the working
		// directory plus "/files/". A missing line throws NullPointerException and a blank one
		// throws NoSuchElementException.
		for(int i=0;i<numConfigFiles+1;i++) {
			tempLine = br.readLine();
			st = new StringTokenizer(tempLine," \t");
			fNames[i]=F_DIR+st.nextToken();
		}
		
		// The next three lines each begin with an integer: the sampling technique, the simulation
		// count and the analysis day. A missing line throws NullPointerException, and non-numeric
		// text throws NumberFormatException.
		tempLine=br.readLine();
		st = new StringTokenizer(tempLine," \t");
		sampleTech=Integer.parseInt(st.nextToken());
		
		tempLine=br.readLine();
		st = new StringTokenizer(tempLine," \t");
		nSimulation=Integer.parseInt(st.nextToken());
		
		tempLine=br.readLine();
		st = new StringTokenizer(tempLine," \t");
		analysisDay=Integer.parseInt(st.nextToken());
		
		} finally {
			// Closes the reader even when parsing throws, so the success message below is printed
			// only after all nine lines have parsed.
			br.close();
		}
		System.out.println("Successfully read the file names");
	}
	
	public static void main(String [] args){
		
		HighwayNetworkData hwData=new HighwayNetworkData();
		
		// the Vista server and its login are settings, by default those of the Vista stand-in
		hwData.setUrl(System.getProperty("ncsa.maeviz.vistaHost", "127.0.0.1:5433"));
		hwData.setUserID(System.getProperty("ncsa.maeviz.vistaUser", "vista"));
		hwData.setPassWord(System.getProperty("ncsa.maeviz.vistaPassword", "vista"));hwData.setdbName("vista_maeviz");hwData.setdbNameShort("maeviz");
		String F_DIR = System.getProperty("user.dir");
		F_DIR = F_DIR +"/files";
		String readInput=F_DIR+"/readIn.txt";
		System.out.println(readInput);
		
		// Must come before the setters below, which copy the static fields that this call fills.
		DTA_SRA.readInputFileNames(readInput);
		hwData.setfileNames(DTA_SRA.getFileNames());
		hwData.setSampleTech(DTA_SRA.getSamplingTechnique());
		hwData.setNsimulation(DTA_SRA.getNumSimulation());
		hwData.setAnalysisDay(DTA_SRA.analysisDay);
		
		try {
			ReadInputs.uploadData(hwData);
		} catch (SQLException e3) {
			e3.printStackTrace();
			return;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		String fileName=F_DIR+"/"+"DTA_results.out";
		System.out.println("**************"+fileName);		
		PrintWriter output_dta = null;
		try {
			output_dta = new PrintWriter(new FileWriter(fileName,true));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		output_dta.println("\n\nPre-EQ TSTT\n\n");		
		RunVista newTraffic=new RunVista(hwData);
		hwData.setPreEQtstt(newTraffic.getTSTT());
		output_dta.println("pre-EQ TSTT = "+newTraffic.getTSTT());
		output_dta.close();
		
		new ReadComponentRiskData(hwData);

		// Only one simulation per day is run, so of tstt's six columns only column 0 is filled,
		// and the rest print as 0.0.
		int nSimu=1;
		double[][] tstt=new double[3][6];
		// Forces sampling technique 0 before readGM, replacing the configured value.
		hwData.setSampleTech(0);
		try {
			ReadInputs.readGM(hwData);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			return;
		}
		try {
			output_dta = new PrintWriter(new FileWriter(fileName, true));
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		output_dta.println("\n\nDTA_results\n\n");
		output_dta.close();
		double[][] gm_temp=hwData.getGM_ch();
		for (int i=0; i<3;i++){
			// The loop index is used as the analysis day, so days 0, 1 and 2 are evaluated
			// whatever day the configuration gave.
			hwData.setAnalysisDay(i);
			for (int j=0;j<nSimu;j++){
				try {
					output_dta = new PrintWriter(new FileWriter(fileName, true));
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				// Ground-motion columns are taken three apart, starting at 2: j = 0 uses column 2,
				// and j = 1 would use column 5.
				int tempIndex=j*3+2;
				double[][] acc_cu=null;
				double [][] thrp_data=hwData.getBridgeDataDou();
				int numBr=hwData.getNumBridge();
				for (int k=0; k<numBr;k++){
					double temp=gm_temp[k][tempIndex];				
					// Replaces column 0 of each bridge row, the value ComputeFragility takes as
					// the bridge's intensity, with this simulation's ground motion.
					thrp_data[k][0]=temp;
					System.out.println("gM = " + thrp_data[k][0]);
				}
				hwData.setBridgeDataDou(thrp_data);		
				// Constructed only for its effect on hwData; the resulting TSTT is read back
				// through getPostEQtstt.
				new PostEQ_Evaluation(hwData);
				System.out.println("post-EQ tstt = "+hwData.getPostEQtstt());
				
				tstt[i][j]= hwData.getPostEQtstt();	
				output_dta.println("i = "+ i+"\t j = "+tempIndex + "\t tstt = " + tstt[i][j]);
				output_dta.close();	
			}
		}
		System.out.println("day   \t mean  \t std  ");
		for (int i=0; i<3;i++){
				System.out.println(i+" \t "+tstt[i][0]+" \t "+tstt[i][1]+" \t "+tstt[i][2]+" \t "
						+tstt[i][3]+" \t "+tstt[i][4]+" \t "+tstt[i][5]);
		}
		System.out.println("pre-eq = "+hwData.getPreEQtstt());
		
	}
	
	public static String[] getFileNames(){
		return fNames;
	}
	
	public  static int getSamplingTechnique(){
		return sampleTech;
	}

	public  static int getNumSimulation(){
		return nSimulation;
	}
}
