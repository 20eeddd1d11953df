/*
 * Builds a preference page with a single combo editor for the interactor key, whose choices come
 * from the interactor extension point, and saves the selection in the UI plugin's preference
 * store.
 */
package ncsa.gis.vtk.preferences;

import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.fieldeditors.ComboFieldEditor;
import ncsa.gis.ui.providers.BaseDescriptorContentProvider;
import ncsa.gis.ui.providers.BaseDescriptorLabelProvider;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for VTK display options
 * 
 */
public class VTKPreferencesPage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public VTKPreferencesPage() {
		super(FieldEditorPreferencePage.GRID);
		// Binding to this store matters because the preference initializer sets its default here
		// and the interactor factory reads the key from the same store.
		setPreferenceStore(UIPlugin.getDefault().getPreferenceStore());
		setDescription(Messages.getString("VTKPreferencesPage.3dPreferences")); //$NON-NLS-1$
	}

	public void init(IWorkbench workbench) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#
	 * createFieldEditors()
	 */
	protected void createFieldEditors() {
		// The factory compares the stored value with descriptor names and falls back to the first
		// descriptor when none match.
		addField(new ComboFieldEditor(
				VTKPreferenceConstants.P_INTERACTOR,
				Messages.getString("VTKPreferencesPage.controlScheme"), getFieldEditorParent(), //$NON-NLS-1$
				VTKPreferenceConstants.VTK_INTERACTOR_EXT_PT, 
				new BaseDescriptorContentProvider(), 
				new BaseDescriptorLabelProvider()));
	}
}
