/*
 * Starts the analysis bundle as an Eclipse plugin and, on start, sets up an embedded OGRESCRIPT
 * engine. start builds a non-configuring bootstrap with a home directory and with identity, event
 * and execution managers. It then registers a producer agent and a topic list for MAEVIZ events,
 * and only after that calls configure. The constructor records the instance in a static field,
 * which getDefault returns and stop clears.
 */
package ncsa.analysis.osgi;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import ncsa.tools.elf.core.exceptions.ConfigurationException;
import ncsa.tools.elf.core.internal.DefaultIdentityManager;
import ncsa.tools.elf.core.internal.ElfEventSupport;
import ncsa.tools.elf.embedded.bootstrap.NonConfiguringBootstrap;
import ncsa.tools.elf.embedded.managers.EmbeddedExecutionManager;
import ncsa.tools.events.exceptions.EventSupportException;
import ncsa.tools.events.types.filters.LocalEventFilter;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

	public static final String PLUGIN_ID = "ncsa.analysis";

	/**
	 * Set by the constructor and cleared by stop, so getDefault returns null before the plugin is
	 * constructed and after it stops.
	 */
	private static Activator plugin;

	/** Create instance and register it as the shared plugin. */
	public Activator() {
		super();
		plugin = this;
	}

	/*
	 *  (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		// initialize OGRESCRIPT bootstrap
		NonConfiguringBootstrap bootstrap = new NonConfiguringBootstrap();
		// The engine's home is a TEST_ELF folder under the user's home directory.
		bootstrap.setBootstrapHome(new File(System.getProperty("user.home"), "TEST_ELF"));
		bootstrap.setIdentityManager(new DefaultIdentityManager());		
		bootstrap.setEventManager((ElfEventSupport) ElfEventSupport.getSupport());
		bootstrap.setExecutionManager(new EmbeddedExecutionManager());
		
		// add event producer agent
		ElfEventSupport es = bootstrap.getEventManager();
		LocalEventFilter filter = new LocalEventFilter();
		filter.setTopic("MAEVIZ");
		try {

			es.addProducerAgent(filter);

		} catch (EventSupportException e) {

			// A failure to register the agent aborts start, so configure is never reached.
			throw new ConfigurationException(-2,
					"problem adding event producer agent", e);

		}

		// set event topics
		List<String> topics = new LinkedList<String>();
		topics.add("MAEVIZ");
		es.setTopics(topics);
		
		// Runs last, after every manager, the agent and the topics are in place.
		bootstrap.configure();
	}

	/*
	 *  (non-Javadoc)
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

}
