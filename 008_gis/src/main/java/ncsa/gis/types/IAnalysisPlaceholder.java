/*
 * Describes an analysis entry that belongs to a scenario and has a name that can be set.
 */
package ncsa.gis.types;

import ncsa.tools.common.UserFacing;

public interface IAnalysisPlaceholder extends UserFacing
{
	public Scenario getScenario();

	public void setScenario(Scenario scenario);

	public void setName(String name);

	public String getName();
}
