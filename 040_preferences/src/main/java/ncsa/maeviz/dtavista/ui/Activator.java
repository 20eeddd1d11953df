package ncsa.maeviz.dtavista.ui;

import ncsa.gis.types.PreferenceManager;
import ncsa.maeviz.dtavista.preferences.VistaPreferencesConstants;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class of the Vista preferences. The preference page keeps the Vista server settings
 * in this plug-in's store; the traffic analyses read them from PreferenceManager, so the store's
 * values are copied there when the plug-in starts, which the workbench does at its start (this
 * class is its startup extension too), and again on every change. The defaults are those of the
 * Vista stand-in server on this machine.
 */
public class Activator extends AbstractUIPlugin implements IStartup {

	public static final String PLUGIN_ID = "ncsa.maeviz.dtavista.ui";

	private static Activator plugin;

	private static final String[] KEYS = { VistaPreferencesConstants.HOST, VistaPreferencesConstants.USERNAME,
			VistaPreferencesConstants.PASSWORD, VistaPreferencesConstants.DBNAME,
			VistaPreferencesConstants.SHORTDBNAME };

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		IPreferenceStore store = getPreferenceStore();
		store.setDefault(VistaPreferencesConstants.HOST, "127.0.0.1:5433");
		store.setDefault(VistaPreferencesConstants.USERNAME, "vista");
		store.setDefault(VistaPreferencesConstants.PASSWORD, "vista");
		store.setDefault(VistaPreferencesConstants.DBNAME, "vista_maeviz");
		store.setDefault(VistaPreferencesConstants.SHORTDBNAME, "maeviz");
		for (String key : KEYS) {
			PreferenceManager.getInstance().setPreference(key, store.getString(key));
		}
		store.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				PreferenceManager.getInstance().setPreference(event.getProperty(),
						getPreferenceStore().getString(event.getProperty()));
			}
		});
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Nothing more to do: loading this class has started the plug-in.
	 */
	public void earlyStartup() {
	}
}
