/*
 * Supplies a viewer with the fragility sets of the given dataset whose properties match every
 * filter, ignoring case; the viewer's input element is not used.
 */
package ncsa.maeviz.ui.providers;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.types.FragilitySet;

public class FilteredFragilitySetContentProvider extends StructuredContentAdapter {

	private FragilityDataset fd;
	private String[] filters;
	private String[] filterValues;

	public FilteredFragilitySetContentProvider(FragilityDataset fd, String[] filters, String[] filterValues) {
		this.fd = fd;
		this.filters = filters;
		this.filterValues = filterValues;
	}
	
	public Object[] getElements(Object inputElement) {
		List<FragilitySet> fl = new LinkedList<FragilitySet>();
		FragilitySet[] fs = fd.getFragilitySets().values().toArray(new FragilitySet[fd.getFragilitySets().values().size()]);
		for (FragilitySet f : fs) {
			if (match(f)) {
				fl.add(f);
			}
		}
		return fl.toArray();
	}

	private boolean match(FragilitySet f) {
		for (int i=0; i<filters.length; i++ ) {
			// filterValues is read in step with filters, so it needs at least as many entries;
			// with no filters, every set matches.
			if (!f.getPropertyValue(filters[i]).equalsIgnoreCase(filterValues[i])) {
				return false;
			}
		}
		return true;
	}
}
