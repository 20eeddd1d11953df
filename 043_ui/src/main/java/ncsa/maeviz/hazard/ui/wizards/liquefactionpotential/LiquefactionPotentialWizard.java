/*
 * Gathers the values entered on the single parameters page, adds the region of interest's bounding
 * box as four named numeric parameters, and packages them into a recipe for the liquefaction
 * potential index analysis. performFinish looks the page up by the name "parameters", so addPages
 * must register it under that same name. If the bounds cannot be read, an error dialog is shown
 * and finish returns false, which leaves the wizard open with no recipe set.
 */
package ncsa.maeviz.hazard.ui.wizards.liquefactionpotential;

import com.vividsolutions.jts.geom.Envelope;

import java.io.IOException;
import java.util.List;

import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.Recipe;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.hazard.analyses.LiquefactionPotentialIndex;
import ncsa.maeviz.hazard.ui.osgi.Activator;

import org.apache.log4j.Logger;

public class LiquefactionPotentialWizard extends AnalysisWizard {

	private final Logger logger = Logger.getLogger(getClass());
	private static final String HELP_CONTEXT_ID = "ncsa.maeviz.ui.lpi_analysis_overview"; //$NON-NLS-1$

	@Override
	public void addPages() {
		addPage(new ParametersPage(Activator.getDefault(),"parameters",scenario)); //$NON-NLS-1$
	}
	
	@Override
	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}

	@Override
	public boolean performFinish() {
		ParametersPage page = (ParametersPage) getPage("parameters"); //$NON-NLS-1$
		Recipe r = new Recipe();

		List parameters = page.getParameters();
		
		Envelope bound = null;
		try {
			// The bounds are appended to the page's own list, so the recipe carries the user's
			// fields and the box together. An IOException here stops before any recipe is built.
			bound = scenario.getRegionOfInterest().getFeatureDataset().getFeatureSource().getBounds();
			parameters.add(createAttributeParameter(new Double(bound.getMaxX()), "maxx")); //$NON-NLS-1$
			parameters.add(createAttributeParameter(new Double(bound.getMaxY()), "maxy")); //$NON-NLS-1$
			parameters.add(createAttributeParameter(new Double(bound.getMinX()), "minx")); //$NON-NLS-1$
			parameters.add(createAttributeParameter(new Double(bound.getMinY()), "miny")); //$NON-NLS-1$
		} catch(IOException ie) {
			logger.error("Could not read the region of interest bounds", ie); //$NON-NLS-1$
			ErrorMessage.showSimpleErrorDlg(getShell(), "Could not read the region of interest", "The bounds of the region of interest in your scenario could not be read");
			return false;
		} catch(NullPointerException ne) {
			logger.debug(ne);
			ErrorMessage.showSimpleErrorDlg(getShell(), "No region of interest has been set", "This analysis requires a region of interest to be set in your scenario");
		}
		r.setParameters(parameters);
		r.setAnalysisId(LiquefactionPotentialIndex.ID);
		r.setDesiredOutput("LPI Raster"); //$NON-NLS-1$
		r.setResultType("liquefactionRaster"); //$NON-NLS-1$
		setRecipe(r);
		return true;
	}
	
	/**
	 * Wraps a Double as an AttributeParameter with the given name. Any other object gives null, so
	 * callers pass only Double values.
	 */
	private AttributeParameter createAttributeParameter(Object obj, String name) {
		AttributeParameter param = null;
		if (obj instanceof Double)  {
			param = new AttributeParameter(((Double) obj).doubleValue());
			param.setName(name);
		} 
		return param;
	}
}
