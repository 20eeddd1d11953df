package ncsa.gis.datasets;

import ncsa.gis.types.Scenario;
import ncsa.tools.common.UserFacing;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * A published scenario: the scenario's saved element, with the ids of its datasets, stored in a
 * repository as one XML file. Reading it back gives an unrealized scenario.
 */
public class ScenarioDataset extends AbstractDataset implements UserFacing
{
	public static final String TAG_SELF = "scenario-dataset";
	public static final String FORMAT = "scenario";

	private Scenario scenario;

	public Scenario getScenario()
	{
		return scenario;
	}

	public void setScenario(Scenario scenario)
	{
		this.scenario = scenario;
	}

	@Override
	public String getDataFormat()
	{
		return FORMAT;
	}

	public Element asElement()
	{
		Element e = new DefaultElement(TAG_SELF);
		if (scenario != null) {
			e.add(scenario.asElement());
		}
		return e;
	}

	public void initializeFromElement(Element e)
	{
		Element scenarioElement = e.element(Scenario.TAG_SELF);
		scenario = scenarioElement == null ? null : new Scenario(scenarioElement);
	}
}
