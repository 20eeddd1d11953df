/*
 * Builds a validation table for one attenuation model. initialize takes the model's extension tag.
 * execute runs a ValidateAttenuationTask and then replaces the table model of its "validation
 * result" dataset with rows computed here. Each row pairs a magnitude, an epicentral distance and
 * an output type with the model's median and units. Failures are logged instead of thrown, so
 * execute can end with the task's result left as the task made it.
 */
package ncsa.maeviz.hazard.analyses;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.gis.util.RasterUtils;
import ncsa.maeviz.hazard.EqParameters;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.attenuations.StandardAttenuation;
import ncsa.maeviz.hazard.tasks.ValidateAttenuationTask;
import ncsa.maeviz.hazard.types.HazardMotionResult;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Tabulates the attenuation model chosen by its extension tag, so that its predictions can be
 * checked against published values: the median of each hazard type the model outputs, for
 * magnitudes 5 to 8 at distances from 1 to 200 km from an epicentre at 10 km depth, with the
 * model's first fault mechanism, a vertical fault and site class D. The table is the result of a
 * ValidateAttenuationTask ("Attenuation Result").
 */
public class ValidateAttenuation extends Analysis {

	private final Logger logger = Logger.getLogger(getClass());

	public static final String ID = ValidateAttenuation.class.getName();

	/**
	 * The column order must match the row arrays built in tabulate.
	 */
	public static final String[] COLUMNS = { "attenuation", "magnitude", "distance", "hazard", "value", "units" };

	/**
	 * Magnitudes times distances times output types gives the row count: a model with 3 outputs
	 * yields 4 × 7 × 3 = 84 rows.
	 */
	private static final double[] MAGNITUDES = { 5.0, 6.0, 7.0, 8.0 };

	/** epicentral distances, km */
	private static final double[] DISTANCES = { 1, 5, 10, 20, 50, 100, 200 };

	private static final double FOCAL_DEPTH = 10.0;

	/**
	 * The task result whose table model is replaced by the computed one.
	 */
	private static final String RESULT_KEY = "validation result";

	private ValidateAttenuationTask task = new ValidateAttenuationTask();

	private String tag;

	@Override
	public void initialize(IProgressMonitor monitor) {
		monitor.beginTask("Initializing", 1);
		// The tag is kept for tabulate and for the error messages.
		tag = new AnalysisParameters(map).getString(ValidateAttenuationTask.KEY_TAG);
		task.setAttenuationTag(tag);
		monitor.done();
	}

	@Override
	public void execute(IProgressMonitor monitor) {
		try {
			task.execute(monitor);
			TableDataset result = (TableDataset) task.getResults().get(RESULT_KEY);
			// The table is built only after the task has run; if tabulate throws, the result keeps
			// the model the task gave it.
			result.setTableModel(tabulate(monitor));
		} catch (TaskException e) {
			logger.error("Could not validate attenuation " + tag, e);
		} catch (UnknownExtensionException e) {
			logger.error("Unknown attenuation " + tag, e);
		}
	}

	private DefaultTableModel tabulate(IProgressMonitor monitor) throws UnknownExtensionException {
		DefaultTableModel model = new DefaultTableModel(COLUMNS, 0);
		// Creating the model from its extension gives it the descriptor its name, its id and its
		// coefficient file come from.
		StandardAttenuation attenuation = (StandardAttenuation) BaseDescriptorHelper.createNew(tag, StandardAttenuation.EXT_PT);
		String name = attenuation.getDescriptor().getName();

		GeometryFactory factory = new GeometryFactory();
		// The epicentre is at 0, 0 and 10 km deep and is set once; only the rupture parameters
		// change per magnitude.
		Site source = new Site(factory.createPoint(new Coordinate(0, 0)), FOCAL_DEPTH);
		attenuation.setSourceSite(source);

		Map<String, String> faultTypes = new HashMap<String, String>();
		// The fault type is keyed by the model's descriptor id and uses its first fault mechanism.
		faultTypes.put(attenuation.getDescriptor().getId(), attenuation.getFaultMechanisms()[0]);

		monitor.beginTask("Validating " + name, MAGNITUDES.length);
		for (double magnitude : MAGNITUDES) {
			EqParameters eq = new EqParameters();
			eq.setMagnitude(magnitude);
			eq.setDipAngle(90);
			eq.setFaultTypeMap(faultTypes);
			attenuation.setRuptureParameters(eq);
			for (double distance : DISTANCES) {
				// due east of the epicentre along the equator
				double longitude = Math.toDegrees(distance / RasterUtils.R_EARTH);
				Site site = new Site(factory.createPoint(new Coordinate(longitude, 0)));
				for (String hazard : attenuation.getHazardOutputTypes()) {
					Object value;
					String units;
					try {
						// getValueClosestMatch may evaluate the nearest period the model has
						// instead of the exact one.
						HazardMotionResult motion = attenuation.getValueClosestMatch(hazard, site);
						value = Double.toString(motion.hazardValue);
						units = motion.units;
					} catch (Exception e) {
						logger.error("Could not evaluate " + name + " for " + hazard, e);
						value = Double.toString(Double.NaN);
						units = StandardAttenuation.getUnits(hazard);
					}
					model.addRow(new Object[] { name, Double.toString(magnitude), Double.toString(distance), hazard, value, units });
				}
			}
			// One unit of progress per magnitude.
			monitor.worked(1);
		}
		monitor.done();
		return model;
	}

	@Override
	public Map<String, Dataset> getResults() {
		// The task's own map, which holds the tabulated result after a successful execute.
		return task.getResults();
	}
}
