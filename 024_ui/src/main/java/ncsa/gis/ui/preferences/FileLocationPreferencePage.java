/*
 * Builds a preference page with two directory pickers, one for the cache repository and one for
 * the manager state location, plus a text field for the repository update service URL. Each editor
 * is bound to its key in the shared UI preference store through addMyField.
 */
package ncsa.gis.ui.preferences;

public class FileLocationPreferencePage extends HelpPreferencePage {

	public FileLocationPreferencePage()
	{
		super();
		setDescription(Messages.getString("GISPreferencePage.pageDescription"));//$NON-NLS-1$
	}
	
	public void createFieldEditors() {
		
		addMyField(
			new MyDirectoryFieldEditor(
					PreferenceConstants.P_CACHE_REPOSITORY_PATH, 
					Messages.getString("GISPreferencePage.repository"),  //$NON-NLS-1$
					getFieldEditorParent()));
		
		addMyField(
				new MyDirectoryFieldEditor(
						PreferenceConstants.P_MANAGER_STATE_PATH, 
						Messages.getString("GISPreferencePage.mgrStateLocation"),  //$NON-NLS-1$
						getFieldEditorParent()));
		
		addMyField(
				new MyStringFieldEditor(
						PreferenceConstants.P_REPOSITORY_SERVICE_URL, 
						Messages.getString("GISPreferencePage.repositoryUpdateServiceUrl"),  //$NON-NLS-1$
						getFieldEditorParent()));
		
	}

}
