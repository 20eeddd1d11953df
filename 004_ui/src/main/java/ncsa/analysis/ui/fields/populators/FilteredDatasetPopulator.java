/*
 * Fills a combo viewer with the datasets of a scenario and narrows them with a set of viewer
 * filters. The scenario comes either directly as the input or through a parameter node's analysis
 * node and use case. When a node already refers to an analysis or a stub dataset, that object is
 * listed after the scenario's datasets. An optional blank entry can go first. getAnalysisParameter
 * turns the current selection into a dataset parameter tied to the same scenario.
 */
package ncsa.analysis.ui.fields.populators;

import java.util.List;

import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.providers.AnalysisDatasetLabelProvider;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.StubDataset;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;
import ncsa.tools.common.util.ListUtils;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class FilteredDatasetPopulator extends BaseAnalysisParameterPopulator {
	
	private final ViewerFilter[] filters;
	private final AnalysisDatasetLabelProvider labelProvider = new AnalysisDatasetLabelProvider();
	private Scenario scenario;
	private Object[] datasets;
	/**
	 * When true, an empty string is offered as the first choice and is let through the filter.
	 */
	private boolean allowBlank = false;
	
	
	public FilteredDatasetPopulator(ViewerFilter filter) {
		filters = new ViewerFilter[] { filter };
	}
	
	public FilteredDatasetPopulator(ViewerFilter[] filters) {
		this.filters = filters;
	}
	
	public ViewerFilter getFilter() {
		return new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {				
				// Analysis descriptions and analysis nodes always pass, so a pending analysis
				// result stays listed even when the filters reject it.
				if (element instanceof AnalysisDescription) return true; 
				if (element instanceof AnalysisNode) return true;
				
				if (filters == null || filters.length == 0) {
					return true;
				}
				
				if (allowBlank && element instanceof String && element.equals("")) {
					return true;
				}
				
				// Every filter must accept the element. One rejection removes it.
				for (ViewerFilter filter: filters) {
					if (!filter.select(viewer, parentElement, element)) {
						return false;
					}
				}			
				return true;
			}
		};	
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = (ComboViewer)viewer;
		if (newInput instanceof Scenario) {
			scenario = (Scenario)newInput;
			// A scenario input replaces both the scenario and its dataset array. Inputs of other
			// types leave the previous values in place.
			datasets = scenario.getDatasets().toArray();
		}
		
		if (newInput instanceof ParameterNode) {
			// A node whose use case has no scenario gets an empty dataset list instead of failing
			// on the later toArray call.
			scenario = ((ParameterNode)newInput).getAnalysisNode().getUseCase().getScenario();
			if ( scenario == null ){
				datasets = new Dataset[0];
			}
			else{
				datasets = scenario.getDatasets().toArray();
			}
		}
		
	}

	public Object[] getElements(Object inputElement) {
		Object[] elements = getElementObjects(inputElement);
		if (allowBlank) {
			List list = ListUtils.toList(elements);
			// The blank is inserted at index 0, so with three datasets the combo shows four
			// entries and the blank is first.
			list.add(0, "");
			return list.toArray();
		}
		return elements;
	}
	
	public Object[] getElementObjects(Object inputElement) {
		if (inputElement instanceof Scenario) return datasets;
		
		if (inputElement instanceof ParameterNode) {
			ParameterNode paramNode = (ParameterNode)inputElement;
			
			// These checks run in order and the first match decides. An analysis node as the
			// actual value wins over a source analysis option, then a stub dataset, then a
			// recently set dataset. With none of them, the scenario's datasets are returned as
			// they are.
			if (paramNode.getActualValue() instanceof AnalysisNode) return createResults(paramNode.getActualValue());
			if (paramNode.getSourceAnalysisOption() instanceof AnalysisDescription) return createResults(paramNode.getSourceAnalysisOption());
			if (paramNode.getActualValue() instanceof StubDataset) return createResults(paramNode.getActualValue());
			if (recentlySetValue instanceof Dataset) return createResults(recentlySetValue);
			
			return datasets;
		}
		
		return new Object[0];		

	}
	
	private Object[] createResults(Object extraElement) {
		// The extra element always goes last. For example, three datasets plus an analysis node
		// give four entries, with the node at index 3.
		Object[] result = new Object[datasets.length + 1];
		for (int i = 0; i < datasets.length; i++) {
			result[i] = datasets[i];
		}
		result[datasets.length] = extraElement;
		return result;
	}
	
	public String getText(Object element) {
		return labelProvider.getText(element);
	}

	public AnalysisParameter getAnalysisParameter() {
		DatasetParameter param = new DatasetParameter();
		param.setScenario(scenario);
		// The actual value is set only when the first selected element is a dataset. A blank or an
		// analysis entry leaves the parameter with just its scenario.
		if (viewer != null) {			
			Object selected = ((IStructuredSelection)viewer.getSelection()).getFirstElement();
			if (selected instanceof Dataset) {
				param.setActualValue((Dataset)selected);
			}
		}
		return param;
	}

	public Object getInitialValue() {
		// Requires a nonempty dataset array that inputChanged has already set.
		return datasets[0];
	}

	public Scenario getScenario() {
		return scenario;
	}
	
	public void setAllowBlank(boolean allowBlank) {
		this.allowBlank = allowBlank;
	}

}
