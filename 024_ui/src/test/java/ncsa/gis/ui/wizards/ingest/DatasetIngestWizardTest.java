/*
 * Each test starts from its own state folder, makes a local repository, writes an input file, and
 * has GisTestSupport.ingestWithWizard fill the wizard's pages. The arguments are a format label,
 * the page's input-file key, the file, and three more strings, one of them the dataset name. The
 * returned properties are then checked; the table test additionally reads the stored dataset back
 * from the repository.
 */
package ncsa.gis.ui.wizards.ingest;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.ui.GisTestSupport;

import org.eclipse.core.runtime.NullProgressMonitor;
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

		List<DatasetProperties> found = GisTestSupport.ingestWithWizard(repository, "Shapefile",
				ShapeFileDatasetIngestPage.INPUT_SHP_FILE, shp, "Polygons", "City blocks", "anonymousPolygon");
		assertEquals(1, found.size());
		assertEquals("City blocks", found.get(0).getName());
		// The type id must equal the polygon schema constant kept in GisTestSupport.
		assertEquals(GisTestSupport.POLYGON_SCHEMA, found.get(0).getTypeId());
	}

	@Test
	public void ingestsCsvTableIntoRepository() throws Exception {
		GisTestSupport.start(folder.newFolder("state"));
		LocalRepository repository = GisTestSupport.newRepository("Table target", folder.newFolder("repository"));
		File csv = new File(folder.newFolder("source"), "ratios.csv");
		FileWriter out = new FileWriter(csv);
		// The first row names the columns and the second gives each column's Java class. The two
		// rows after them are data, which is why the row count expected below is 2.
		out.write("State,Ratio\njava.lang.String,java.lang.String\nLow,0.1\nHigh,0.9\n");
		out.close();

		List<DatasetProperties> found = GisTestSupport.ingestWithWizard(repository, "Table file (CSV)",
				TableDatasetIngestPage.INPUT_FILE, csv, "Test table", "Ratios", "testTable");
		assertEquals(1, found.size());
		// The dataset is read back by its unique id with a NullProgressMonitor and null as the
		// last argument.
		TableDataset table = (TableDataset) repository.retrieveDataset(found.get(0).getDatasetUniqueId(),
				new NullProgressMonitor(), null);
		assertEquals(2, table.getTableModel().getRowCount());
		// Row 1, column 1 is the Ratio of "High". It is expected as the String "0.9", matching the
		// declared column class.
		assertEquals("0.9", table.getTableModel().getValueAt(1, 1));
	}
}
