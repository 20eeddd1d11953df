/*
 * Computes a slope for each raster cell. handlePoint looks up the slope methodology named by
 * slopeMethod, asks it for the slope at the current point using the input raster and cell size,
 * and keeps the result in the slope field. addResults then writes that field into band 0 of the
 * output raster at the same point, so it must run after handlePoint for that point.
 */
package ncsa.analysis.gis.tasks;

import ncsa.analysis.gis.extensionpoints.SlopeMapMethodology;
import ncsa.analysis.gis.tasks.core.SimpleRasterTask;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

public class DEMSlopeMapTask extends SimpleRasterTask {
	public static final String RESULT = "demSlopeRaster";
	public static final String ELEVATION_MAP = "elevationmap";
	public static final String SLOPE_METHOD = "slopemethod";
	
	private String slopeMethod;
	private double slope = 0.0;
	
	protected void handlePoint(IProgressMonitor monitor)
			throws ScriptExecutionException {
		try {
			SlopeMapMethodology methodology = getSlopeMapMethodology(slopeMethod);
			slope = methodology.findRasterSlope(raster, point.x, point.y, cellSize);
		} catch (UnknownExtensionException e) {
			error("Failed to find the slope map methodology selected.", e);
			throw new ScriptExecutionException("Failed to find the slope map methodology selected.", e);
		}
	}

	protected void addResults() throws ScriptExecutionException {
		outputRaster.setSample(point.x, point.y, 0, slope);
	}
	
	/**
	 * Creates a new instance of the extension registered under methodName at the slope map
	 * methodologies extension point; an unknown name raises UnknownExtensionException.
	 */
	private SlopeMapMethodology getSlopeMapMethodology(String methodName) throws UnknownExtensionException {
		return (SlopeMapMethodology)BaseDescriptorHelper.createNew(methodName, "ncsa.analysis.gis.slopeMapMethodologies");
	}

	
	public String getSlopeMethod() {
		return slopeMethod;
	}

	public void setSlopeMethod(String slopeMethod) {
		this.slopeMethod = slopeMethod;
	}
}
