/*
 * Builds the general preference page. It has check boxes for rendering on open, hiding render
 * control help, always running in the background, smart layering, prepending analysis result names
 * and hiding GUIDs, a number field for significant figures, and two combos. Each editor goes
 * through addMyField, so it gets the page's help context before the base page loads and stores its
 * value.
 */
package ncsa.gis.ui.preferences;

import ncsa.gis.defaults.DefaultSetManager;
import ncsa.gis.ui.providers.BaseDescriptorContentProvider;
import ncsa.gis.ui.providers.BaseDescriptorLabelProvider;
import ncsa.gis.ui.providers.BaseManagerProvider;

public class GISPreferencePage extends HelpPreferencePage {

	public GISPreferencePage()
	{
		super();
		setDescription(Messages.getString("GISPreferencePage.pageDescription"));//$NON-NLS-1$
	}
	
	public void createFieldEditors() {
		
		addMyField(
			new MyBooleanFieldEditor(
					PreferenceConstants.P_RENDER_ON_OPEN, 
					Messages.getString("GISPreferencePage.autoRender"),  //$NON-NLS-1$
					getFieldEditorParent()));
		
		// Offers renderer choices drawn from the descriptors registered under this id. The
		// initializer's default is the first descriptor's name under the same id, so the two ids
		// must stay identical.
		addMyField(
				new MyComboFieldEditor(
						PreferenceConstants.P_DEFAULT_RENDERER, 
						Messages.getString("GISPreferencePage.defaultRenderer"), //$NON-NLS-1$
						getFieldEditorParent(),
						"ncsa.gis.ui.gisRenderers", //$NON-NLS-1$
						new BaseDescriptorContentProvider(),
						new BaseDescriptorLabelProvider()
				));		
		
		addMyField(
				new MyBooleanFieldEditor(
						PreferenceConstants.P_HIDE_RENDER_CONTROL_HELP, 
						Messages.getString("GISPreferencePage.hideRenderControlHelp"),  //$NON-NLS-1$
						getFieldEditorParent()));
		
		addMyField(
			new MyIntegerFieldEditor(
					PreferenceConstants.P_DEFAULT_SIGFIGS, 
					Messages.getString("GISPreferencePage.numSigFigs"), //$NON-NLS-1$
					getFieldEditorParent()));
		
		addMyField(
				new MyBooleanFieldEditor(
						PreferenceConstants.P_ALWAYS_RUN_BACKGROUND, 
						Messages.getString("GISPreferencePage.alwaysRunBackground"),  //$NON-NLS-1$
						getFieldEditorParent()));
		
		addMyField(
				new MyBooleanFieldEditor(
						PreferenceConstants.P_SMART_LAYERING, 
						Messages.getString("GISPreferencePage.smartLayering"),  //$NON-NLS-1$
						getFieldEditorParent()));
		
		addMyField(
				new MyBooleanFieldEditor(
						PreferenceConstants.P_PREPEND_RESULT, 
						Messages.getString("GISPreferencePage.prependAnalysisResultNames"),  //$NON-NLS-1$
						getFieldEditorParent()));		
		
		addMyField(
				new MyBooleanFieldEditor(
						PreferenceConstants.P_HIDE_GUID, 
						Messages.getString("GISPreferencePage.hideGuids"),  //$NON-NLS-1$
						getFieldEditorParent()));	
		
		
		// One provider instance serves as both the content provider and the label provider for the
		// default-set combo, whose input is the DefaultSetManager singleton.
		BaseManagerProvider bmp = new BaseManagerProvider();
		
		addMyField(
				new MyComboFieldEditor(
						PreferenceConstants.P_DEFAULT_DEFAULTSET, 
						"Default Default-Set", //$NON-NLS-1$
						getFieldEditorParent(),
						DefaultSetManager.getInstance(),
						bmp,
						bmp
				));			
		
	}

}
