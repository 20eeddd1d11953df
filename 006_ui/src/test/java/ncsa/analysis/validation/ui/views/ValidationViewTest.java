/*
 * Checks the validation view end to end against a started analysis platform. The test fills the
 * default set so the aggregate analysis has valid inputs, then builds the view in a shell with a
 * stub site. It runs the Refresh and Validate All actions in that order and reads the view's table
 * after each one. Between steps it pumps the display so that work the view queues there is applied
 * before the table is read.
 */
package ncsa.analysis.validation.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.analysis.test.AnalysisPlatform;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.validation.ValidationEntry;
import ncsa.analysis.validation.ValidationManager;
import ncsa.analysis.validation.ui.actions.Refresh;
import ncsa.analysis.validation.ui.actions.ValidateAll;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.defaults.DefaultSet;
import ncsa.gis.defaults.DefaultSetManager;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FakeProgressMonitor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IViewSite;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * The validation view's job: Refresh lists each analysis with whether the default set gives it a
 * valid use case, and Validate All runs those use cases, the table showing which ran.
 */
public class ValidationViewTest {

	/**
	 * Id under which the aggregate's defaults are stored in the default set.
	 */
	private static final String AGGREGATE = "ncsa.analysis.gis.aggregate";

	/**
	 * Gives each test a fresh temporary directory for the cache repository, removed after the
	 * test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Shell shell;

	/**
	 * The analysis platform is started once, before any test of the class runs.
	 */
	@BeforeClass
	public static void platform() throws Exception {
		AnalysisPlatform.start();
	}

	/**
	 * Disposes the shell after each test; the null check covers a test that fails before it
	 * creates one.
	 */
	@After
	public void close() {
		if (shell != null)
			shell.dispose();
	}

	@Test
	public void refreshAndValidateAll() throws Exception {
		// The defaults must be in place before the view is built and refreshed, since Refresh
		// judges each analysis by them.
		defaultsForAggregate();
		ValidationView view = new ValidationView();
		view.init(site());
		shell = new Shell(Display.getDefault());
		view.createPartControl(shell);
		// The view's first child in the shell is expected to be its table.
		Table table = (Table) shell.getChildren()[0];

		Refresh refresh = new Refresh();
		// Each action is bound to the view and run with a null argument, then events are read so
		// the view's updates reach the table.
		refresh.init(view);
		refresh.run(null);
		readEvents();

		assertEquals(1, table.getItemCount());
		assertEquals("Aggregate", table.getItem(0).getText(0));
		assertEquals("true", table.getItem(0).getText(1));
		assertEquals("true", table.getItem(0).getText(2));
		assertEquals("false", table.getItem(0).getText(3));

		ValidateAll validateAll = new ValidateAll();
		validateAll.init(view);
		validateAll.run(null);
		// The manager's first entry is the aggregate's, the only row Refresh produced.
		ValidationEntry entry = ValidationManager.getInstance().getEntries().get(0);
		// Waits at most 60000 ms, one minute, and stops early when the entry has run or its
		// message reports a failure.
		long end = System.currentTimeMillis() + 60000;
		while (!entry.isExecuted() && !entry.getMessage().startsWith("Failed") && System.currentTimeMillis() < end)
			readEvents();
		// One more round of events, so updates queued after the entry finished are dispatched
		// before the table is read.
		readEvents();

		// The entry's message is the assertion message, so a failed run shows why it failed.
		assertEquals(entry.getMessage(), "true", table.getItem(0).getText(3));
		assertEquals("Status: Done", table.getItem(0).getText(5));
	}

	/**
	 * Fills the default set with values that make the aggregate analysis valid: two datasets of the
	 * cache repository, one field to sum and a result name.
	 */
	private void defaultsForAggregate() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// The cache repository lives in a folder under the rule's temporary directory.
		params.put(LocalRepository.PARAM_LOCATION, folder.newFolder("cache").getPath());
		LocalRepository cache = new LocalRepository();
		assertTrue(cache.initializeConnection(params));
		// Registered under the cache id so code that looks up the cache repository finds this one.
		RepositoryManager.getInstance().registerRepository(RepositoryManager.CACHE_REPOSITORY_ID, cache);

		GeometryFactory gf = new GeometryFactory();
		// Zone schema: a geometry and a nullable name of field length 10.
		FeatureType zoneType = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Geometry.class),
				AttributeTypeFactory.newAttributeType("name", String.class, true, 10) }, "zones");
		FeatureCollection zones = FeatureCollections.newCollection();
		// One 10 by 10 square; the ring is closed by repeating (0, 0) as its last point.
		zones.add(zoneType.create(new Object[] { gf.createPolygon(gf.createLinearRing(new Coordinate[] {
				new Coordinate(0, 0), new Coordinate(10, 0), new Coordinate(10, 10), new Coordinate(0, 10),
				new Coordinate(0, 0) }), null), "a" }));
		FeatureType siteType = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Geometry.class),
				AttributeTypeFactory.newAttributeType("people", Double.class) }, "sites");
		FeatureCollection sites = FeatureCollections.newCollection();
		// One site at (2, 2), inside the square, with 3 people.
		sites.add(siteType.create(new Object[] { gf.createPoint(new Coordinate(2, 2)), Double.valueOf(3) }));

		// A single aggregation rule: sum "people" into a Double field named "total".
		List<Map<String, String>> fields = new LinkedList<Map<String, String>>();
		Map<String, String> sum = new HashMap<String, String>();
		sum.put("original_field", "people");
		sum.put("field_name", "total");
		sum.put("field_type", "java.lang.Double");
		sum.put("operation", "Sum");
		fields.add(sum);

		AnalysisNode node = AnalysisPlatform.node("aggregate");
		node.getParameter("polygons").setActualValue(store(cache, zones, "zones", "ncsa.gis.schemas.anonymousPolygon.v.1.0", "Polygon"));
		node.getParameter("aggregated").setActualValue(store(cache, sites, "sites", "ncsa.gis.schemas.anonymousPoint.v.1.0", "Point"));
		node.getParameter("aggfields").setActualValue(fields);
		node.getParameter("aggregate.resultName").setActualValue("Totals");
		DefaultSet defaults = DefaultSetManager.getInstance().getDefaultDefaultSet();
		// Each input's serialized value is copied into the default set under the aggregate's id
		// and the parameter's key.
		for (ParameterNode input : node.getAllInputs())
			defaults.setDefault(AGGREGATE, input.getDescription().getKey(), input.getSerializedValue(true));
	}

	/**
	 * Wraps the features in an in-memory data store, describes them, ingests them into the cache
	 * and returns the dataset as read back from the cache.
	 */
	private FeatureDataset store(LocalRepository cache, FeatureCollection features, String typeName, String typeId,
			String geometryType) throws Exception {
		FeatureDataset dataset = new FeatureDataset();
		dataset.setFeatureSource(new CollectionDataStore(features).getFeatureSource(typeName));
		dataset.setTypeId(typeId);
		dataset.setFeatureGeometryType(geometryType);
		dataset.setFriendlyName(typeName);
		// The value ingest returns is handed to retrieveDataset, so the parameter holds the cached
		// copy rather than the in-memory one.
		return (FeatureDataset) cache.retrieveDataset(cache.ingest(null, dataset, null), new FakeProgressMonitor(), null);
	}

	/** A view site that answers nothing: the view only registers its menu and uses it as input. */
	private static IViewSite site() {
		// equals and hashCode work by identity, every boolean method answers false, toString gives
		// "site" and all other methods return null.
		return (IViewSite) Proxy.newProxyInstance(IViewSite.class.getClassLoader(), new Class[] { IViewSite.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("equals"))
							return proxy == args[0];
						if (method.getName().equals("hashCode"))
							return System.identityHashCode(proxy);
						if (method.getReturnType() == boolean.class)
							return false;
						return method.getName().equals("toString") ? "site" : null;
					}
				});
	}

	/**
	 * Dispatches pending display events for about 200 ms, sleeping 10 ms whenever none is waiting
	 * so the loop does not spin.
	 */
	private static void readEvents() {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 200;
		while (System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
	}
}
