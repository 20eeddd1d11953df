/*
 * Tests MigrateRepositoryTask by writing small old-layout repositories into a JUnit temporary
 * folder, running the task through migrate, then reopening the result with LocalRepositories.open
 * and reading the datasets back. writeOldRepository and writeProperties lay down a shapefile under
 * datasets/<key>/converted and its serialized properties as properties/<key>.mvz. Their
 * recordedBase argument lets the properties name a folder other than the one actually written,
 * which the repair test uses to imitate a moved repository. Passing the same folder as source and
 * destination exercises the in-place repair.
 */
package ncsa.gis.repositoryconverter.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.DefaultSetDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.datasets.properties.MappedDatasetProperties;
import ncsa.gis.map.PropertyMatch;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.test.Shapefiles;
import ncsa.gis.types.AttributeMap;
import ncsa.gis.types.DatasetId;
import ncsa.gis.util.MatchUtils;
import ncsa.tools.common.util.PathUtils;
import ncsa.tools.common.types.filters.MatchClause;
import ncsa.tools.common.types.filters.MatchStatement;
import ncsa.tools.common.util.XmlUtils;
import ncsa.tools.test.PluginRegistry;

import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

/**
 * Migrating a local repository of the older layout (upper case attribute names, no guid) to a new
 * folder, and repairing one in place, as the Migrate and Repair actions do.
 */
public class MigrateRepositoryTaskTest
{
	/**
	 * Schema id used as the type of the sites dataset and as the mapping target in the rules test;
	 * its descriptor is looked up through SchemaProvider.
	 */
	private static final String POINTS = "ncsa.gis.schemas.anonymousPoint.v.1.0";

	/**
	 * A fresh folder for each test, so every test's "old" and "new" folders sit under their own
	 * root and no test sees another's files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void registry()
	{
		// @BeforeClass runs this once for the whole class, before any test.
		PluginRegistry.install();
	}

	@Test
	public void migratedRepositoryHasItsDatasetsWithGuids() throws Exception
	{
		File source = folder.newFolder("old");
		writeOldRepository(source, source);
		// Left uncreated; the test relies on the task to produce it.
		File destination = new File(folder.getRoot(), "new");

		migrate(source, destination);

		LocalRepository migrated = LocalRepositories.open(destination);
		List<DatasetProperties> all = migrated.listAllDatasetProperties();
		assertEquals(1, all.size());
		// The migrated key is the old key "sites" with an "m" in front; the default-set test
		// expects the same prefix in "mdefaults".
		assertEquals("msites", all.get(0).getDatasetUniqueId().getKey());
		assertSchool(migrated, all.get(0));
	}

	/**
	 * A dataset that has its guids already, under an upper case name, keeps them.
	 */
	@Test
	public void migratedDatasetKeepsItsUpperCaseGuids() throws Exception
	{
		File source = folder.newFolder("old");
		writeOldRepository(source, source);
		// Same path writeOldRepository used, so this overwrites the sites shapefile with one that
		// adds a 36-wide GUID column.
		File converted = new File(source, "datasets/sites/converted");
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
			AttributeTypeFactory.newAttributeType("the_geom", Point.class),
			AttributeTypeFactory.newAttributeType("NAME", String.class, true, 20),
			AttributeTypeFactory.newAttributeType("GUID", String.class, true, 36) }, "sites");
		Shapefiles.write(new File(converted, "sites.shp"), type, new Object[] {
			new GeometryFactory().createPoint(new Coordinate(-90.0, 38.0)), "school", "6f1c2a4e-school" });
		File destination = new File(folder.getRoot(), "new");

		migrate(source, destination);

		LocalRepository migrated = LocalRepositories.open(destination);
		FeatureDataset dataset = (FeatureDataset) migrated.retrieveDataset(migrated.listAllDatasetProperties().get(0)
			.getDatasetUniqueId(), new FakeProgressMonitor(), null);
		Feature feature = (Feature) dataset.getFeatures().iterator().next();
		// Reading the value written above under FeatureDataset.FEATURE_GUID shows the guid was
		// carried over, not replaced by a new one.
		assertEquals("6f1c2a4e-school", feature.getAttribute(FeatureDataset.FEATURE_GUID));
	}

	/**
	 * Mapping rules name the attributes, so they follow them to lower case.
	 */
	@Test
	public void migratedMappingRulesNameTheLowerCaseAttributes() throws Exception
	{
		File source = folder.newFolder("old");
		File converted = new File(source, "datasets/rules/converted");
		converted.mkdirs();
		MatchClause clause = new MatchClause();
		// The rule names the attribute in upper case, as the old layout did.
		clause.addStatement(new MatchStatement("STRUCT_TYP", "W1", MatchStatement.EQUALS));
		PropertyMatch match = new PropertyMatch();
		match.setKey("wood");
		match.getMatchFilter().addClause(clause);
		MappingDataset mapping = new MappingDataset();
		mapping.getFilterMap().addPropertyMatch(match);
		XmlUtils.serializeUserFacingBeanToFile(mapping, new File(converted, "rules.xml").getPath());
		MappedDatasetProperties properties = new MappedDatasetProperties();
		properties.setName("rules");
		properties.setDataFormat(MappingDataset.FORMAT);
		// saved properties need a mapping with a target schema; any schema does here
		properties.setMapping(new AttributeMap(SchemaProvider.getSchemaDescriptor(POINTS)));
		writeProperties(source, source, properties);
		File destination = new File(folder.getRoot(), "new");

		migrate(source, destination);

		LocalRepository migrated = LocalRepositories.open(destination);
		MappingDataset read = (MappingDataset) migrated.retrieveDataset(migrated.listAllDatasetProperties().get(0)
			.getDatasetUniqueId(), new FakeProgressMonitor(), null);
		// The record uses the lower case name "struct_typ", so "wood" comes back only if migration
		// rewrote the statement's attribute to lower case.
		assertEquals("wood", MatchUtils.findMatchedKey(Collections.<String, Object> singletonMap("struct_typ", "W1"),
			read.getFilterMap()));
	}

	/**
	 * Datasets in other files, such as a default set (UTF-16 XML), are copied as they are.
	 */
	@Test
	public void migratedDefaultSetIsCopiedUnchanged() throws Exception
	{
		File source = folder.newFolder("old");
		File converted = new File(source, "datasets/defaults/converted");
		converted.mkdirs();
		File file = new File(converted, "defaults.xml");
		XmlUtils.serializeUserFacingBeanToFile(new DefaultSetDataset(), file.getPath());
		File destination = new File(folder.getRoot(), "new");

		migrate(source, destination);

		// Byte-for-byte comparison, so any re-serialization (including a change of encoding) would
		// fail this.
		assertArrayEquals(Files.readAllBytes(file.toPath()),
			Files.readAllBytes(new File(destination, "datasets/mdefaults/converted/defaults.xml").toPath()));
	}

	/**
	 * A repository moved from another folder still names the datasets at the old place; the repair
	 * points them at its own folder.
	 */
	@Test
	public void repairedRepositoryFindsItsDatasetsAgain() throws Exception
	{
		File location = folder.newFolder("moved");
		// Data is written into "moved", but the properties record "before-move", which is never
		// created.
		writeOldRepository(location, new File(folder.getRoot(), "before-move"));
		LocalRepository broken = LocalRepositories.open(location);
		// No files found at the recorded place confirms the repository is broken before the
		// repair.
		assertEquals(0, broken.getDatasetFiles(broken.listAllDatasetProperties().get(0).getDatasetUniqueId()).length);

		// Source equals destination, which makes this the in-place repair.
		migrate(location, location);

		LocalRepository repaired = LocalRepositories.open(location);
		List<DatasetProperties> all = repaired.listAllDatasetProperties();
		assertEquals(1, all.size());
		assertSchool(repaired, all.get(0));
	}

	private void migrate(File source, File destination) throws Exception
	{
		MigrateRepositoryTask task = new MigrateRepositoryTask();
		task.setSourceRepository(source.getPath());
		task.setDestinationLocation(destination.getPath());
		task.execute(new FakeProgressMonitor());
	}

	private void assertSchool(LocalRepository repository, DatasetProperties properties) throws Exception
	{
		FeatureDataset dataset = (FeatureDataset) repository.retrieveDataset(properties.getDatasetUniqueId(),
			new FakeProgressMonitor(), null);
		FeatureCollection features = dataset.getFeatures();
		assertEquals(1, features.size());
		Feature feature = (Feature) features.iterator().next();
		// Read as lower case "name" although writeOldRepository wrote "NAME", so this checks the
		// rename as well as the content.
		assertEquals("school", feature.getAttribute("name"));
		// Only checked for presence, since the value is not fixed by the old repository.
		assertNotNull(feature.getAttribute(FeatureDataset.FEATURE_GUID));
	}

	/**
	 * One shapefile dataset "sites" (attribute NAME, no guid) in the folder, its properties naming
	 * its location under recordedBase.
	 */
	private void writeOldRepository(File base, File recordedBase) throws Exception
	{
		File converted = new File(base, "datasets/sites/converted");
		converted.mkdirs();
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
			AttributeTypeFactory.newAttributeType("the_geom", Point.class),
			AttributeTypeFactory.newAttributeType("NAME", String.class, true, 20) }, "sites");
		Shapefiles.write(new File(converted, "sites.shp"), type, new Object[] {
			new GeometryFactory().createPoint(new Coordinate(-90.0, 38.0)), "school" });

		GISDatasetProperties properties = new GISDatasetProperties();
		properties.setName("sites");
		properties.setTypeId(POINTS);
		properties.setDataFormat("shapefile");
		properties.setGeometryType("Point");
		properties.setFeatureTypeName("sites");
		// The mapping is built from the descriptor of the dataset's own type id, POINTS.
		properties.setMapping(new AttributeMap(SchemaProvider.getSchemaDescriptor(properties.getTypeId())));
		writeProperties(base, recordedBase, properties);
	}

	/**
	 * Saves the properties as LocalRepository does, keyed by their name, the dataset's folder under
	 * recordedBase.
	 */
	private void writeProperties(File base, File recordedBase, DatasetProperties properties) throws Exception
	{
		String key = properties.getName();
		// The id's location is the URI of recordedBase/datasets joined with the key by
		// PathUtils.concatenate, and its key is the name; with recordedBase "before-move" and name
		// "sites" the id points under before-move/datasets.
		properties.setDatasetUniqueId(new DatasetId(PathUtils.concatenate(new File(recordedBase, "datasets").toURI(),
			key).toString(), key));
		new File(base, "properties").mkdirs();
		// The file goes under base, not recordedBase, so the repository opened at base holds
		// properties that may name another folder.
		XmlUtils.serializeUserFacingBeanToFile(properties, new File(base, "properties/" + key + ".mvz").getPath());
	}
}
