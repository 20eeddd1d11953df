/*
 * Runs a traffic assignment on a remote server. It first writes the network, demand and OD data
 * into a PostgreSQL run database, then drives a chain of server modules through a CORBA Site
 * Manager, and finally reads back total travel time and per-link results. execute chooses either a
 * full upload or a capacity-only update, runs six module tasks in a fixed order, and polls each
 * task every SLEEP_INTERVAL until it finishes or fails. The Site Manager's object reference is
 * read from a separate "vista" database on the same host. Per-link results live in getLinkResult,
 * keyed by the graph's link ids. Node and link ids are stored one higher in the database than in
 * the graph.
 */
package ncsa.maeviz.dtavista.tasks;

import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.network.AbstractTrafficAssignment;
import ncsa.gis.network.datasets.Graph;
import ncsa.gis.network.datasets.Link;
import ncsa.gis.network.datasets.Node;
import ncsa.maeviz.dtavista.vista.NoSuchModuleException;
import ncsa.maeviz.dtavista.vista.NoSuchNetworkException;
import ncsa.maeviz.dtavista.vista.NoSuchUserException;
import ncsa.maeviz.dtavista.vista.Option;
import ncsa.maeviz.dtavista.vista.SiteManager;
import ncsa.maeviz.dtavista.vista.SiteManagerHelper;
import ncsa.maeviz.dtavista.vista.Task;

import org.apache.log4j.Logger;
import org.omg.CORBA.ORB;

public class DynamicTrafficAssignmentVista extends AbstractTrafficAssignment {

    private final Logger logger = Logger.getLogger(getClass());
    
    /**
     * Milliseconds between task-state polls, so 5000 is five seconds; it is static and not final,
     * so one value is shared by every instance.
     */
    private static int SLEEP_INTERVAL = 5000;
    
    /**
     * Read only by uploadData, which expects four string columns per row; a capacity-only execute
     * never touches it.
     */
    private TableDataset demandProfile;
    
    private String host;
    private String username;
    private String passwd;
    /**
     * dbName goes into the JDBC URL for the run database, while dbNameShort is passed to the
     * server tasks as the "n" option.
     */
    private String dbName; 
    private String dbNameShort;
    /**
     * Created lazily by getManager on first use and then reused for every later task.
     */
    private ORB orb;

    // -------------------------------------------------
    //  D a t a b a s e   C o n s t r u c t o r s
    // -------------------------------------------------
    /**
     * Creates an instance without network, OD table or demand profile. Use with caution. 
     */
    public DynamicTrafficAssignmentVista(String host, String username , String passwd, String DBName, String dbNameShort ) throws Exception{
        // Network, OD table and demand profile are passed as null, so they must be supplied
        // through their setters before execute reads them.
        this(null, null, null, "", host, username , passwd, DBName, dbNameShort );
    }

    public DynamicTrafficAssignmentVista(Graph network, TableDataset odTable,
                                         TableDataset demandProfile, String title,
                                         String host, String username , String passwd, String DBName, String dbNameShort ) throws Exception{
        setNetwork(network);
        setOdTable(odTable);
        setTitle(title);        
        this.demandProfile = demandProfile;
        
        this.host = host;
        this.username = username;
        this.passwd = passwd;
        this.dbName = DBName;
        this.dbNameShort = dbNameShort;

        // Loading the driver class registers it with DriverManager; a missing driver is only
        // printed, so the connection test below is what then fails.
        try {
			Class.forName("org.postgresql.Driver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        
		// Construction fails fast if the run database cannot be opened; the separate "vista"
		// database is not checked here.
		if (!testConnection())
			throw new Exception("Can't connect the server with current setting") ;
    }

    /**
     * Opens and closes one connection to the run database; an SQLException is printed and reported
     * as false instead of thrown.
     */
    private boolean testConnection() {
    	try {
			Connection con = getDBConnection();
			con.close();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return false;
    }
    /**
     * Writes each link's current "capacity" value to the linkdetails rows that an earlier
     * uploadData created; an UPDATE that matches no id changes nothing. A capacity that is missing
     * or not a Double throws on unboxing.
     */
    private void updateLinkCapacity() throws FileNotFoundException, SQLException {
        System.out.println("Update link capacity");
        Connection conn = getDBConnection();
        try {
        PreparedStatement pstmt1=conn.prepareStatement("UPDATE linkdetails "+
        		"set capacity=? "+
        		"where id=?;");
        Map links = getNetwork().getLinks();
        for (Integer linkId : (Set<Integer>)links.keySet()) { 
            int lid = linkId.intValue();
            Link link=(Link)links.get(lid);
            double ratio=(Double) link.getValues().get("capacity");
            pstmt1.setDouble( 1, ratio);
            // Database ids are the graph id plus one, so graph link 0 updates the row with id 1.
            pstmt1.setInt( 2, lid + 1);
            pstmt1.executeUpdate();
            
            Map map  = new HashMap();
            map.put("Capacity", ratio);
            // A fresh map replaces the link's entry, so LinkCost and LinkFlow from a previous run
            // are dropped until the new results are read.
            getLinkResult().put(lid, map);
        }
        pstmt1.close();
        } finally {
            conn.close();
        }
        System.out.println("Update link capacity -- done!");
    }
    /**
     * Replaces the contents of the options, nodes, links, demand_profile, static_od and
     * linkdetails tables in that order, emptying each before inserting. With JDBC's default
     * auto-commit each statement takes effect on its own, so an exception partway leaves the
     * earlier tables already replaced.
     */
    private void uploadData() throws FileNotFoundException, SQLException {        
        Connection conn = getDBConnection();
        try {
        System.out.println("Delete Options!");
        Statement stmt=conn.createStatement();
        stmt.execute("DELETE from options;");
        stmt.close();
        System.out.println("Increase Simulation Time!");
        stmt=conn.createStatement();
        // After the delete above, the options table holds only this one row.
        stmt.executeUpdate("INSERT INTO options VALUES( 'simulation-duration', 28800 );");
        stmt.close();

        System.out.println("Uploading node data");
        
        stmt=conn.createStatement();
        stmt.execute("DELETE from nodes;");
        stmt.close();
        
        int c1, c3, c4;
        double c2;
        PreparedStatement pstmt1=conn.prepareStatement("INSERT INTO nodes VALUES(?,?,?,?);");
        Map nodes=getNetwork().getNodes();        
        for (Integer nodeId : (Set<Integer>)nodes.keySet()) { 
            int nid = nodeId.intValue();
            Node node=(Node)nodes.get(nid);
            Map values = node.getValues();
            // Each node's values must hold an Integer "type" and Double "x" and "y"; a wrong type
            // throws ClassCastException and a missing key throws NullPointerException on unboxing.
            c1=(Integer)values.get("type");            
            c2=(Double)values.get("x");            
            double y=(Double)values.get("y");
            pstmt1.setInt( 1, nid + 1);
            pstmt1.setInt( 2, c1);
            pstmt1.setDouble( 3, c2);
            pstmt1.setDouble( 4, y);
            pstmt1.executeUpdate();
        }
        pstmt1.close();

        System.out.println("Uploading link data!");
        stmt=conn.createStatement();
        stmt.execute("DELETE from links;");
        stmt.close();
        
        PreparedStatement pstmt=null;
        Map links=getNetwork().getLinks();
        for (Integer linkId : (Set<Integer>)links.keySet()) { 
            int lid = linkId.intValue();
            Link link=(Link)links.get(lid);
            
            Map values = link.getValues();
            c1=(Integer)values.get("type");

            c3=(Integer)values.get("lanes");

            // A null "points" value is written as SQL NULL rather than as a quoted string.
            String points = (String)values.get("points");

            // single quotes are doubled so the value stays inside the SQL string literal
            pstmt=conn.prepareStatement("INSERT INTO links VALUES("+
            		(lid + 1)+","+c1+","+
            		c3+","+
            		(points == null ? "NULL" : "'"+points.replace("'", "''")+"'")+")");
            // A new statement with literal values is prepared, run and closed for each link.
            pstmt.executeUpdate();
            pstmt.close();
        }

        System.out.println("Uploading demand_profile!");
        stmt=conn.createStatement();
        stmt.execute("DELETE from demand_profile;");
        stmt.close();
        // Each demand row must hold four String cells that parse as int, double, int and int; the
        // first NumberFormatException aborts the upload, leaving the demand rows inserted so far
        // in place.
        DefaultTableModel dtm = getDemandProfile().getTableModel();
        pstmt=conn.prepareStatement("INSERT INTO demand_profile VALUES(?,?,?,?);");
        for (int i=0;i< dtm.getRowCount();i++){
            c1=Integer.parseInt( (String)dtm.getValueAt(i, 0));
            c2=Double.parseDouble( (String)dtm.getValueAt(i, 1));
            c3=Integer.parseInt( (String)dtm.getValueAt(i, 2));
            c4=Integer.parseInt( (String)dtm.getValueAt(i, 3));
            pstmt.setInt( 1, c1);
            pstmt.setDouble( 2, c2);
            pstmt.setInt( 3, c3);
            pstmt.setInt( 4, c4);
            pstmt.executeUpdate();
        }
        
        pstmt.close();
        System.out.println("Uploading Static_OD data!");
        stmt=conn.createStatement();
        stmt.execute("DELETE from static_od;");
        stmt.close();
        // Each OD row becomes (i+1, 1, col0, col1, col2); for example, row 0 holding "5", "9",
        // "120" is inserted as (1, 1, 5, 9, 120).
        pstmt=conn.prepareStatement("INSERT INTO static_od VALUES(?,?,?,?,?);");
        for (int i=0;i< getOdTable().getTableModel().getRowCount();i++){
            c1=Integer.parseInt( (String) getOdTable().getTableModel().getValueAt(i, 0));
            c2=Integer.parseInt( (String) getOdTable().getTableModel().getValueAt(i, 1));
            c3=Integer.parseInt( (String) getOdTable().getTableModel().getValueAt(i, 2));
            c4=1;
            pstmt.setInt( 1, i+1);
            pstmt.setInt( 2, c4);
            pstmt.setInt( 3, c1);
            pstmt.setInt( 4, (int) c2);
            pstmt.setInt( 5, c3);
            pstmt.executeUpdate();
        }

        pstmt.close();
        System.out.println("Uploading linkdetails data!");
        stmt=conn.createStatement();
        stmt.execute("DELETE from linkdetails;");
        stmt.close();
        
        pstmt=conn.prepareStatement("INSERT INTO linkdetails VALUES(?,?,?,?,?,?,?,?);");
        // Reuses the links map from the links-table pass; from and to node ids are shifted by one
        // to match the ids written to the nodes table.
        for (Integer linkId : (Set<Integer>)links.keySet()) {
            int lid = linkId.intValue();
            Link link=(Link)links.get(lid);
            
            Map values = link.getValues();
            int linkType = (Integer)values.get("type");
            
            int fromNode = link.getFromNodeId() + 1;
            int toNode = link.getToNodeId() + 1;
            double linkLength = (Double)values.get("length");
            double linkSpeed = (Double)values.get("speed");
            double linkCapacity = (Double)values.get("capacity");
            int lanes = (Integer)values.get("lanes");
            pstmt.setInt( 1, lid + 1);
            pstmt.setInt( 2, linkType);
            pstmt.setInt( 3, fromNode);
            pstmt.setInt( 4, toNode);                
            pstmt.setDouble( 5, linkLength);
            pstmt.setDouble( 6, linkSpeed);
            pstmt.setDouble( 7, linkCapacity);
            pstmt.setInt( 8, lanes);
            pstmt.executeUpdate();
            
            // Starts each link's result map with only its capacity, which getLinkResultFromServer
            // later extends with cost and flow.
            Map map = new HashMap();
            map.put("Capacity", linkCapacity);
            getLinkResult().put(lid, map);
        }

        pstmt.close();        
        } finally {
            conn.close();
        }
    }    

    /**
     * Uses the fixed database name "vista" with the same host and credentials; getManager reads
     * the Manager table from it.
     */
    public Connection getVistaConnection() throws SQLException {
    	return DriverManager.getConnection(
    			"jdbc:postgresql://" + host + "/vista", username, passwd);
    }
    
    public Connection getDBConnection() throws SQLException {
        return  DriverManager.getConnection(
    			"jdbc:postgresql://" + host + "/" + dbName, username, passwd);
    }

    /**
     * Reads the ior column from the first row of Manager; if that table is empty, rs.next()
     * returns false and getString throws SQLException. The string is turned into a SiteManager
     * reference through the shared ORB.
     */
    public SiteManager getManager() throws SQLException{
        Connection conn = getVistaConnection();
        String ior;
        try {
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT ior FROM Manager;");
            rs.next();
            ior = rs.getString(1);
        } finally {
            conn.close();
        }
        //Initialize and get reference of the Site Manager.
        if (orb == null)
            orb = ORB.init((String[]) null, null);
        return SiteManagerHelper.narrow(orb.string_to_object(ior));
    }
//Create a single name/value option
    public Option createOption(String name, String value) {
        Option option = new Option();
        option.name = name;
        option.value = value;
        return option;
    }
//Create task options: username (U), password (P), dbname (n), followed by the given name/value pairs
    
    public Option[] createOptions(String dbname, String[] ops){
        // ops holds alternating names and values, so there are length/2 extra options and any odd
        // trailing element is ignored. For example, {"a","1","r","1","p","1"} gives six options:
        // U, P, n, a=1, r=1 and p=1.
        Option[] options = new Option[3 + ops.length / 2];
        options[0] = createOption("U", username);
        options[1] = createOption("P", passwd);
        options[2] = createOption("n", dbname);
        int j = 0;
        for(int i = 3; i < options.length; i++){
            // Java evaluates arguments left to right, so ops[j] becomes the name and ops[j+1] the
            // value before j moves on by two.
            options[i] = createOption(ops[j++], ops[j++]);
        }
        return options;
    }

    /**
     * Each call fetches a fresh Site Manager reference, which opens a new connection to the vista
     * database.
     */
    public Task createTask(String name, String dbname, String[] ops)
    throws NoSuchModuleException ,
            NoSuchUserException ,
            NoSuchNetworkException ,
            SQLException {

        Option[] options = createOptions(dbname, ops);
        return getManager().createTask(name, options);
    }
    
    /**
     * Starts the task and then loops with no timeout while its state is 1 or 2, printing a mark
     * for each poll. Any exception, including an interrupted sleep, is logged and reported as
     * false.
     */
    public boolean RunManage_Data(){
        System.out.print("[Manage Data module] ");
        String [] options=new String[]{"a", "1","r","1","p","1"};
        String moduleName = "manage-data";

        try {
            //Create a manage-data task on the Site Manager
            Task task = createTask(moduleName, dbNameShort, options);
            task.start(false);
                do {
                    Thread.sleep(SLEEP_INTERVAL);
                    // task state: 1 and 2 still working, 3 failed, 4 finished
                    switch (task.getState().value()) {
                        case 1:
                        case 2: System.out.print("#"); break;
                        case 3: System.out.println(" did not complete successfully."); return false;
                        case 4: System.out.println(" completed successfully."); return true;
                        // Any state outside 1 to 4 seen after the start is treated as a failure.
                        default: logger.error(moduleName+" Task is still pending after being started. Exiting."); return false;
                    }
                } while (true);
        }
        catch (Exception e) {
            logger.error(e);
            return false;
        }
    }
    /**
     * Same poll loop as RunManage_Data, for the "cellgen" module with one extra option pair.
     */
    public boolean RunCellgen(){
        System.out.print("[Cell Generator module] ");
        String [] options=new String[]{"-T", "6"};
        String moduleName = "cellgen";
        try {
            //Create a cellgen task on the Site Manager
            Task task = createTask(moduleName, dbNameShort, options);
            task.start(false);
                do {
                    Thread.sleep(SLEEP_INTERVAL);
                    switch (task.getState().value()) {
                        case 1:
                        case 2: System.out.print("#"); break;
                        case 3: System.out.println(" did not complete successfully."); return false;
                        case 4: System.out.println(" completed successfully."); return true;
                        default: System.err.println(moduleName+" Task is still pending after being started. Exiting."); return false;
                    }
                } while (true);
        }
        catch (Exception e) {
            logger.error(e);
            return false;
        }
    }
    /**
     * Same poll loop, for the "profiler" module; its two-element options array adds one name/value
     * pair after U, P and n.
     */
    public boolean RunProfiler(){
        System.out.print("[Prepare Demand module] ");
        String [] options=new String[]{"", ""};
        String moduleName = "profiler";
        try { 
            //Create a profiler task on the Site Manager
            Task task = createTask(moduleName, dbNameShort, options);
            task.start(false);
                do {
                    Thread.sleep(SLEEP_INTERVAL);
                    switch (task.getState().value()) {
                        case 1:
                        case 2: System.out.print("#"); break;
                        case 3: System.out.println(" did not complete successfully."); return false;
                        case 4: System.out.println(" completed successfully."); return true;
                        default: System.err.println("Profiler Task is still pending after being started. Exiting."); return false;
                    }
                } while (true);
        }
        catch (Exception e) {
            logger.error(e);
            return false;
        }
    }

    /**
     * Same poll loop, for the "msa-dta" module.
     */
    public boolean RunMSA_DTA(){
        System.out.print("[DTA - Path Generation module] ");
        String moduleName = "msa-dta";
        String [] options=new String[]{"", ""};
        try { 
            Task task = createTask(moduleName, dbNameShort, options);
            task.start(false);
                do {
                    Thread.sleep(SLEEP_INTERVAL);
                    switch (task.getState().value()) {
                        case 1:
                        case 2: System.out.print("#"); break;
                        case 3: System.out.println(" did not complete successfully."); return false;
                        case 4: System.out.println(" completed successfully."); return true;
                        default: System.err.println(moduleName+" Task is still pending after being started. Exiting."); return false;
                    }
                } while (true);
        }
        catch (Exception e) {
            logger.error(e);
            return false;
        }
    }

    /**
     * Same poll loop, for the "update-cost-dta" module.
     */
    public boolean RunUpdateCost_DTA(){
        System.out.print("[DTA - Dynamic User Equlibrium module] ");
        String moduleName = "update-cost-dta";
        String [] options=new String[]{"", ""};
        try {
            Task task = createTask(moduleName, dbNameShort, options);
            task.start(false);
                do {
                    Thread.sleep(SLEEP_INTERVAL);
                    switch (task.getState().value()) {
                        case 1:
                        case 2: System.out.print("#"); break;
                        case 3: System.out.println(" did not complete successfully."); return false;
                        case 4: System.out.println(" completed successfully."); return true;
                        default: System.err.println("update-cost Task is still pending after being started. Exiting."); return false;
                    }
                } while (true);
        }
        catch (Exception e) {
            logger.error(e);
            return false;
        }
    }

    /**
     * Same poll loop, for the "veh2db" module, which precedes reading vehicle_path_time below.
     */
    public boolean RunOutputToTable(){
        System.out.print("[Import Results modlue] ");
        String moduleName = "veh2db";
        String [] options=new String[]{"", ""};
        try {
            Task task = createTask(moduleName, dbNameShort, options);
            task.start(false);
                do {
                    Thread.sleep(SLEEP_INTERVAL);
                    switch (task.getState().value()) {
                        case 1:
                        case 2: System.out.print("#"); break;
                        case 3: System.out.println(" did not complete successfully."); return false;
                        case 4: System.out.println(" completed successfully."); return true;
                        default: System.err.println(moduleName+" Task is still pending after being started. Exiting."); return false;
                    }
                } while (true);
        }
        catch (Exception e) {
            logger.error(e);
            return false;
        }
    }

    /**
     * The modules must run in this order, and the first failure skips the rest. Every exception is
     * logged and thrown on to the caller, as getTstt and getLinkResult then still hold an earlier run.
     */
    public void execute(boolean isNewData) throws Exception{
        try{
        	// A capacity-only update assumes an earlier uploadData has already filled every table,
        	// and it rewrites only linkdetails.
        	if (isNewData)
        		uploadData();
        	else
        		updateLinkCapacity();
        		 
            if ( !RunManage_Data())
                throw new Exception("Manage Data module failed!!");
            if (!RunCellgen())
                throw new Exception("Cell Gen module failed!!");
            if (!RunProfiler())
                throw new Exception("Profiler module failed!!");
            if (!RunMSA_DTA())
                throw new Exception("MSA DTA module failed!!");
            if (!RunUpdateCost_DTA())
                throw new Exception("Update Cost module failed!!");
            if (!RunOutputToTable())
                throw new Exception("Output to Table module failed!!");
            // Results are read only after all six modules succeed. Each link must already have a
            // result map from the upload or update step, or getLinkResultFromServer throws a
            // NullPointerException.
            getTsttResultFromServer();
            getLinkResultFromServer();
            // The TSTT query sums the whole vehicle_path_time table, so clearing it keeps the next
            // run's sum from including these rows.
            deleteResults();
        }catch (Exception e){
        	logger.error(e);
        	throw e;
        }
    }

    private void deleteResults() throws SQLException {
        Connection conn = getDBConnection();
        Statement stmt=conn.createStatement();
        stmt.execute("DELETE from vehicle_path_time;");
        stmt.close();
        conn.close();
	}

	/**
	 * TSTT is the sum of exit time minus departure over all vehicle rows; for example, vehicles
	 * 100→400 and 200→350 give 450. On an empty table SUM is NULL and getDouble returns 0.
	 */
	private void getTsttResultFromServer() throws SQLException {
        Connection conn = getDBConnection();
        Statement   stmt=conn.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT sum(sim_exittime - sim_departure) "+
                                         "FROM vehicle_path_time;");
        rs.next();
        setTstt(rs.getDouble(1));
        System.out.println("TSTT="+getTstt());
        stmt.close();
        conn.close();
    }
    /**
     * For each link, LinkCost is the average travel time times the value of
     * link_traveltime_step(); for example, an average of 12 and a step of 6 give 72. LinkFlow is
     * the average outflow. An average over no rows is NULL, which is read as 0.0.
     */
    private void getLinkResultFromServer() throws SQLException {
        Connection conn = getDBConnection();
        Map links = getNetwork().getLinks();
        Statement stmt = conn.createStatement();
        for (Integer linkId : (Set<Integer>)links.keySet()) {
            int lid = linkId.intValue();
            Map map = getLinkResult().get(lid);
            
            // The step value does not depend on the link, yet it is queried again on every
            // iteration; reusing one statement closes the previous ResultSet each time.
            ResultSet rs = stmt.executeQuery("SELECT link_traveltime_step( )" );            
            rs.next();
            double time = rs.getDouble(1);
            
            rs = stmt.executeQuery("SELECT avg( traveltime ) FROM link_traveltime(" + (lid+1) + ")" );
            rs.next();
            double avgTravelTime = rs.getDouble(1);
            map.put("LinkCost", avgTravelTime*time);
          
            rs = stmt.executeQuery("SELECT avg( flow ) FROM link_flow_out(" + (lid+1) + ")" );
            rs.next();
            double flow = rs.getDouble(1);
            map.put("LinkFlow", flow);
        }
        stmt.close();
        conn.close();
	}

	public TableDataset getDemandProfile() {
		return demandProfile;
	}

	public void setDemandProfile(TableDataset demandProfile) {
		this.demandProfile = demandProfile;
	}
    /**
     * Defaults to the capacity-only path, so it needs a run database already filled by
     * execute(true).
     */
    public void execute() throws Exception{
    	execute(false);    	
    }  
}
