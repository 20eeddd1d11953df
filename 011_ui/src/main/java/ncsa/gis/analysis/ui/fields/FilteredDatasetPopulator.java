/*
 * Combo content and label source that lists a scenario's datasets and turns the selected one into
 * a dataset analysis parameter. When the viewer's input changes to a Scenario, its datasets are
 * copied into an array, and getElements returns that array. getFilter merges the given filters
 * into one that accepts an element only if every filter accepts it. Label text comes from the
 * dataset label provider.
 */
package ncsa.gis.analysis.ui.fields;

import ncsa.gis.Dataset;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.providers.DatasetLabelProvider;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class FilteredDatasetPopulator extends
		BaseAnalysisParameterPopulator {
	@SuppressWarnings("unused")
	private final Logger logger = Logger.getLogger(this.getClass());
	/**
	 * The single-filter constructor wraps its filter in a one-element array.
	 */
	private final ViewerFilter[] filters;

	private final DatasetLabelProvider labelProvider = new DatasetLabelProvider();

	private Scenario scenario;
	private Object[] datasets;

	public FilteredDatasetPopulator(ViewerFilter vFilter) {
		filters = new ViewerFilter[] { vFilter };
	}

	public FilteredDatasetPopulator(ViewerFilter[] vFilters) {
		filters = vFilters;
	}

	public ViewerFilter getFilter() {
		return new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				boolean retVal = true;
				// With no filters, every element passes.
				if (filters == null || filters.length == 0) {
					return retVal;
				}
				for (ViewerFilter vFilter : filters) {
					// Checking stops at the first filter that rejects the element.
					if (!vFilter.select(viewer, parentElement, element)) {
						retVal = false;
						break;
					}
				}
				return retVal;
			}
		};
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The viewer is recorded here so getAnalysisParameter can read its selection later.
		this.viewer = (ComboViewer) viewer;

		if (newInput instanceof Scenario) {
			scenario = (Scenario) newInput;
			// The datasets are read once, when the input is set; datasets added to the scenario
			// afterwards are not listed until the input changes again.
			datasets = scenario.getDatasets().toArray();
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Scenario) {
			return datasets;
		}
		return new Object[] {};
	}

	@Override
	public String getText(Object element) {
		return labelProvider.getText(element);
	}

	@Override
	public AnalysisParameter getAnalysisParameter() {
		// Before any input is set, the scenario is null and no value is read; an empty selection
		// gives a null dataset.
		DatasetParameter retP = new DatasetParameter();
		retP.setScenario(scenario);
		if (viewer != null) {
			retP.setActualValue((Dataset)((IStructuredSelection) (viewer).getSelection()).getFirstElement());
		}
		return retP;
	}

	@Override
	public Object getInitialValue() {
		// The input must already be a Scenario with at least one dataset, otherwise this throws.
		return datasets[0];
	}
	
	
}
