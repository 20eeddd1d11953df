/*
 * Installs the plugin registry and the in-memory test plugin and sets the 3D preference defaults.
 * It then builds the preference page in a shell, finds its first combo and checks the items and
 * the selected text.
 */
package ncsa.gis.vtk.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ncsa.gis.vtk.TestPlugin;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The 3D preference page opens on the interactors of plugin.xml, showing the default one.
 */
public class VTKPreferencesPageTest {

	@Test
	public void opensWithInteractorsAndDefault() {
		PluginRegistry.install();
		TestPlugin.start();
		// Set before the page is built, because the combo is expected to show the stored default.
		new VTKPreferenceInitializer().initializeDefaultPreferences();

		Shell shell = new Shell(Display.getDefault());
		try {
			VTKPreferencesPage page = new VTKPreferencesPage();
			page.createControl(shell);
			Combo combo = find(page.getControl());
			assertArrayEquals(new String[] { "Rubber Band Zoom", "Trackball" }, combo.getItems());
			assertEquals("Rubber Band Zoom", combo.getText());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Searches depth-first and returns the first combo in child order. It returns null if there is
	 * none, and the assertions then throw.
	 */
	private static Combo find(Control control) {
		if (control instanceof Combo)
			return (Combo) control;
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Combo found = find(child);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
