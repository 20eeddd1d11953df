package ncsa.gis.reports.ui.editor.propertybuilder;

import ncsa.gis.report.elements.BaseReportElement;
import ncsa.gis.types.RendererContext;
import ncsa.gis.types.Scenario;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * A drop-down of the maps (renderer contexts) of the element's scenario. It follows the element's
 * scenario when that changes.
 */
public class RendererContextPropertyBuilder extends DatasetPropertyBuilder {

	public RendererContextPropertyBuilder(String name, BaseReportElement element) {
		super(name, element);
	}

	@Override
	protected String getLabel() {
		return "Map";
	}

	@Override
	protected Object[] getItems(Scenario scenario) {
		return scenario.getRendererContexts().toArray();
	}

	@Override
	protected LabelProvider createLabelProvider() {
		return new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((RendererContext) element).getName();
			}
		};
	}
}
