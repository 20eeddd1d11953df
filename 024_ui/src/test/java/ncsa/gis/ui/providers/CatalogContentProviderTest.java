/*
 * Ingests the written shapefile as "Catalog blocks" into a new local repository. It then builds a
 * CatalogContentProvider for an array of type names, reads its elements from
 * RepositoryManager.getInstance(), and collects the names. The dataset must appear for
 * DatasetUtils.POLYGONS and be absent for an array holding only "Point".
 */
package ncsa.gis.ui.providers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.ui.GisTestSupport;
import ncsa.gis.util.DatasetUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The dataset search of an analysis field lists the repositories' datasets of the geometry types
 * the field takes.
 */
public class CatalogContentProviderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsRepositoryDatasetsOfTheFieldsGeometryTypes() throws Exception {
		GisTestSupport.start(folder.newFolder("state"));
		LocalRepository repository = GisTestSupport.newRepository("Catalog", folder.newFolder("repository"));
		GisTestSupport.ingest(repository, GisTestSupport.writeBlocks(folder.newFolder("source")), "Catalog blocks");

		assertTrue(names(DatasetUtils.POLYGONS).contains("Catalog blocks"));
		// The same provider class, given only "Point", must leave the polygon dataset out.
		assertFalse(names(new String[] { "Point" }).contains("Catalog blocks"));
	}

	/**
	 * Every element is cast to DatasetProperties, so an element of any other class fails the test
	 * with a ClassCastException.
	 */
	private List<String> names(String[] types) {
		List<String> names = new ArrayList<String>();
		for (Object element : new CatalogContentProvider(types).getElements(RepositoryManager.getInstance()))
			names.add(((DatasetProperties) element).getName());
		return names;
	}
}
