/*
 * Loads a road network's input text files into PostgreSQL tables over JDBC and keeps key values on
 * the shared HighwayNetworkData object. uploadData clears and refills the options, nodes, links,
 * demand_profile, static_od and linkdetails tables in that order, using fileNames[0], [1], [3],
 * [4] and [2]. It then reads bridge records from fileNames[5] into memory only. During the
 * linkdetails pass it fills the static lane and capacity arrays and hands them to the network
 * object after the connection closes. updataLinkCapacity later rewrites capacities by link id
 * 1..n. It only changes rows that already exist, so it is meant to follow an upload. readGM
 * separately loads a fixed ground-motion file into the network object.
 */
package ncsa.maeviz.dtavista.tasks;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

public class ReadInputs {
	/**
	 * Lane count per linkdetails row, in file order; reallocated on every uploadData call and
	 * shared through this static field.
	 */
	static int[] link_Nlanes;
	/**
	 * Capacity per linkdetails row (its seventh value), filled alongside link_Nlanes.
	 */
	static double[] link_capacity;

	//	=========================================================================
	//  method to update link capacity in database: linkdetails
	//	=========================================================================
	public static void updataLinkCapacity(HighwayNetworkData hnd, double[] LC) throws FileNotFoundException, SQLException {		
		// find number of links
		int nLinks = LC.length;
		// call the driver
		try {			
			// A missing driver class is only printed here; the method carries on to getConnection.
			Class.forName("org.postgresql.Driver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// protocol and database names
		String dbUrl = "jdbc:postgresql://" + hnd.getUrl() + "/" + hnd.getdbName();	
		System.out.println("Connecting to Database URL = " +
				hnd.getUrl() + " \t database name = " +hnd.getdbName());
		// call the DriverManager to have a connection.
		Connection linkCapDB = DriverManager.getConnection(dbUrl,hnd.getUserID(),hnd.getPassWord());
		// update link capacity
		PreparedStatement updateLinkCap = linkCapDB.prepareStatement("UPDATE linkdetails set capacity=? where id=?;");

		// The log file sits in the working directory and is opened in append mode, so every call
		// adds another block after a "link_results" header.
		String out_fileName_linkC ="link_results.out";
		String dir_linkC = System.getProperty("user.dir");
		String inpFile_linkC  = dir_linkC+"/" + out_fileName_linkC;
		PrintWriter outPutlinkC = null; 
		try { outPutlinkC = new PrintWriter(new FileWriter(inpFile_linkC, true));} catch (IOException e) {}         //  Output is appended to link_results.out.
		outPutlinkC.println("\n\nlink_results\n\n");

		// Array position maps to a 1-based link id. For example, LC = {1800.0, 2200.0} sets id 1
		// to 1800.0 and id 2 to 2200.0. An empty LC updates nothing but still writes the header.
		for (int i=0; i<nLinks; i++){
			updateLinkCap.setDouble(1, LC[i]);
			updateLinkCap.setInt(2, i+1);
			updateLinkCap.executeUpdate();
			// There is no space before "nLink", so a line reads like "... where id= 2nLink = 5".
			outPutlinkC.println("UPDATE linkdetails set capacity= "+ LC[i] + 
					" where id= "+ (i +1) + "nLink = "+ nLinks);
		}
		outPutlinkC.close();
		updateLinkCap.close();
		// close the link connection
		linkCapDB.close();
		System.out.println("Update link capacity -- done!");
	}

	//	=========================================================================
	//  method to upload network input data to database
	//	=========================================================================
	public static void uploadData(HighwayNetworkData hnd) throws FileNotFoundException, SQLException {	
		// get the location of the input files
		String[] fileNames = hnd.getfileNames();
		// call the driver
		try {			
			Class.forName("org.postgresql.Driver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

			// protocol and database names
			String dbUrl = "jdbc:postgresql://" + hnd.getUrl() + "/" + hnd.getdbName();	
			System.out.println(dbUrl);
			System.out.println("Connecting to Database URL = " +
					hnd.getUrl() + " \t database name = " +hnd.getdbName());
			// call the DriverManager to have a connection.
			Connection nodeDB = DriverManager.getConnection(dbUrl,hnd.getUserID(),hnd.getPassWord());


			// Clearing options drops every earlier setting. The single row inserted next is the
			// only option this upload leaves behind.
			System.out.println("Delete Options!");
			Statement s2 = nodeDB.createStatement();
			String e2 = "DELETE from options;";
			s2.execute(e2);
			s2.close();
			
			System.out.println("Increase Simulation Time!");
			Statement s21 = nodeDB.createStatement();
			s21.executeUpdate("INSERT INTO options VALUES( 'simulation-duration', 28800 );");
			s21.close();
			
			// upload node data
			// ================
			System.out.println("Uploading node data");
			// delete old rows from nodes table
			Statement s1 = nodeDB.createStatement();
			// Each table is emptied before its insert loop, so an upload replaces rather than
			// merges data.
			String e1 = "DELETE from nodes;";
			s1.execute(e1);
			s1.close();
			// insert a new row to the nodes table
			PreparedStatement insertIntoNode = nodeDB.prepareStatement("INSERT INTO nodes VALUES(?,?,?,?);");
			// file name
			String inp_file_nodeData = fileNames[0];
			// find # of rows of input data
			int nDataRows = 0;
			// Two passes over the file: the first counts lines and the second reads exactly that
			// many. A blank line still counts, and its empty tokenizer throws
			// NoSuchElementException, which this catch does not handle.
			try {
				BufferedReader intInputFCheckData = new BufferedReader(new FileReader(inp_file_nodeData));
				String line;
				while ((line = intInputFCheckData.readLine()) != null) nDataRows++;
				System.out.println("length of node data = " + nDataRows);
				BufferedReader inputData = new BufferedReader(new FileReader(inp_file_nodeData));
				for (int i = 0; i < nDataRows; i++){
					String textInput = inputData.readLine();
					// Node lines also split on spaces, unlike the other files. For example, "5 105
					// 1.5 2.5" becomes id 5, user id 105 and coordinates 1.5 and 2.5.
					StringTokenizer st = new StringTokenizer(textInput," \t;");
					insertIntoNode.setInt(1, Integer.parseInt(st.nextToken()));		// node id
					insertIntoNode.setInt(2, Integer.parseInt(st.nextToken()));		// user defined id
					insertIntoNode.setDouble(3,Double.parseDouble(st.nextToken())); // coordinates
					insertIntoNode.setDouble(4,Double.parseDouble(st.nextToken())); // coordinates
					insertIntoNode.executeUpdate();
				}
				insertIntoNode.close();
				inputData.close();
			}
			catch (IOException e){
				// An IOException is only printed. Rows already inserted stay, and the upload moves
				// on to the next table.
				System.err.println(e);
			}		


			// upload link data
			// ================
			System.out.println("Uploading link data!");
			// delete old rows from links table
			Statement s2_lin = nodeDB.createStatement();
			String e2_lin = "DELETE from links;";
			s2_lin.execute(e2_lin);
			s2_lin.close();

			PreparedStatement insertIntoLink = null;

			inp_file_nodeData = fileNames[1];
			// find # of rows of input data
			nDataRows = 0;
			try {
				BufferedReader intInputFCheckData = new BufferedReader(new FileReader(inp_file_nodeData));
				String line;
				while ((line = intInputFCheckData.readLine()) != null) nDataRows++;

				// This count is overwritten later by the linkdetails line count.
				hnd.setNumLink(nDataRows);

				System.out.println("length of link data = " + nDataRows);
				BufferedReader inputData = new BufferedReader(new FileReader(inp_file_nodeData));
				int [] Buffer_inputData = new int [3];
				String Buffer_inputData3;
				for (int i = 0; i < nDataRows; i++){
					String textInput = inputData.readLine();
					// Only tab, brackets and semicolons separate fields here. A space-separated
					// line stays one token and fails in parseInt with NumberFormatException.
					StringTokenizer st = new StringTokenizer(textInput,"\t[];");
					Buffer_inputData[0] = Integer.parseInt(st.nextToken());	// id
					Buffer_inputData[1] = Integer.parseInt(st.nextToken());	// from node
					Buffer_inputData[2] = Integer.parseInt(st.nextToken()); // to node
					// The fourth field is kept as a string, so the user-defined link id may be
					// non-numeric.
					Buffer_inputData3 = st.nextToken(); // link user-defined id
					insertIntoLink = nodeDB.prepareStatement("INSERT INTO links VALUES(?,?,?,?);");
					insertIntoLink.setInt(1, Buffer_inputData[0]);
					insertIntoLink.setInt(2, Buffer_inputData[1]);
					insertIntoLink.setInt(3, Buffer_inputData[2]);
					insertIntoLink.setString(4, Buffer_inputData3);
					insertIntoLink.executeUpdate();
				}
				inputData.close();
				insertIntoLink.close();
			}
			catch (IOException e){
				System.err.println(e);
			}

			// upload demand_profile
			// =====================
			System.out.println("Uploading demand_profile!");
			// delete old rows from demand_profile table
			Statement s3 = nodeDB.createStatement();
			String e3 = "DELETE from demand_profile;";
			s3.execute(e3);
			s3.close();
			// insert a new row to the demand_profile table
			PreparedStatement insertIntoDP = nodeDB.prepareStatement("INSERT INTO demand_profile VALUES(?,?,?,?);");
			// file name
			inp_file_nodeData = fileNames[3];
			// find # of rows of input data
			nDataRows = 0;
			try {
				BufferedReader intInputFCheckData = new BufferedReader(new FileReader(inp_file_nodeData));
				String line;
				while ((line = intInputFCheckData.readLine()) != null) nDataRows++;
				System.out.println("length of demand_profile data = " + nDataRows);
				BufferedReader inputData = new BufferedReader(new FileReader(inp_file_nodeData));
				for (int i = 0; i < nDataRows; i++){
					String textInput = inputData.readLine();
					// demand_profile rows are read as int, double, int, int. Any tokens beyond
					// four are ignored.
					StringTokenizer st = new StringTokenizer(textInput,"\t[];");		
					insertIntoDP.setInt(1, Integer.parseInt(st.nextToken()));
					insertIntoDP.setDouble(2, Double.parseDouble(st.nextToken()));
					insertIntoDP.setInt(3, Integer.parseInt(st.nextToken()));
					insertIntoDP.setInt(4, Integer.parseInt(st.nextToken()));
					insertIntoDP.executeUpdate();
				}
				inputData.close();
				insertIntoDP.close();
			}
			catch (IOException e){
				System.err.println(e);
			};

			// upload Static_OD
			// ================
			System.out.println("Uploading Static_OD data!");
			// delete old rows from static_od table
			Statement s5 = nodeDB.createStatement();
			String e5 = "DELETE from static_od;";
			s5.execute(e5);
			s5.close();
			// insert a new row to the static_od table
			PreparedStatement insertIntoStatic = nodeDB.prepareStatement("INSERT INTO static_od VALUES(?,?,?,?,?);");
			// file name
			inp_file_nodeData = fileNames[4];
			// find # of rows of input data
			nDataRows = 0;
			try {
				BufferedReader intInputFCheckData = new BufferedReader(new FileReader(inp_file_nodeData));
				String line;
				while ((line = intInputFCheckData.readLine()) != null) nDataRows++;
				System.out.println("length of static_od data = " + nDataRows);
				BufferedReader inputData = new BufferedReader(new FileReader(inp_file_nodeData));
				for (int i = 0; i < nDataRows; i++){
					String textInput = inputData.readLine();
					// static_od rows carry five fields: int, double, int, int, int.
					StringTokenizer st1 = new StringTokenizer(textInput,"\t[];");
					insertIntoStatic.setInt(1, Integer.parseInt(st1.nextToken()));
					insertIntoStatic.setDouble(2, Double.parseDouble(st1.nextToken()));
					insertIntoStatic.setInt(3, Integer.parseInt(st1.nextToken()));
					insertIntoStatic.setInt(4, Integer.parseInt(st1.nextToken()));
					insertIntoStatic.setInt(5, Integer.parseInt(st1.nextToken()));
					insertIntoStatic.executeUpdate();
				}
				inputData.close();
				insertIntoStatic.close();
			}
			catch (IOException e){
				System.err.println(e);
			}

			// upload link details
			// ===================
			System.out.println("Uploading linkdetails data!");
			// delete old rows from linkdetails table
			Statement s4 = nodeDB.createStatement();
			String e4 = "DELETE from linkdetails;";
			s4.execute(e4);
			s4.close();

			PreparedStatement insertIntoLinkDetail = null;

			// Link details come from fileNames[2] but are uploaded last, after the OD data.
			inp_file_nodeData = fileNames[2];
			// find # of rows of input data
			nDataRows = 0;
			try {
				BufferedReader intInputFCheckData = new BufferedReader(new FileReader(inp_file_nodeData));
				String line;
				while ((line = intInputFCheckData.readLine()) != null) nDataRows++;
				System.out.println("length of link_details data = " + nDataRows);
				// Overrides the count set from the links file. The linkdetails line count is what
				// the network object keeps.
				hnd.setNumLink(nDataRows); // store # of links
				BufferedReader inputData = new BufferedReader(new FileReader(inp_file_nodeData));
				int [] Buffer_inputData = new int [5];
				double [] Buffer_inputData1 = new double [3];

				// Sized by this file's line count, so both arrays line up with linkdetails rows
				// and with ids 1..n in updataLinkCapacity.
				link_Nlanes = new int [nDataRows];
				link_capacity = new double [nDataRows];

				for (int i = 0; i < nDataRows; i++){
					String textInput = inputData.readLine();
					StringTokenizer st = new StringTokenizer(textInput,"\t[];");
					Buffer_inputData[0] = Integer.parseInt(st.nextToken());
					Buffer_inputData[1] = Integer.parseInt(st.nextToken());
					Buffer_inputData[2] = Integer.parseInt(st.nextToken());
					Buffer_inputData[3] = Integer.parseInt(st.nextToken());
					Buffer_inputData1[0]= Double.parseDouble(st.nextToken());
					Buffer_inputData1[1]= Double.parseDouble(st.nextToken());
					Buffer_inputData1[2]= Double.parseDouble(st.nextToken());
					// The eighth field is the lane count. For example,
					// "7\t3\t4\t1\t0.5\t60.0\t1800.0\t2" gives link_Nlanes[i] = 2 and
					// link_capacity[i] = 1800.0.
					Buffer_inputData[4] = Integer.parseInt(st.nextToken());
					link_Nlanes[i] = Buffer_inputData[4];
					link_capacity[i] = Buffer_inputData1[2];
					// Values are concatenated into the SQL text rather than bound. Doubles appear
					// in Double.toString form, such as 1800.0.
					insertIntoLinkDetail = nodeDB.prepareStatement("INSERT INTO linkdetails VALUES(" + 
							Buffer_inputData[0]  + "," + Buffer_inputData[1] + "," + Buffer_inputData[2] + "," +Buffer_inputData[3] + "," +
							Buffer_inputData1[0] + "," + Buffer_inputData1[1] + "," + Buffer_inputData1[2] + "," + Buffer_inputData[4] + ");");
					insertIntoLinkDetail.executeUpdate();
				}
				inputData.close();
				insertIntoLinkDetail.close();

			}
			catch (IOException e){
				System.err.println(e);
			}

			// close the node connection
			nodeDB.close();
			// Handed over after the connection closes. If the linkdetails read failed before
			// allocation, the arrays still hold the previous call's values, or null on a first
			// call.
			hnd.setLinkLanes(link_Nlanes);
			hnd.setLinkCapacity(link_capacity);

			// upload Bridge Data
			// ==================
			System.out.println("Read Bridge data: id, type, link#1, link#2, pga, length");
			// file name
			String nameFile_bridgeData = fileNames[5];
			// The bridge file format is a count line followed by that many records of six fields.
			// Lines past the count are ignored, and a file shorter than the count fails when a
			// null line reaches StringTokenizer.
			try {
				BufferedReader inputFCheckData = new BufferedReader(new FileReader(nameFile_bridgeData));
				// read total number of bridges
				String textInput = inputFCheckData.readLine();
				StringTokenizer st = new StringTokenizer(textInput,"\t[];");
				int nBridges = Integer.parseInt(st.nextToken());
				System.out.println("# of bridges  = "+ nBridges);
				// store the # bridges
				hnd.setNumBridge(nBridges);
				// data
				int [][] bridgeData1 = new int[nBridges][4];
				// Column 0 holds peak ground acceleration and column 1 the bridge length. The
				// integer fields go in the separate bridgeData1 array.
				double [][] bridgeData2 = new double[nBridges][2];
				// read bridge data
				for(int i = 0; i<nBridges; i++){
					textInput = inputFCheckData.readLine();
					st = new StringTokenizer(textInput,"\t[];");
					bridgeData1[i][0] = Integer.parseInt(st.nextToken());	// id
					bridgeData1[i][1] = Integer.parseInt(st.nextToken());	// type
					bridgeData1[i][2] = Integer.parseInt(st.nextToken());	// link#1
					bridgeData1[i][3] = Integer.parseInt(st.nextToken());	// link#2
					bridgeData2[i][0] = Double.parseDouble(st.nextToken());	// peak ground acc
					bridgeData2[i][1] = Double.parseDouble(st.nextToken());	// bridge length
				}
				// store bridge info
				hnd.setBridgeDataInt(bridgeData1);
				// The bridge data is held only in the network object and is never written to the
				// database.
				hnd.setBridgeDataDou(bridgeData2);
				// close file
				inputFCheckData.close();
				System.out.println("reading bridge data done!  ");
			}
			catch (IOException e){
				System.err.println(e);
			}
	}

	//	=========================================================================
	//  method to read ground motion
	//	=========================================================================
	public static void readGM(HighwayNetworkData hnd) throws FileNotFoundException {
		// read ground motion at bridges
		int nBridges = 0;	// # of bridges with ground motion data
		// The file is files/GM_Charleston.txt under the working directory. The row count is the
		// file's line count, and each line must hold exactly the 12 numbers read below.
		try {
			// dir
			String bridgeGMdir = System.getProperty("user.dir") + "/files/GM_Charleston.txt"; 
			// read acc at bridges
			BufferedReader inputFCheckData = new BufferedReader(new FileReader(bridgeGMdir));
			// The path is fixed relative to the working directory, not taken from the network
			// object's file list.
			String line;
			// check # of records
			while ((line = inputFCheckData.readLine()) != null) nBridges++;
			// This line count becomes the row count of the ground-motion matrix.
			System.out.println("# of bridge where ground motion exist = " + nBridges);
			BufferedReader inputData = new BufferedReader(new FileReader(bridgeGMdir));
			// read data: 12 values per bridge record
			double [][] bridgeGM = new double [nBridges][12];
			for (int i = 0; i < nBridges; i++){
				// Prints every row index as it is read.
				System.out.println("i = " + i);
				String textInput = inputData.readLine();
				StringTokenizer st = new StringTokenizer(textInput,"\t[];");		
				bridgeGM[i][0] =  Double.parseDouble(st.nextToken());
				bridgeGM[i][1] =  Double.parseDouble(st.nextToken());
				bridgeGM[i][2] =  Double.parseDouble(st.nextToken());
				bridgeGM[i][3] =  Double.parseDouble(st.nextToken());
				bridgeGM[i][4] =  Double.parseDouble(st.nextToken());
				bridgeGM[i][5] =  Double.parseDouble(st.nextToken());
				bridgeGM[i][6] =  Double.parseDouble(st.nextToken());
				bridgeGM[i][7] =  Double.parseDouble(st.nextToken());
				bridgeGM[i][8] =  Double.parseDouble(st.nextToken());
				bridgeGM[i][9] =  Double.parseDouble(st.nextToken());
				bridgeGM[i][10]=  Double.parseDouble(st.nextToken());
				// Exactly twelve numbers are read per line. Extra tokens are ignored, and fewer
				// throw NoSuchElementException, which escapes the IOException catch.
				bridgeGM[i][11]=  Double.parseDouble(st.nextToken());
				
			}
			
			// store ground motion data
			hnd.setGM_ch(bridgeGM);
			
			// close file
			System.out.println("Done!");
			inputData.close();
		}
		catch (IOException e){
			// Read failures are only printed. setGM_ch is then skipped, so the network object
			// keeps whatever ground motion it had before.
			System.err.println(e);
		}
	}
}
