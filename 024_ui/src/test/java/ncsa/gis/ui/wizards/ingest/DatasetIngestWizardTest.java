package ncsa.gis.ui.wizards.ingest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.ui.GisTestSupport;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A user ingests a small shapefile, and a CSV table, into a local repository with the ingest wizard,
 * page by page.
 */
public class DatasetIngestWizardTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void ingestsShapefileIntoRepository() throws Exception {
		GisTestSupport.start(folder.newFolder("state"));
		LocalRepository repository = GisTestSupport.newRepository("Ingest target", folder.newFolder("repository"));
		File shp = GisTestSupport.writeBlocks(folder.newFolder("source"));

		Shell shell = new Shell(Display.getDefault());
		try {
			DatasetIngestWizard wizard = new DatasetIngestWizard();
			wizard.setPresetRepository(repository);
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.create();

			SelectDatasourceTypePage typePage = (SelectDatasourceTypePage) wizard
					.getNamedPage(DatasetIngestWizard.DATASOURCE_TYPE_PAGE);
			GisTestSupport.choose(typePage.getControl(), "Shapefile");
			IWizardPage page = typePage.getNextPage();
			dialog.showPage(page);
			((ShapeFileDatasetIngestPage) page).setValue(ShapeFileDatasetIngestPage.INPUT_SHP_FILE, shp.getPath());
			assertTrue(page.getErrorMessage(), page.isPageComplete());

			page = page.getNextPage();
			dialog.showPage(page);
			GisTestSupport.choose(page.getControl(), "Polygons");
			assertTrue(page.getErrorMessage(), page.isPageComplete());

			page = page.getNextPage();
			dialog.showPage(page);
			page = page.getNextPage();
			dialog.showPage(page);
			((UserDataPage) page).setValue(UserDataPage.INPUT_DATASET_NAME, "City blocks");
			((UserDataPage) page).setValue(UserDataPage.INPUT_VERSION, "1");

			assertTrue(wizard.canFinish());
			assertTrue(wizard.performFinish());
		} finally {
			shell.dispose();
		}

		List<DatasetProperties> found = ingested(repository, "anonymousPolygon");
		assertEquals(1, found.size());
		assertEquals("City blocks", found.get(0).getName());
		assertEquals(GisTestSupport.POLYGON_SCHEMA, found.get(0).getTypeId());
	}

	@Test
	public void ingestsCsvTableIntoRepository() throws Exception {
		GisTestSupport.start(folder.newFolder("state"));
		LocalRepository repository = GisTestSupport.newRepository("Table target", folder.newFolder("repository"));
		File csv = new File(folder.newFolder("source"), "ratios.csv");
		FileWriter out = new FileWriter(csv);
		out.write("State,Ratio\njava.lang.String,java.lang.String\nLow,0.1\nHigh,0.9\n");
		out.close();

		Shell shell = new Shell(Display.getDefault());
		try {
			DatasetIngestWizard wizard = new DatasetIngestWizard();
			wizard.setPresetRepository(repository);
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.create();

			SelectDatasourceTypePage typePage = (SelectDatasourceTypePage) wizard
					.getNamedPage(DatasetIngestWizard.DATASOURCE_TYPE_PAGE);
			GisTestSupport.choose(typePage.getControl(), "Table file (CSV)");
			IWizardPage page = typePage.getNextPage();
			dialog.showPage(page);
			((TableDatasetIngestPage) page).setValue(TableDatasetIngestPage.INPUT_FILE, csv.getPath());
			assertTrue(page.getErrorMessage(), page.isPageComplete());

			page = page.getNextPage();
			dialog.showPage(page);
			GisTestSupport.choose(page.getControl(), "Test table");
			page = page.getNextPage();
			dialog.showPage(page);
			page = page.getNextPage();
			dialog.showPage(page);
			((UserDataPage) page).setValue(UserDataPage.INPUT_DATASET_NAME, "Ratios");
			((UserDataPage) page).setValue(UserDataPage.INPUT_VERSION, "1");
			assertTrue(wizard.performFinish());
		} finally {
			shell.dispose();
		}

		List<DatasetProperties> found = ingested(repository, "testTable");
		assertEquals(1, found.size());
		TableDataset table = (TableDataset) repository.retrieveDataset(found.get(0).getDatasetUniqueId(),
				new NullProgressMonitor(), null);
		assertEquals(2, table.getTableModel().getRowCount());
		assertEquals("0.9", table.getTableModel().getValueAt(1, 1));
	}

	/** The datasets of the type in the repository, once the ingest job has stored one. */
	private static List<DatasetProperties> ingested(LocalRepository repository, String type) throws Exception {
		List<DatasetProperties> found = null;
		for (int i = 0; i < 300; i++) {
			found = repository.listDatasetPropertiesForType(type);
			if (!found.isEmpty())
				break;
			Thread.sleep(100);
		}
		return found;
	}
}
