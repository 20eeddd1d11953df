package ncsa.gis.ui.tableview.views;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.ui.UIPlugin;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewSite;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

/**
 * What the table views need around them in a test: the extension registry, the GIS UI plug-in
 * (in-memory preferences, as no OSGi framework runs), a view site and a small point dataset.
 */
public class TableTestSupport {

	public static void start() {
		PluginRegistry.install();
		if (UIPlugin.getDefault() == null) {
			new UIPlugin() {
				private final IPreferenceStore preferences = new PreferenceStore();

				public IPreferenceStore getPreferenceStore() {
					return preferences;
				}
			};
		}
	}

	/**
	 * Three sites named a, b and c with losses 10, 20 and 60.
	 */
	public static FeatureDataset sites() throws Exception {
		GeometryFactory gf = new GeometryFactory();
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Point.class),
				AttributeTypeFactory.newAttributeType("name", String.class, true, 10),
				AttributeTypeFactory.newAttributeType("loss", Double.class) }, "sites");
		FeatureCollection features = FeatureCollections.newCollection();
		String[] names = { "a", "b", "c" };
		double[] losses = { 10, 20, 60 };
		for (int i = 0; i < names.length; i++)
			features.add(type.create(new Object[] { gf.createPoint(new Coordinate(i, i)), names[i],
					Double.valueOf(losses[i]) }));
		FeatureDataset dataset = new FeatureDataset();
		dataset.setFeatureSource(new CollectionDataStore(features).getFeatureSource("sites"));
		dataset.setFeatureGeometryType("Point");
		dataset.setFriendlyName("Sites");
		return dataset;
	}

	/**
	 * A view site with no workbench behind it: services and action bars take what they are given.
	 */
	public static IViewSite site() {
		return (IViewSite) nothing(IViewSite.class);
	}

	private static Object nothing(final Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("equals"))
					return proxy == args[0];
				if (method.getName().equals("hashCode"))
					return System.identityHashCode(proxy);
				if (method.getName().equals("toString"))
					return type.getSimpleName();
				Class<?> r = method.getReturnType();
				if (r == boolean.class)
					return false;
				if (r == int.class)
					return 0;
				return r.isInterface() ? nothing(r) : null;
			}
		});
	}

	/** Runs the event loop until the condition holds or ten seconds pass. */
	public static void readEventsUntil(Condition condition) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
	}

	public interface Condition {
		boolean holds();
	}
}
