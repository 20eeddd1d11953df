/*
 * Builds an empty local repository in a per-test folder, ingests the bundled building fragility
 * file into it, and reads it back by the returned id. The checks cover the round trip: type id,
 * the count of fragility sets, the curves of one set, the value of one curve, the metadata class
 * and the stored copy on disk.
 */
package ncsa.maeviz.datasets.factories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.types.DatasetId;
import ncsa.gis.repositories.LocalRepository;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.fragilitycurves.StandardCurveFragility;
import ncsa.maeviz.metadata.FragilityMetadata;
import ncsa.maeviz.types.FragilityDatasetProperties;
import ncsa.maeviz.types.FragilitySet;
import ncsa.tools.test.PluginRegistry;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A fragility file ingested into a local repository as the ingest wizard does, then read back as
 * the scenario reads its datasets.
 */
public class FragilityDatasetFactoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void registry() {
		PluginRegistry.install();
	}

	@Test
	public void ingestAndRead() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// JUnit's TemporaryFolder gives each test a fresh folder and deletes it afterwards, so the
		// repository always starts empty.
		params.put(LocalRepository.PARAM_LOCATION, folder.newFolder("repository").getPath());
		LocalRepository repository = new LocalRepository();
		// A false return means no connection, and asserting it stops the test before any ingest.
		assertTrue(repository.initializeConnection(params));

		FragilityDatasetProperties properties = new FragilityDatasetProperties();
		properties.setName("Building fragilities");
		properties.setTypeId("ncsa.maeviz.schemas.buildingFragilities.v1.0");
		properties.setDataFormat(FragilityDataset.TAG_FORMAT);
		URI file = getClass().getResource("/data/fragilities/buildingFragilities.xml").toURI();
		// The returned id is the only handle used later, both to retrieve the dataset and to find
		// its stored file.
		DatasetId id = repository.ingest(properties, null, Collections.singletonList(file));

		FragilityDataset dataset = (FragilityDataset) repository.retrieveDataset(id, null, null);
		assertEquals("ncsa.maeviz.schemas.buildingFragilities.v1.0", dataset.getTypeId());
		assertEquals(6, dataset.getFragilitySets().size());
		FragilitySet set = dataset.getFragilitySet("STR_C1");
		assertEquals(3, set.getFragilities().size());
		// a curve saved without a curve-type is a standard curve; at its median it gives 0.5
		StandardCurveFragility curve = (StandardCurveFragility) set.getFragilities().get(1);
		assertEquals(0.5, curve.getValueAtPoint(0.6), 1e-9);
		assertTrue(dataset.getMetadata() instanceof FragilityMetadata);
		// The id's location is a URI string; this checks that the ingested copy exists on disk.
		assertTrue(new File(URI.create(id.getLocation())).exists());
	}
}
