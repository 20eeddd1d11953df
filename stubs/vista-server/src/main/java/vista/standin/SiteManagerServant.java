/*
 * Stand-in for the Vista server's site manager (IDL interface VISTA::SiteManager): the one operation
 * the program's client calls, createTask.
 */
package vista.standin;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * createTask(module, options) makes a task that runs the module (see Modules) on the database of
 * the network its option "n" names ("vista_" and the name), for the user of option "U". An unknown
 * module, user or network is answered with the exception the client expects.
 */
public class SiteManagerServant extends Servant implements InvokeHandler {

	private final VistaServer server;

	private final POA poa;

	private int tasks;

	public SiteManagerServant(VistaServer server, POA poa) {
		this.server = server;
		this.poa = poa;
	}

	public String[] _all_interfaces(POA poa, byte[] objectId) {
		return new String[] { "IDL:VISTA/SiteManager:1.0" };
	}

	public OutputStream _invoke(String method, InputStream in, ResponseHandler handler) {
		if (!method.equals("createTask"))
			throw new BAD_OPERATION(method);
		String module = in.read_string();
		Map<String, String> options = new HashMap<String, String>();
		for (int n = in.read_long(); n > 0; n--) {
			options.put(in.read_string(), in.read_string());
		}
		if (!Modules.NAMES.contains(module))
			return exception(handler, "NoSuchModuleException", module, "No module " + module);
		if (!VistaServer.USER.equals(options.get("U")))
			return exception(handler, "NoSuchUserException", options.get("U"), "No user " + options.get("U"));
		String database = "vista_" + options.get("n");
		try {
			Connection db = server.connect(database);
			db.close();
		} catch (SQLException e) {
			return exception(handler, "NoSuchNetworkException", options.get("n"), "No network " + options.get("n"));
		}
		try {
			TaskServant task = new TaskServant(++tasks, server, database, module, options);
			OutputStream out = handler.createReply();
			out.write_Object(poa.servant_to_reference(task));
			return out;
		} catch (Exception e) {
			throw new BAD_OPERATION(e.toString());
		}
	}

	/**
	 * A VISTA user exception: its repository id, the name it is about and a message.
	 */
	private OutputStream exception(ResponseHandler handler, String exception, String name, String message) {
		OutputStream out = handler.createExceptionReply();
		out.write_string("IDL:VISTA/" + exception + ":1.0");
		out.write_string(name == null ? "" : name);
		out.write_string(message);
		return out;
	}
}
