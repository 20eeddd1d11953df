package ncsa.analysis.test;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.State;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.UseCase;
import ncsa.tools.elf.core.internal.DefaultIdentityManager;
import ncsa.tools.elf.core.internal.ElfEventSupport;
import ncsa.tools.elf.embedded.bootstrap.NonConfiguringBootstrap;
import ncsa.tools.elf.embedded.managers.EmbeddedExecutionManager;
import ncsa.tools.events.types.filters.LocalEventFilter;
import ncsa.tools.test.PluginRegistry;

/**
 * The analysis platform as the tests of the modules that run use cases need it (published in the
 * ncsa.analysis test-jar): the registry of the plugin.xml files and the ELF platform, started as
 * ncsa.analysis.osgi.Activator starts it; and a use case run as the Execute button runs it.
 */
public class AnalysisPlatform {

	private static boolean started;

	/**
	 * Installs the registry and starts the ELF platform. Later calls do nothing.
	 */
	public static synchronized void start() throws Exception {
		if (started)
			return;
		PluginRegistry.install();
		NonConfiguringBootstrap bootstrap = new NonConfiguringBootstrap();
		bootstrap.setIdentityManager(new DefaultIdentityManager());
		bootstrap.setEventManager(ElfEventSupport.getSupport());
		bootstrap.setExecutionManager(new EmbeddedExecutionManager());
		LocalEventFilter filter = new LocalEventFilter();
		filter.setTopic("MAEVIZ"); //$NON-NLS-1$
		bootstrap.getEventManager().addProducerAgent(filter);
		bootstrap.getEventManager().setTopics(Arrays.asList("MAEVIZ")); //$NON-NLS-1$
		bootstrap.configure();
		started = true;
	}

	/**
	 * A node of a new use case, made from the description of the analysis.
	 */
	public static AnalysisNode node(String analysis) {
		return new UseCase().addAnalysisNode(AnalysisManager.getInstance().getCachedAnalysisDescriptions().get(analysis));
	}

	/**
	 * Runs the use case as the Execute button does and waits for it to end, which it must within
	 * the given seconds.
	 */
	public static void run(UseCase useCase, int seconds) throws Exception {
		final CountDownLatch finished = new CountDownLatch(1);
		useCase.addObserver(new Observer() {
			public void update(Observable o, Object change) {
				if ("currentState".equals(change) && ((UseCase) o).getCurrentState() >= State.DONE) //$NON-NLS-1$
					finished.countDown();
			}
		});
		AnalysisManager.getInstance().executeUseCase(useCase);
		assertTrue(finished.await(seconds, TimeUnit.SECONDS));
	}
}
