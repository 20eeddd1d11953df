/*
 * Viewer filter that lets every element through: select returns true for any input, and the
 * location argument is not kept.
 */
package ncsa.gis.ui.filters;

import ncsa.gis.locations.Location;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ROIFilter extends ViewerFilter
{

    public ROIFilter(Location location)
    {
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        return true;
    }

}
