/*
 * Lists the sub-regions of a Location input, as reported by the given LocationFactory, for a
 * structured viewer; any other input, including null, lists nothing.
 */
package ncsa.gis.ui.providers;

import ncsa.gis.locations.Location;
import ncsa.gis.locations.LocationFactory;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class LocationContentProvider implements IStructuredContentProvider {

    private final LocationFactory factory;

    public LocationContentProvider(LocationFactory factory) {
	this.factory = factory;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

    }

    @Override
    public Object[] getElements(Object inputElement) {

	if (inputElement instanceof Location) {
	    Location location = (Location) inputElement;
	    // A fresh array is built from the factory's result on each call.
	    return factory.getSubRegions(location).toArray();
	}
	return new Object[0];
    }

}
