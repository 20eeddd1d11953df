/*
 * Single-page wizard that rewrites the semantic type ids of a layer's first feature type style. On
 * finish it drops every id starting with the tube prefix. If the page has the tube enabled, it
 * then appends one "maeviz-3DTube:<factor>" id and sets the style back on the layer.
 */
package ncsa.gis.vtk.wizards.tubes;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.types.GISMapLayer;
import ncsa.gis.vtk.osgi.Activator;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.Style;

public class View3dTubeWizard extends Wizard  {

	private final Logger logger = Logger.getLogger(getClass());

	private GISMapLayer layer;
	private SelectSettingPage selectSettingPage;

	public View3dTubeWizard(GISMapLayer layer) {
		this.layer = layer;

	}

	@Override
	public void addPages() {
		selectSettingPage = new SelectSettingPage(Activator.getDefault(), layer);
		addPage(selectSettingPage);
	}

	@Override
	public boolean performFinish() {
		Style style = layer.getStyle();
		FeatureTypeStyle[] styles = style.getFeatureTypeStyles();
		String[] semTypeIds;
		semTypeIds = styles[0].getSemanticTypeIdentifiers();
		// Rebuilding the list removes stale tube markers, so at most one remains. For example, [a,
		// maeviz-3DTube:0.5] with a factor of 0.001 becomes [a, maeviz-3DTube:0.001].
		List<String> newSemTypeIds = new LinkedList<String>();
		
		for (String id : semTypeIds) {
			if(!id.startsWith("maeviz-3DTube")) { //$NON-NLS-1$
				newSemTypeIds.add(id);
			}
		}
		
		if(selectSettingPage.isTubeEnabled()) {
			// Get the scaling factor
			String scalingFactor = selectSettingPage.getScalingFactor();
			newSemTypeIds.add("maeviz-3DTube" + ":" + scalingFactor);
		}
		
		for( String id : newSemTypeIds) {
			logger.debug(id);
		}

		
		styles[0].setSemanticTypeIdentifiers(newSemTypeIds.toArray(new String[newSemTypeIds.size()]));
		layer.setStyle(style);
		return true;
	}
}
