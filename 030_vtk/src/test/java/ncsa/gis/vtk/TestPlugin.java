package ncsa.gis.vtk;

import ncsa.gis.ui.UIPlugin;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * The GIS UI plug-in, whose preferences the 3D screens use, with in-memory settings and
 * preferences, as no OSGi framework runs in a test.
 */
public class TestPlugin extends UIPlugin {

	private final IDialogSettings settings = new DialogSettings("test"); //$NON-NLS-1$

	private final IPreferenceStore preferences = new PreferenceStore();

	public static void start() {
		if (UIPlugin.getDefault() == null)
			new TestPlugin();
	}

	public IDialogSettings getDialogSettings() {
		return settings;
	}

	public IPreferenceStore getPreferenceStore() {
		return preferences;
	}
}
