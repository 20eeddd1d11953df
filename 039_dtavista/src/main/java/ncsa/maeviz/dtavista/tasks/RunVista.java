package ncsa.maeviz.dtavista.tasks;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import ncsa.maeviz.dtavista.vista.NoSuchModuleException;
import ncsa.maeviz.dtavista.vista.NoSuchNetworkException;
import ncsa.maeviz.dtavista.vista.NoSuchUserException;
import ncsa.maeviz.dtavista.vista.Option;
import ncsa.maeviz.dtavista.vista.SiteManager;
import ncsa.maeviz.dtavista.vista.SiteManagerHelper;
import ncsa.maeviz.dtavista.vista.Task;

import org.omg.CORBA.ORB;

/**
 * Description:  Generic class to run a network
 */
public class RunVista {

    // database connection settings
    private String host_, password_, user_;
    /**
     * Total system travel time from the last run. It stays 0.0 if the constructor fails before the
     * sum is read, because its exceptions are swallowed.
     */
    double _tstt;
  
    /**
     * Must run before getConnection or createOptions, which read host_, user_ and password_.
     */
    public void VistaConnect(String sHost, String user, String pass) throws ClassNotFoundException{
    	// Initialize the database driver
        Class.forName("org.postgresql.Driver");
    	host_ = sHost;
    	password_ = pass;
    	user_ = user;    	
    }

    public Connection getConnection() throws SQLException{
        // Always opens the database named vista on host_. The travel-time query in the constructor
        // uses hnd.getdbName() instead.
        return DriverManager.getConnection("jdbc:postgresql://"+ host_ + "/vista", user_, password_);	
    }

    public SiteManager getManager() throws SQLException {

        // The manager's IOR is taken from the first row of Manager. With no rows, rs.next() is
        // false and getString throws SQLException.
        Connection linkDB_ = getConnection();

        // manager create a statement
        String command_Manager = "SELECT ior FROM Manager;";
        Statement  statement_Manager = linkDB_.createStatement();
        ResultSet rs = statement_Manager.executeQuery(command_Manager);
        rs.next();
        String ior = rs.getString(1);
        
        // Get CORBA to initialize itself.
        ORB orb = ORB.init((String [])null, null);
        // Get an object reference from the stored IOR.
        org.omg.CORBA.Object kiosk = orb.string_to_object(ior);
        // Get a SiteManager object.
        SiteManager manager = SiteManagerHelper.narrow(kiosk);
        return manager;
    }
    
    public Option createOption(String name, String value){
        Option option = new Option();
        option.name = name;
        option.value = value;
        return option;
    }

    public Option[] createOptions (String db, String[] mopts){
            // Three fixed options (user, password, database) plus one per name/value pair. For
            // example, {"a","1","r","1","p","1"} gives 6 options: U, P, n, a=1, r=1, p=1. With an
            // odd length, the last element is dropped.
            Option[] allOptions = new Option[3 + mopts.length/2];
            int j = 0;
            allOptions[j++] = this.createOption ("U",user_);
            allOptions[j++] = this.createOption ("P",password_);
            allOptions[j++] = this.createOption ("n",db);
            // remaining options come in name/value pairs
            int k = 0;
            for (int i = j; i < allOptions.length; ){
                // Java evaluates arguments left to right, so the first k++ supplies the name and
                // the second the value.
                allOptions[i++] = createOption(mopts[k++], mopts[k++]);
            }
            return allOptions;
    }

    public Task createTask(String aName, String db, String[] mopts) throws
 	NoSuchModuleException, NoSuchUserException,           NoSuchNetworkException, SQLException{
         Option[] taskOptions = createOptions(db, mopts);
         return this.getManager().createTask(aName, taskOptions);
    }

    public void RunManage_Data(String databaseName){
    	boolean taskSuccess = false;
        String name = "manage-data";
        // #1
        String [] manageOpt1 = {"a","1","r","1", "p","1"};
        // Create the task.
        try {
        	Task task = createTask(name, databaseName, manageOpt1);
	        // Start the task.
        	task.start(false);
	        // Wait for the task to finish.
        	while(!taskSuccess) {
	        	// Polls the task state once per second. 1 and 2 keep waiting, 3 and 4 end the
	        	// loop, and any other value returns. Failure (3) is only printed, and all
	        	// exceptions are swallowed, so the caller goes on to the next task either way.
	        	Thread.sleep(1000);
	        	switch (task.getState().value()) {
		        	case 1:
		        	case 2:	// starting or running
		            	System.out.println(name + " Running ...");
		            	break;
		        	case 4:	// finished successfully
		            	System.out.println(name + " Task completed successfully.");
		            	taskSuccess = true;
		            	break;
		        	case 3:	// finished with failure
		            	System.out.println(name + " Task did not complete successfully.");
		            	taskSuccess = true;
		            	break;
		        	default:
		            	System.err.println(name + " Task is still pending after being started. Exiting.");
		            	return;
        		}
        	}	
        }catch (Exception e) {
        }
            	
   	}
    public void RunCellgen(String databaseName){
    	boolean taskSuccess = false;
        String name = "cellgen";
        // #1
        String [] cellgenOpt1 = {"-T","6"};
        // Create the task.
        try {
        	// Passes the single option named -T with value "6", after the user, password and
        	// database options.
        	Task task = createTask(name, databaseName, cellgenOpt1);
	        // Start the task.
        	task.start(false);
	        // Wait for the task to finish.
        	while(!taskSuccess) {
	        	Thread.sleep(1000);
	        	switch (task.getState().value()) {
		        	case 1:
		        	case 2:	// starting or running
		            	System.out.println(name + " Running ...");
		            	break;
		        	case 4:	// finished successfully
		            	System.out.println(name + " Task completed successfully.");
		            	taskSuccess = true;
		            	break;
		        	case 3:	// finished with failure
		            	System.out.println(name + " Task did not complete successfully.");
		            	taskSuccess = true;
		            	break;
		        	default:
		            	System.err.println(name + " Task is still pending after being started. Exiting.");
		            	return;
        		}
        	}	
        }catch (Exception e) {
        }
           	
   	}
    
    public void RunProfiler(String databaseName){
    	boolean taskSuccess = false;
        String name = "profiler";
        // #1
        String [] profilerOpt1 = {"",""};
        // Create the task.
        try {
        	// Same polling rules as RunManage_Data.
        	Task task = createTask(name, databaseName, profilerOpt1);
	        // Start the task.
        	task.start(false);
	        // Wait for the task to finish.
        	while(!taskSuccess) {
	        	Thread.sleep(1000);
	        	switch (task.getState().value()) {
		        	case 1:
		        	case 2:	// starting or running
		            	System.out.println("Profiler Running ...");
		            	break;
		        	case 4:	// finished successfully
		            	System.out.println(name + " Task completed successfully.");
		            	taskSuccess = true;
		            	break;
		        	case 3:	// finished with failure
		            	System.out.println(name + " Task did not complete successfully.");
		            	taskSuccess = true;
		            	break;
		        	default:
		            	System.err.println("Profiler Task is still pending after being started. Exiting.");
		            	return;
        		}
        	}	
        }catch (Exception e) {
        }
           	
	}
    
    public void RunMSA_DTA(String databaseName){
    	boolean taskSuccess = false;
        String name = "msa-dta";
        // #1
        String [] msaDTAOpt1 = {"",""};
        // Create the task.
        try {
        	// Same polling rules as RunManage_Data.
        	Task task = createTask(name, databaseName, msaDTAOpt1);
	        // Start the task.
        	task.start(false);
	        // Wait for the task to finish.
        	while(!taskSuccess) {
	        	Thread.sleep(1000);
	        	switch (task.getState().value()) {
		        	case 1:
		        	case 2:	// starting or running
		            	System.out.println("msa-dta Running ...");
		            	break;
		        	case 4:	// finished successfully
		            	System.out.println(name + " Task completed successfully.");
		            	taskSuccess = true;
		            	break;
		        	case 3:	// finished with failure
		            	System.out.println(name + " Task did not complete successfully.");
		            	taskSuccess = true;
		            	break;
		        	default:
		            	System.err.println(name + " Task is still pending after being started. Exiting.");
		            	return;
        		}
        	}	
        }catch (Exception e) {
        }
           	
	}    

    public void RunUpdateCost_DTA(String databaseName){
    	boolean taskSuccess = false;
        String name = "update-cost-dta";
        // #1
        String [] updatecostDTAOpt1 = {"",""};
        // Create the task.
        try {
        	// Same polling rules as RunManage_Data.
        	Task task = createTask(name, databaseName, updatecostDTAOpt1);
	        // Start the task.
        	task.start(false);
	        // Wait for the task to finish.
        	while(!taskSuccess) {
	        	Thread.sleep(1000);
	        	switch (task.getState().value()) {
		        	case 1:
		        	case 2:	// starting or running
		            	System.out.println("update-cost Running ...");
		            	break;
		        	case 4:	// finished successfully
		            	System.out.println("update-cost Task completed successfully.");
		            	taskSuccess = true;
		            	break;
		        	case 3:	// finished with failure
		            	System.out.println("update-cost Task did not complete successfully.");
		            	taskSuccess = true;
		            	break;
		        	default:
		            	System.err.println("update-cost Task is still pending after being started. Exiting.");
		            	return;
        		}
        	}	
        }catch (Exception e) {
        }
           	
	} 

    public void RunOutputToTable(String databaseName){
    	boolean taskSuccess = false;
        String name = "veh2db";
        String [] OutF2tableOpt1 = {"",""};
                // Create the task.
        try {
        	// Same polling rules as RunManage_Data.
        	Task task = createTask(name, databaseName, OutF2tableOpt1);
	        // Start the task.
        	task.start(false);
	        // Wait for the task to finish.
        	while(!taskSuccess) {
	        	Thread.sleep(1000);
	        	switch (task.getState().value()) {
		        	case 1:
		        	case 2:	// starting or running
		            	System.out.println("veh2db Running ...");
		            	break;
		        	case 4:	// finished successfully
		            	System.out.println(name + " Task completed successfully.");
		            	taskSuccess = true;
		            	break;
		        	case 3:	// finished with failure
		            	System.out.println(name + " Task did not complete successfully.");
		            	taskSuccess = true;
		            	break;
		        	default:
		            	System.err.println(name + " Task is still pending after being started. Exiting.");
		            	return;
		        }
        	}	
        }catch (Exception e) {
        }
           	
	} 
    
    /**
	 * Runs the VISTA tasks for the network and computes the total system travel time.
	 * @param hnd highway network data with the database settings
	 */
    public  RunVista(HighwayNetworkData hnd){
    	try{
    		
    		// The six tasks run strictly in sequence, each waiting for the previous one to stop.
    		// Tasks get getdbNameshort(), while the travel-time query connects with getdbName().
    		VistaConnect(hnd.getUrl(), hnd.getUserID(), hnd.getPassWord());
    		
    		// #1 manage data
        	RunManage_Data(hnd.getdbNameshort());
        
        	// #2 cell data 
        	RunCellgen(hnd.getdbNameshort());
        
        	// #3 run dta profiler
        	RunProfiler(hnd.getdbNameshort());
        
        	// #4 run MSA DTA
        	RunMSA_DTA(hnd.getdbNameshort());
            
            // #5 run dta cost update
        	RunUpdateCost_DTA(hnd.getdbNameshort());
        	
        	// #6 vehicle path data to output table
        	RunOutputToTable(hnd.getdbNameshort());
     		
          //calculate TSTT
     		// call the DriverManager to have a connection.
     		Connection nodeDB = DriverManager.getConnection("jdbc:postgresql://"+ hnd.getUrl() + "/" + hnd.getdbName(), hnd.getUserID(), hnd.getPassWord());
     		Statement s1;
     		String e1;
     		s1 = nodeDB.createStatement();
     		// Sums each vehicle's exit time minus departure time. For example, rows 100→400 and
     		// 200→350 give 300 + 150 = 450. An empty table yields SQL NULL, which getDouble
     		// returns as 0.0.
     		e1 = "SELECT sum(sim_exittime - sim_departure) FROM vehicle_path_time;";
     		ResultSet rs1 = s1.executeQuery(e1);
     		rs1.next();
     		this._tstt = rs1.getDouble(1);
     		// delete vehicle path time 
     		String e3 = "DELETE from vehicle_path_time;";
     		// Rows are removed after summing, so the next run's total counts only its own
     		// vehicles.
     		s1.execute(e3);
     		s1.close();
     		nodeDB.close();
     		
        }catch(Exception e){
            }
	}

	/**
	 * Returns 0.0 when construction stopped before the sum was read.
	 */
	public double getTSTT(){
		return this._tstt;
	}
	
}
