package ncsa.gis.vtk.preferences;

import ncsa.gis.ui.UIPlugin;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 *
 */
public class VTKPreferenceInitializer extends AbstractPreferenceInitializer {
	/**
	 * Compared with descriptor tags, but the stored default is the matching descriptor's name.
	 */
	private final static Object DEFAULT_INTERACTOR = "Rubber Band";
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		store.setDefault(VTKPreferenceConstants.P_INTERACTOR, getDefaultInteractor());

	}

	/**
	 * Get the default interactor to be used for the preference store.
	 * 
	 * @return
	 */
	private String getDefaultInteractor() {
		BaseDescriptor[] d = BaseDescriptorHelper
				.getDescriptorsForId(VTKPreferenceConstants.VTK_INTERACTOR_EXT_PT);

		// With no registered interactors, this placeholder text is stored as the default.
		if(d == null || d.length == 0)
			return "NO INTERACTORS AVAILABLE";
		
		// Prefer the rubber band descriptor, found by tag, and store its name so it matches what
		// InteractorFactory compares against.
		for (BaseDescriptor bd : d) {
			if (bd.getTag().equals(DEFAULT_INTERACTOR))
				return bd.getName();
		}

		// If all fails then the rubber band interactor is not available. So we
		// just return the first name in the list.
		return d[0].getName();
	}
}
