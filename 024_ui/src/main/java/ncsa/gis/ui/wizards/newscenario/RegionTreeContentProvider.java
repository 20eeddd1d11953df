/*
 * Feeds a tree viewer with locations. The input is a country name, which selects a location
 * factory whose sub-regions of that country form the roots. The same factory supplies each node's
 * children and parent.
 */
package ncsa.gis.ui.wizards.newscenario;

import ncsa.gis.locations.Country;
import ncsa.gis.locations.Location;
import ncsa.gis.locations.LocationFactory;
import ncsa.gis.util.LocationUtils;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class RegionTreeContentProvider implements ITreeContentProvider {
	/**
	 * This is set only in getElements, so getChildren and getParent depend on getElements having
	 * run for the current input.
	 */
	private LocationFactory factory;
	
	public Object[] getChildren(Object element) {
		if(element instanceof Location) {
			Location location = (Location)element;
			return factory.getSubRegions(location).toArray();
		}
		return new Object[] {};
	}

	public Object getParent(Object element) {
		if(element instanceof Location) {
			Location location = (Location)element;
			return factory.getParentRegion(location);
		}
		// Elements that are not locations are returned as their own parent.
		return element;
	}

	public boolean hasChildren(Object element) {
		if(element instanceof Location) {
			Location location = (Location)element;
			// A location with no sub-location type is a leaf, so the factory is never queried for
			// it.
			if(location.getSubLocationType() == null) {
				return false;
			}
			return true;
		}
		return false;
	}

	public void dispose() {}
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

	public Object[] getElements(Object inputElement) {
		if(inputElement instanceof String) {
			String name = (String)inputElement;
			factory = LocationUtils.getLocationFactory(name);
			Country country = factory.getCountry(name);
			// A null country or null sub-region list surfaces as a NullPointerException here and
			// yields an empty tree.
			try {
				return factory.getSubRegions(country).toArray();
			} catch(NullPointerException e) {
				return new Object[] {};
			}
		}
		return new Object[] {};
	}
}
