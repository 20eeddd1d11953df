/*
 * Builds a workbench preference page where the user enters Vista server connection settings, each
 * kept under a key from VistaPreferencesConstants in the plugin's preference store.
 */
package ncsa.maeviz.dtavista.preferences;

import ncsa.maeviz.dtavista.ui.Activator;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class VistaPreferencesPage extends FieldEditorPreferencePage 
implements IWorkbenchPreferencePage{

	public VistaPreferencesPage() {
		// GRID lays out each editor's label and text box as one row.
		super(GRID);
		// The plugin-wide store must be set before field editors are created, or they will not
		// load and save against these keys.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
        setDescription("Vista (Dynamic Traffic Assignment) Preferences");
 	}	
	
    /**
     * Nothing to set up, since the store is already assigned in the constructor.
     */
    public void init(IWorkbench workbench) {
    }
    
    @Override
    protected void createFieldEditors() {
        // Field editors take their values from the store when the page opens and write them back
        // when the page is applied.
        addField(new StringFieldEditor(VistaPreferencesConstants.HOST,
                "Vista Server", getFieldEditorParent()));
        addField(new StringFieldEditor(VistaPreferencesConstants.USERNAME,
                "Username", getFieldEditorParent()));
        addField(new StringFieldEditor(VistaPreferencesConstants.PASSWORD,
                "Password", getFieldEditorParent()));
        addField(new StringFieldEditor(VistaPreferencesConstants.DBNAME,
                "Database Name (starts with vista_)", getFieldEditorParent()));
        addField(new StringFieldEditor(VistaPreferencesConstants.SHORTDBNAME,
                "Database Short Name", getFieldEditorParent()));
    }
}
