package ncsa.maeviz.legacy.tasks;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Task;
import ncsa.gis.util.RasterUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.opengis.coverage.PointOutsideCoverageException;

/**
 * Reads a hazard raster at one place, so its value can be checked against a known one. The result
 * is a table of one row: the latitude, the longitude, the hazard, its period and units (the
 * raster's hazard, period and units attributes) and the raster's value there.
 */
public class HazardValidationTask implements Task {

	public static final String RESULT = "hazardValidation";

	private RasterDataset hazard;

	private Double latitude;

	private Double longitude;

	private TableDataset result;

	public void execute(IProgressMonitor monitor) throws TaskException {
		monitor.beginTask(Messages.getString("HazardValidationTask.taskLabel"), 1); //$NON-NLS-1$
		double value;
		try {
			value = RasterUtils.findRasterPoint(new GeometryFactory().createPoint(new Coordinate(longitude
					.doubleValue(), latitude.doubleValue())), hazard);
		} catch (PointOutsideCoverageException e) {
			throw new TaskException(Messages.getString("HazardValidationTask.outsideHazard"), e); //$NON-NLS-1$
		}

		DefaultTableModel dtm = new DefaultTableModel(new Object[] { "latitude", "longitude", "hazard", "period", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"units", "value" }, 0); //$NON-NLS-1$ //$NON-NLS-2$
		dtm.addRow(new Object[] { latitude, longitude, String.valueOf(hazard.getAttrib("hazard")), //$NON-NLS-1$
				String.valueOf(hazard.getAttrib("period")), String.valueOf(hazard.getAttrib("units")), //$NON-NLS-1$ //$NON-NLS-2$
				Double.valueOf(value) });

		result = new TableDataset();
		result.setTableModel(dtm);
		result.setFriendlyName(Messages.getString("HazardValidationTask.resultName")); //$NON-NLS-1$
		result.setTypeId("ncsa.maeviz.schemas.hazardValidationResults.v1.0"); //$NON-NLS-1$
		monitor.worked(1);
		monitor.done();
	}

	public void setHazard(RasterDataset hazard) {
		this.hazard = hazard;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Map<String, Dataset> getResults() {
		Map<String, Dataset> results = new HashMap<String, Dataset>();
		results.put(RESULT, result);
		return results;
	}
}
