/*
 * Wraps a ComputeBridgeDamage task as an Analysis. initialize copies eight named parameters from
 * the inherited map into the task's setters, execute runs the task with the caller's monitor, and
 * getResults returns the task's output map. initialize must run before execute, because the task
 * holds no inputs until then.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.legacy.tasks.ComputeBridgeDamage;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class BridgeDamage extends Analysis {

	private final Logger logger = Logger.getLogger(getClass());

	public static final String ID = BridgeDamage.class.getName();
	/**
	 * A single task instance is created in the constructor, so the inputs set in initialize are
	 * still there when execute and getResults run.
	 */
	private ComputeBridgeDamage computeBridgeDamage;

	public BridgeDamage() {
		computeBridgeDamage = new ComputeBridgeDamage();
	}

	public void initialize(IProgressMonitor monitor) {
		// Eight steps of 10 units each exactly fill the total of 80, so adding a parameter means
		// raising this total.
		monitor.beginTask(Messages.getString("analyses.initializing"), //$NON-NLS-1$
				80);

		computeBridgeDamage.setBridges((FeatureDataset) this.map.get(
				"bridges").getActualValue());
		monitor.worked(10);
		computeBridgeDamage.setFragilities((FragilityDataset) this.map.get(
				"fragilities").getActualValue());
		monitor.worked(10);
		computeBridgeDamage.setHazard((RasterDataset) this.map.get("hazard")
				.getActualValue());
		monitor.worked(10);
		computeBridgeDamage.setDamageRatios((TableDataset) this.map.get(
				"damageratio").getActualValue());
		monitor.worked(10);
		computeBridgeDamage.setResultName((String) this.map.get("resultName")
				.getActualValue());
		monitor.worked(10);
		// The liquefaction flag is read as a String and passed on without conversion.
		computeBridgeDamage.setUseLiquefaction((String) this.map.get(
				"UseLiquefaction").getActualValue());
		monitor.worked(10);

		computeBridgeDamage.setFragilityKey((String) this.map.get(
				"fragilitykey").getActualValue());
		monitor.worked(10);

		computeBridgeDamage.setMapping((MappingDataset) this.map.get(
				"fragility-mapping").getActualValue());
		monitor.worked(10);
		monitor.done();
	}

	public void execute(final IProgressMonitor monitor) {
		computeBridgeDamage.execute(monitor);
	}

	public Map<String, Dataset> getResults() {
		return computeBridgeDamage.getResults();
	}
}
