/*
 * Labels region tree nodes with each location's name including its type. It supplies no images,
 * and elements that are not locations get null text.
 */
package ncsa.gis.ui.wizards.newscenario;

import ncsa.gis.locations.Location;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class RegionTreeLabelProvider implements ILabelProvider {
	public RegionTreeLabelProvider() {
	}
	
	public Image getImage(Object element) {
		return null;
	}
	
	public String getText(Object element) {
		return element instanceof Location ? ((Location)element).getNameWithType() : null;
	}
	
	public void addListener(ILabelProviderListener listener) {}
	public void dispose() {}
	/**
	 * Returning false means property changes never cause a relabel.
	 */
	public boolean isLabelProperty(Object element, String property) { return false; }
	public void removeListener(ILabelProviderListener listener) {}
}
