/*
 * Stand-in for the Vista dynamic traffic assignment server, an outside server that can't be had. It
 * answers what the program's Vista client (039_dtavista) calls, on this machine.
 */
package vista.standin;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * A Vista server as its client finds it: a PostgreSQL server holding the database "vista", whose
 * table manager holds the IOR of the CORBA site manager, and the network database ("vista_" and the
 * network's name) the client fills with nodes, links, demand and options and reads the results
 * from. The site manager creates tasks that run the modules on that database (see Modules).
 * <p>
 * The PostgreSQL server is a private one, kept in a folder and listening on 127.0.0.1 only, with
 * one user who may log in without a password; it needs Debian's postgresql package. Started as
 * root, the database runs as the user postgres.
 */
public class VistaServer {

	public static final String USER = "vista";

	public static final String PASSWORD = "vista";

	public static final String NETWORK = "maeviz";

	private final File folder;

	private final int port;

	private ORB orb;

	private VistaServer(File folder, int port) {
		this.folder = folder;
		this.port = port;
	}

	/**
	 * Starts the database in the folder (made there the first time), prepares the database of the
	 * network, and the site manager.
	 */
	public static VistaServer start(File folder, int port, String network) throws Exception {
		VistaServer server = new VistaServer(folder, port);
		server.startDatabase();
		try {
			server.prepare(network);
			server.startSiteManager();
		} catch (Exception e) {
			server.stop();
			throw e;
		}
		return server;
	}

	/**
	 * Starts on a free port, for tests.
	 */
	public static VistaServer start(File folder, String network) throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return start(folder, port, network);
	}

	/**
	 * @return whether this machine has the PostgreSQL server programs
	 */
	public static boolean isAvailable() {
		return binary("initdb") != null;
	}

	/**
	 * The value of the Vista preference "Vista Server": host and port of the database.
	 */
	public String getHost() {
		return "127.0.0.1:" + port;
	}

	public void stop() throws Exception {
		if (orb != null) {
			orb.shutdown(false);
			orb = null;
		}
		run(binary("pg_ctl"), "-D", data().getPath(), "-m", "fast", "stop");
	}

	/**
	 * vista.standin.VistaServer [folder [port]]: folder defaults to vista-standin in the temporary
	 * folder, port to 5433.
	 */
	public static void main(String[] args) throws Exception {
		File folder = new File(args.length > 0 ? args[0] : System.getProperty("java.io.tmpdir") + "/vista-standin");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 5433;
		final VistaServer server = start(folder, port, NETWORK);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					server.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		System.out.println("Vista stand-in: server " + server.getHost() + ", user " + USER + ", password "
				+ PASSWORD + ", database vista_" + NETWORK + " (short name " + NETWORK + ")");
		server.orb.run();
	}

	// ---------------------------------------------------------------------------------------
	// The database
	// ---------------------------------------------------------------------------------------

	private File data() {
		return new File(folder, "data");
	}

	private void startDatabase() throws Exception {
		if (!isAvailable())
			throw new IllegalStateException("No PostgreSQL server programs (initdb, pg_ctl) on this machine");
		folder.mkdirs();
		if (!new File(data(), "PG_VERSION").exists()) {
			if (isRoot())
				run("chown", "-R", "postgres", folder.getPath());
			run(binary("initdb"), "-D", data().getPath(), "-U", USER, "--auth=trust", "-E", "UTF8");
		}
		run(binary("pg_ctl"), "-D", data().getPath(), "-w", "-l", new File(folder, "postgresql.log").getPath(),
				"-o", "-p " + port + " -c listen_addresses=127.0.0.1 -k " + folder.getPath(), "start");
	}

	/**
	 * The vista database with its manager table, and the network's database with the tables and
	 * functions the client and the modules use.
	 */
	private void prepare(String network) throws SQLException {
		Connection db = connect("postgres");
		try {
			for (String name : new String[] { "vista", "vista_" + network }) {
				PreparedStatement exists = db.prepareStatement("SELECT 1 FROM pg_database WHERE datname = ?");
				exists.setString(1, name);
				ResultSet rs = exists.executeQuery();
				if (!rs.next()) {
					// a name is no parameter: it is checked instead
					if (!name.matches("[a-z_][a-z0-9_]*"))
						throw new SQLException("Bad network name " + network);
					db.createStatement().execute("CREATE DATABASE " + name);
				}
				exists.close();
			}
		} finally {
			db.close();
		}
		execute("vista", "CREATE TABLE IF NOT EXISTS manager (ior text)");
		execute("vista_" + network, "CREATE TABLE IF NOT EXISTS options (name text, value integer)",
				"CREATE TABLE IF NOT EXISTS nodes (id integer, type integer, x double precision, y double precision)",
				"CREATE TABLE IF NOT EXISTS links (id integer, type integer, lanes integer, points text)",
				"CREATE TABLE IF NOT EXISTS linkdetails (id integer, type integer, source integer, destination integer,"
						+ " length double precision, speed double precision, capacity double precision, lanes integer)",
				"CREATE TABLE IF NOT EXISTS demand_profile (profile integer, fraction double precision,"
						+ " start_time integer, end_time integer)",
				"CREATE TABLE IF NOT EXISTS static_od (id integer, type integer, origin integer, destination integer,"
						+ " demand integer)",
				"CREATE TABLE IF NOT EXISTS vehicles (id integer, origin integer, destination integer,"
						+ " departure double precision)",
				"CREATE TABLE IF NOT EXISTS vehicle_paths (vehicle integer, seq integer, link integer)",
				"CREATE TABLE IF NOT EXISTS vehicle_path_time (vehicle integer, sim_departure double precision,"
						+ " sim_exittime double precision)",
				"CREATE TABLE IF NOT EXISTS link_result (id integer, step integer, traveltime double precision,"
						+ " flow double precision)",
				"CREATE OR REPLACE FUNCTION link_traveltime_step() RETURNS integer AS "
						+ "'SELECT coalesce(max(value), 6) FROM options WHERE name = ''cell-time-step''' LANGUAGE sql",
				"CREATE OR REPLACE FUNCTION link_traveltime(integer) RETURNS TABLE (traveltime double precision) AS "
						+ "'SELECT traveltime FROM link_result WHERE id = $1' LANGUAGE sql",
				"CREATE OR REPLACE FUNCTION link_flow_out(integer) RETURNS TABLE (flow double precision) AS "
						+ "'SELECT flow FROM link_result WHERE id = $1' LANGUAGE sql");
	}

	private void execute(String database, String... statements) throws SQLException {
		Connection db = connect(database);
		try {
			Statement statement = db.createStatement();
			for (String sql : statements) {
				statement.execute(sql);
			}
			statement.close();
		} finally {
			db.close();
		}
	}

	Connection connect(String database) throws SQLException {
		return DriverManager.getConnection("jdbc:postgresql://" + getHost() + "/" + database, USER, PASSWORD);
	}

	// ---------------------------------------------------------------------------------------
	// The site manager
	// ---------------------------------------------------------------------------------------

	private void startSiteManager() throws Exception {
		Properties properties = new Properties();
		properties.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
		orb = ORB.init(new String[0], properties);
		POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		root.the_POAManager().activate();
		String ior = orb.object_to_string(root.servant_to_reference(new SiteManagerServant(this, root)));
		Connection vista = connect("vista");
		try {
			vista.createStatement().execute("DELETE FROM manager");
			PreparedStatement insert = vista.prepareStatement("INSERT INTO manager VALUES (?)");
			insert.setString(1, ior);
			insert.executeUpdate();
			insert.close();
		} finally {
			vista.close();
		}
	}

	// ---------------------------------------------------------------------------------------
	// Programs
	// ---------------------------------------------------------------------------------------

	private static boolean isRoot() {
		return "root".equals(System.getProperty("user.name"));
	}

	/**
	 * The PostgreSQL program on the path, else in Debian's /usr/lib/postgresql/VERSION/bin.
	 */
	private static String binary(String name) {
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
			if (new File(dir, name).canExecute())
				return new File(dir, name).getPath();
		}
		String[] versions = new File("/usr/lib/postgresql").list();
		if (versions != null) {
			Arrays.sort(versions);
			for (int i = versions.length - 1; i >= 0; i--) {
				File program = new File("/usr/lib/postgresql/" + versions[i] + "/bin", name);
				if (program.canExecute())
					return program.getPath();
			}
		}
		return null;
	}

	/**
	 * Runs a program to its end, as the user postgres when root runs a PostgreSQL program.
	 */
	private static void run(String... command) throws IOException, InterruptedException {
		List<String> line = new ArrayList<String>();
		if (isRoot() && !command[0].equals("chown"))
			line.addAll(Arrays.asList("runuser", "-u", "postgres", "--"));
		line.addAll(Arrays.asList(command));
		Process process = new ProcessBuilder(line).redirectErrorStream(true).redirectOutput(
				ProcessBuilder.Redirect.INHERIT).start();
		if (process.waitFor() != 0)
			throw new IOException("Failed: " + line);
	}
}
