package ncsa.gis.vtk.preferences;

/**
 * Constants used in the preference store.
 * 
 */
public class VTKPreferenceConstants {
	/**
	 * Extension point id used to look up and create interactor descriptors.
	 */
	public static final String VTK_INTERACTOR_EXT_PT = "ncsa.gis.vtk.interactors";
	/**
	 * Preference key whose stored value is a descriptor name.
	 */
	public static final String P_INTERACTOR = "vtkInteractor";
}
