/*
 * Shows a Location by its short name and any other element through toString.
 */
package ncsa.gis.ui.providers;

import ncsa.gis.locations.Location;

import org.eclipse.jface.viewers.LabelProvider;

public class LocationLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {

	if (element instanceof Location) {
	    return ((Location) element).getShortName();
	}
	return element.toString();
    }
}
