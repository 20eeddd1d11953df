/*
 * Keeps the process-wide set of scenarios, persisted as XML in the scenario subdirectory through
 * Manager, and tracks which one is selected.
 */
package ncsa.gis.managers;

import java.io.File;

import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.types.AbstractMember;
import ncsa.gis.types.Scenario;
import ncsa.tools.common.exceptions.DeserializationException;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;

public class ScenarioManager extends Manager {
	private final Logger logger = Logger.getLogger(this.getClass());

	// this is the "selected" scenario
	protected Scenario selected = null;

	private static ScenarioManager globalScenarioManager;

	protected ScenarioManager() {
		super();
		this.type = "scenario";
	}

	public static ScenarioManager getScenarioManager() {
		if (globalScenarioManager == null)
			globalScenarioManager = new ScenarioManager();
		return globalScenarioManager;
	}
	
	public Scenario getSelectedScenario() {
		return selected;
	}

	public void addScenario(Scenario scenario) {
		addMember(scenario);
	}

	public void removeScenario(Scenario scenario) {
		removeMember(scenario);
	}

	/**
	 * Deletes only the XML file; a scenario with that name stays in the list.
	 */
	public void removeScenario(String scenarioName) {
		removeMemberByName(scenarioName);
	}

	/**
	 * Deserializes into a fresh Scenario; unreadable files return null, which restoreAllFromFile
	 * skips.
	 */
	protected AbstractMember createMember(File f) {
		Scenario scenario = new Scenario();
		try {
			XmlUtils.deserializeUserFacingBeanFromFile(f.getAbsolutePath(), scenario);
			return scenario;
		} catch (DeserializationException e) {
			logger.error("Cannot restore state from project manager",e);
		}
		return null;
	}

	public void setSelectedScenario(Scenario scenario) {
		selected = scenario;
	}
	
	/**
	 * Iterates the list directly, so members must already be loaded; each member is cast to
	 * Scenario.
	 */
	public void removeDatasetFromAllScenarios(DatasetProperties properties) {
		for(AbstractMember m : members) {
			Scenario s = (Scenario)m;
			s.removeDataset(properties);
		}
	}
}
