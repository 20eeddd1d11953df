package ncsa.gis.vtk.interactors;

import ncsa.gis.ui.UIPlugin;
import ncsa.gis.vtk.preferences.VTKPreferenceConstants;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import vtk.vtkInteractorStyle;
import vtk.vtkInteractorStyleRubberBandZoom;

/**
 * Factory to return the interactor style.
 * 
 */
public class InteractorFactory {
	/**
	 * Get's the interactor from the preference store
	 * 
	 * @return interactor The specified interactors style
	 */
	public static vtkInteractorStyle getInteractor() {
		// The stored preference is a descriptor name, while the interactor itself is created from
		// the descriptor's tag.
		String pref = UIPlugin.getDefault().getPreferenceStore()
				.getString(VTKPreferenceConstants.P_INTERACTOR);
		BaseDescriptor[] d = BaseDescriptorHelper
				.getDescriptorsForId(VTKPreferenceConstants.VTK_INTERACTOR_EXT_PT);
		for (BaseDescriptor bd : d) {
			if (bd.getName().equals(pref))
				return getInteractor(bd.getTag());
		}
		// No descriptor name matched, so the first registered descriptor is used. This assumes at
		// least one interactor is registered.
		return getInteractor(d[0]);
	}
	
	/**
	 * Get an interactor style based on it's tag string
	 * 
	 * @param tag
	 * @return
	 */
	public static vtkInteractorStyle getInteractor(String tag) {
		// An unknown tag falls back to the rubber band zoom style instead of failing.
		try {
			return (vtkInteractorStyle) BaseDescriptorHelper.createNew(tag, 
					VTKPreferenceConstants.VTK_INTERACTOR_EXT_PT);
		} catch (UnknownExtensionException e) {
			// default interactor style
			return new vtkInteractorStyleRubberBandZoom();
		}
	}
	
	/**
	 * Get an interactor based on it's descriptor
	 * 
	 * @param bd 
	 * @return
	 */
	public static vtkInteractorStyle getInteractor(BaseDescriptor bd) {
		return getInteractor(bd.getTag());
	}
}
