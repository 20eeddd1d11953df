package ncsa.gis.network.analyses;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.jobs.AnalysisRecipeJob;
import ncsa.gis.network.datasets.NetworkDataset;
import ncsa.gis.network.test.Roads;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.test.Recipes;
import ncsa.tools.test.PluginRegistry;

import org.geotools.feature.Feature;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A line shapefile ingested as a street network, as the network ingest page has it done, and the
 * shortest path analysis run on it from a recipe, as its wizard runs it.
 */
public class ShortestPathAnalysisTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Roads a (1-2), b (2-4), c (1-3), d (3-4) and e (1-4): 1 to 4 costs 2 by a and b, 6 by c and
	 * d, 5 by e.
	 */
	@Test
	public void shortestPathTakesTheCheapestLinks() throws Exception {
		PluginRegistry.install();
		LocalRepository cache = LocalRepositories.cache(folder.newFolder("cache"));
		NetworkDataset network = Roads.ingest(cache, folder.newFolder("source"));

		AnalysisRecipeJob job = Recipes.run(ShortestPathAnalysis.ID, Recipes.dataset("network", network),
				Recipes.attribute("startNodeId", "1"), Recipes.attribute("endNodeId", "4"),
				Recipes.attribute("costField", "len_mile"), Recipes.attribute("resultName", "Path"));

		FeatureDataset path = (FeatureDataset) job.getResultByName("shortestpath");
		assertEquals("Path", path.getFriendlyName());
		List<String> names = new ArrayList<String>();
		for (Object o : path.getFeatures()) {
			names.add((String) ((Feature) o).getAttribute("name"));
		}
		Collections.sort(names);
		assertEquals("[a, b]", names.toString());
	}
}
