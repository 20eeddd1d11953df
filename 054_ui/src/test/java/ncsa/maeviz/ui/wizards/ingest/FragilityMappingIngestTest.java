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
import ncsa.gis.ui.wizards.ingest.DatasetIngestWizard;
import ncsa.gis.ui.wizards.ingest.UserDataPage;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A user ingests the building fragility mapping the MAEviz bundle ships into a local repository
 * with the ingest wizard, choosing the fragility mapping file among the kinds of data.
 */
public class FragilityMappingIngestTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fragilityMappingIsIngested() throws Exception {
		GisTestSupport.start(folder.newFolder("state"));
		LocalRepository repository = GisTestSupport.newRepository("Mappings", folder.newFolder("repository"));
		File file = new File(folder.newFolder("source"), "mapping.xml");
		Files.copy(getClass().getResourceAsStream("/data/fragilities/buildingFragilityMapping.xml"), file.toPath());

		Shell shell = new Shell(Display.getDefault());
		try {
			DatasetIngestWizard wizard = new DatasetIngestWizard();
			wizard.setPresetRepository(repository);
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.create();

			IWizardPage page = wizard.getNamedPage(DatasetIngestWizard.DATASOURCE_TYPE_PAGE);
			GisTestSupport.choose(page.getControl(), "Fragility mapping file");
			page = page.getNextPage();
			dialog.showPage(page);
			((FragilityMappingDatasetIngestPage) page).setValue(FragilityMappingDatasetIngestPage.INPUT_FILE,
					file.getPath());
			assertTrue(page.getErrorMessage(), page.isPageComplete());

			page = page.getNextPage();
			dialog.showPage(page);
			GisTestSupport.choose(page.getControl(), "Building fragility mapping");
			page = page.getNextPage();
			dialog.showPage(page);
			page = page.getNextPage();
			dialog.showPage(page);
			((UserDataPage) page).setValue(UserDataPage.INPUT_DATASET_NAME, "C1 mapping");
			((UserDataPage) page).setValue(UserDataPage.INPUT_VERSION, "1");
			assertTrue(wizard.performFinish());
		} finally {
			shell.dispose();
		}

		List<DatasetProperties> found = repository.listDatasetPropertiesForType("buildingFragilityMapping");
		for (int i = 0; i < 300 && found.isEmpty(); i++) {
			Thread.sleep(100);
			found = repository.listDatasetPropertiesForType("buildingFragilityMapping");
		}
		assertEquals(1, found.size());
		assertEquals("mapping", found.get(0).getDataFormat());
		MappingDataset mapping = (MappingDataset) repository.retrieveDataset(found.get(0).getDatasetUniqueId(),
				new NullProgressMonitor(), null);
		assertEquals("C1 mapping", mapping.getFriendlyName());
		assertTrue(mapping.getFilterMap().asElement().asXML().contains("STR_C1"));
	}
}
