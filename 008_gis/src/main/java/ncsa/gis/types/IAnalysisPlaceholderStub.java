/*
 * Stands in for an analysis by wrapping its XML element, keeping the name in that element's name
 * attribute.
 */
package ncsa.gis.types;

import org.dom4j.Element;

public class IAnalysisPlaceholderStub implements IAnalysisPlaceholder
{
	private Scenario scenario;

	private Element element;

	public IAnalysisPlaceholderStub(Element element)
	{
		this.element = element;
	}

	public void setName(String name)
	{
		// Needs a scenario and an existing name attribute. The entry is removed from the scenario
		// and added back under the new name.
		element.attribute("name").setValue(name);
		this.scenario.removeUseCase(this);
		this.scenario.addUseCase(this);
	}

	public String getName()
	{
		return element.attributeValue("name");
	}

	public Element asElement()
	{
		// Detaches the element from its parent before returning it.
		element.setParent(null);
		return element;
	}

	public void initializeFromElement(Element elem)
	{
		elem.setParent(null);
		this.element = elem;
	}

	public Scenario getScenario()
	{
		return scenario;
	}

	public void setScenario(Scenario scenario)
	{
		this.scenario = scenario;
	}
}
