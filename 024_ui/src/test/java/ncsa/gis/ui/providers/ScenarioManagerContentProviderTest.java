/*
 * Ingests a shapefile into a local repository, creates a scenario, then loads the dataset for that
 * scenario and adds it through UIUtils, using a temporary shell. A ScenarioManagerContentProvider
 * on that shell must list the scenario at the manager's top level. The provider must then show the
 * scenario's MapContext as a child, and under it one GISMapLayer labeled with the dataset's
 * friendly name and holding the same dataset. The shell is disposed in finally, even when an
 * assertion fails.
 */
package ncsa.gis.ui.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import ncsa.gis.Dataset;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.Scenarios;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.GisTestSupport;
import ncsa.gis.ui.util.UIUtils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.geotools.map.MapContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A user creates a scenario and adds a repository dataset to it; the scenarios view then shows
 * the dataset as a layer of the scenario's map.
 */
public class ScenarioManagerContentProviderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void addedDatasetIsShownAsMapLayer() throws Exception {
		GisTestSupport.start(folder.newFolder("state"));
		LocalRepository repository = GisTestSupport.newRepository("Scenario data", folder.newFolder("repository"));
		File shp = GisTestSupport.writeBlocks(folder.newFolder("source"));
		DatasetId id = GisTestSupport.ingest(repository, shp, "City blocks");

		Scenario scenario = Scenarios.add("Flood test");

		Shell shell = new Shell(Display.getDefault());
		try {
			// The dataset is loaded for this scenario by id first and only then added to the
			// scenario.
			Dataset dataset = UIUtils.loadDataset(shell, scenario, id);
			UIUtils.addDatasetToScenario(shell, scenario, dataset);

			ScenarioManagerContentProvider provider = new ScenarioManagerContentProvider(shell);
			assertTrue(Arrays.asList(provider.getElements(ScenarioManager.getScenarioManager())).contains(scenario));
			MapContext map = null;
			// The last MapContext among the scenario's children is kept. If there is none, map
			// stays null when it is passed to getChildren.
			for (Object child : provider.getChildren(scenario)) {
				if (child instanceof MapContext)
					map = (MapContext) child;
			}
			// The layer is made in a background job.
			Object[] layers = provider.getChildren(map);
			// Polls every 100 ms, for at most 100 tries or about ten seconds, until the map has a
			// child.
			for (int i = 0; i < 100 && layers.length == 0; i++) {
				Thread.sleep(100);
				layers = provider.getChildren(map);
			}
			assertEquals(1, layers.length);
			assertEquals("City blocks", new ScenarioManagerLabelProvider().getText(layers[0]));
			// The layer must carry the dataset that was added, compared with equals.
			assertEquals(dataset, ((GISMapLayer) layers[0]).getDataset());
		} finally {
			shell.dispose();
		}
	}
}
