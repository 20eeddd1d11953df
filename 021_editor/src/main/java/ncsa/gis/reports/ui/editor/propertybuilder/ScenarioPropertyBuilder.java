package ncsa.gis.reports.ui.editor.propertybuilder;

import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.report.elements.BaseReportElement;
import ncsa.gis.ui.providers.BaseManagerProvider;

/**
 * A drop-down of the scenarios, for the scenario an element reports on.
 */
public class ScenarioPropertyBuilder extends ComboPropertyBuilder {

	public ScenarioPropertyBuilder(String name, BaseReportElement element) {
		super(name, "Scenario", new BaseManagerProvider(), ScenarioManager.getScenarioManager(), element);
		setLabelProvider(new BaseManagerProvider());
	}
}
