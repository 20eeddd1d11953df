/*
 * Ingests the bundled building fragility mapping through the ingest wizard into a new local
 * repository, then reads the stored dataset back and checks its format, friendly name and mapping
 * rules.
 */
package ncsa.maeviz.ui.wizards.ingest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.ui.GisTestSupport;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A user ingests the building fragility mapping the MAEviz bundle ships into a local repository
 * with the ingest wizard, choosing the fragility mapping file among the kinds of data.
 */
public class FragilityMappingIngestTest {

	/**
	 * JUnit's TemporaryFolder gives each test fresh folders for state, repository and source, and
	 * deletes them afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fragilityMappingIsIngested() throws Exception {
		GisTestSupport.start(folder.newFolder("state"));
		LocalRepository repository = GisTestSupport.newRepository("Mappings", folder.newFolder("repository"));
		File file = new File(folder.newFolder("source"), "mapping.xml");
		// The wizard is given a file on disk, so the classpath resource is copied out first; the
		// copy fails if the target exists, which the fresh folder rules out.
		Files.copy(getClass().getResourceAsStream("/data/fragilities/buildingFragilityMapping.xml"), file.toPath());

		List<DatasetProperties> found = GisTestSupport.ingestWithWizard(repository, "Fragility mapping file",
				FragilityMappingDatasetIngestPage.INPUT_FILE, file, "Building fragility mapping", "C1 mapping",
				"buildingFragilityMapping");
		assertEquals(1, found.size());
		assertEquals("mapping", found.get(0).getDataFormat());
		MappingDataset mapping = (MappingDataset) repository.retrieveDataset(found.get(0).getDatasetUniqueId(),
				new NullProgressMonitor(), null);
		assertEquals("C1 mapping", mapping.getFriendlyName());
		// The rules must come through the ingest intact, so the mapping's XML must still name
		// STR_C1 from the source file.
		assertTrue(mapping.getFilterMap().asElement().asXML().contains("STR_C1"));
	}
}
