/*
 * Stand-in for a task of the Vista server (IDL interface VISTA::Task): the operations the program's
 * client calls, start and getState.
 */
package vista.standin;

import java.util.Map;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * One run of a module. start(block) runs it in a thread of its own, or before answering when block
 * is true; getState answers the VISTA::TaskState: pending, running, stopped (failed) or complete.
 */
public class TaskServant extends Servant implements InvokeHandler {

	static final int PENDING = 0;

	static final int RUNNING = 1;

	static final int STOPPED = 3;

	static final int COMPLETE = 4;

	private final int id;

	private final VistaServer server;

	private final String database;

	private final String module;

	private final Map<String, String> options;

	private volatile int state = PENDING;

	public TaskServant(int id, VistaServer server, String database, String module, Map<String, String> options) {
		this.id = id;
		this.server = server;
		this.database = database;
		this.module = module;
		this.options = options;
	}

	public String[] _all_interfaces(POA poa, byte[] objectId) {
		return new String[] { "IDL:VISTA/Task:1.0" };
	}

	public OutputStream _invoke(String method, InputStream in, ResponseHandler handler) {
		OutputStream out;
		if (method.equals("start")) {
			boolean block = in.read_boolean();
			boolean started = state == PENDING;
			if (started) {
				state = RUNNING;
				Thread run = new Thread("Vista task " + id + " " + module) {
					public void run() {
						runModule();
					}
				};
				run.start();
				if (block) {
					try {
						run.join();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
			out = handler.createReply();
			out.write_boolean(started);
		} else if (method.equals("getState")) {
			out = handler.createReply();
			out.write_long(state);
		} else {
			throw new BAD_OPERATION(method);
		}
		return out;
	}

	private void runModule() {
		try {
			new Modules(server.connect(database), options).run(module);
			state = COMPLETE;
		} catch (Exception e) {
			System.err.println("Vista task " + id + " " + module + " failed: " + e);
			state = STOPPED;
		}
	}
}
