package ncsa.maeviz.hazard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.State;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.UseCase;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.util.RasterUtils;
import ncsa.maeviz.hazard.datasets.HazardDataset;
import ncsa.tools.elf.core.internal.DefaultIdentityManager;
import ncsa.tools.elf.core.internal.ElfEventSupport;
import ncsa.tools.elf.embedded.bootstrap.NonConfiguringBootstrap;
import ncsa.tools.elf.embedded.managers.EmbeddedExecutionManager;
import ncsa.tools.events.types.filters.LocalEventFilter;
import ncsa.tools.test.PluginRegistry;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The scenario earthquake as the analysis view runs it: a node of a use case made from its
 * description, compiled into a script (define the earthquake, evaluate it on each grid cell, make
 * the hazard result) and run; the result is stored in the cache repository and read back.
 */
public class ScenarioEarthquakeScriptTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void platform() throws Exception {
		PluginRegistry.install();
		// as ncsa.analysis.osgi.Activator starts the ELF platform
		NonConfiguringBootstrap bootstrap = new NonConfiguringBootstrap();
		bootstrap.setIdentityManager(new DefaultIdentityManager());
		bootstrap.setEventManager(ElfEventSupport.getSupport());
		bootstrap.setExecutionManager(new EmbeddedExecutionManager());
		LocalEventFilter filter = new LocalEventFilter();
		filter.setTopic("MAEVIZ");
		bootstrap.getEventManager().addProducerAgent(filter);
		bootstrap.getEventManager().setTopics(Arrays.asList("MAEVIZ"));
		bootstrap.configure();

		Map<String, String> params = new HashMap<String, String>();
		params.put(LocalRepository.PARAM_LOCATION, folder.newFolder("cache").getPath());
		LocalRepository cache = new LocalRepository();
		assertTrue(cache.initializeConnection(params));
		RepositoryManager.getInstance().registerRepository(RepositoryManager.CACHE_REPOSITORY_ID, cache);
	}

	/**
	 * Magnitude 6.5 with one attenuation model, PGA on a 0.1 degree grid east of the epicentre: the
	 * stored raster falls from cell to cell away from it, and keeps its earthquake.
	 */
	@Test
	public void pgaFallsWithDistance() throws Exception {
		UseCase useCase = new UseCase();
		AnalysisNode node = useCase.addAnalysisNode(AnalysisManager.getInstance().getCachedAnalysisDescriptions().get(
				"scenario-earthquake"));
		node.loadDefaults();
		node.getParameter("hazard.resultName").setActualValue("Scenario PGA");
		node.getParameter("attenuation").setActualValue("Boore, Joyner and Fumal (1997)");
		node.getParameter("latitude").setActualValue(Double.valueOf(35.0));
		node.getParameter("longitude").setActualValue(Double.valueOf(-90.0));
		node.getParameter("magnitude").setActualValue(Double.valueOf(6.5));
		node.getParameter("minx").setActualValue(Double.valueOf(-90.0));
		node.getParameter("maxx").setActualValue(Double.valueOf(-89.5));
		node.getParameter("miny").setActualValue(Double.valueOf(34.9));
		node.getParameter("maxy").setActualValue(Double.valueOf(35.1));
		assertTrue(useCase.isValid());

		final CountDownLatch finished = new CountDownLatch(1);
		useCase.addObserver(new Observer() {
			public void update(Observable o, Object change) {
				if ("currentState".equals(change) && ((UseCase) o).getCurrentState() >= State.DONE)
					finished.countDown();
			}
		});
		AnalysisManager.getInstance().executeUseCase(useCase);
		assertTrue(finished.await(60, TimeUnit.SECONDS));

		assertEquals(String.valueOf(useCase.getThrowable()), State.DONE, useCase.getCurrentState());
		HazardDataset result = (HazardDataset) node.getResultDatasets().get(0);
		assertEquals("Scenario PGA", result.getFriendlyName());
		assertEquals(6.5, result.getScenarioEarthquake().getRuptureParameters().getMagnitude(), 0);
		GeometryFactory geometry = new GeometryFactory();
		double previous = Double.MAX_VALUE;
		for (double longitude = -89.95; longitude < -89.5; longitude += 0.1) {
			double value = RasterUtils.findRasterPoint(geometry.createPoint(new Coordinate(longitude, 35.0)), result);
			assertTrue("PGA " + value + " at " + longitude, value > 0 && value < previous);
			previous = value;
		}
	}
}
