/*
 * Two-page wizard that picks numeric fields of a map layer and gives each a bar colour and order.
 * On finish it replaces every maeviz-3DBar identifier in the layer's first feature type style with
 * one entry per chosen field, stores the style back on the layer and tells scenario listeners to
 * refresh.
 */
package ncsa.gis.vtk.wizards.bars;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.vtk.osgi.Activator;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;
import org.geotools.styling.FeatureTypeStyle;
import org.geotools.styling.Style;

public class View3dBarWizard extends Wizard {
	private final Logger logger = Logger.getLogger(getClass());
	private GISMapLayer layer;
	private SelectFieldPage selectFieldPage;
	private SelectColorPage selectColorPage;

	public View3dBarWizard(GISMapLayer layer) {
		this.layer = layer;
	}
	
	public void addPages() {
		// The field page is added first, so it comes before the colour page that reads its checks.
		selectFieldPage = new SelectFieldPage(Activator.getDefault(), layer);
		addPage(selectFieldPage);
		
		selectColorPage = new SelectColorPage(Activator.getDefault(), layer);
		addPage(selectColorPage);
	}
	
	@Override
	public boolean performFinish() {
		// Runs only now, after both pages have read the saved bar entries (the field page when it
		// builds its controls), so a cancelled wizard leaves them in the style.
		clearBarStyle();
		Map < String, String > fieldColor = selectColorPage.getFieldColor();
		Map < String, String > fieldOrder = selectColorPage.getFieldOrder();
		
		logger.debug(fieldColor.size());

		Style style = layer.getStyle();
		FeatureTypeStyle[] ftsArray = style.getFeatureTypeStyles();
		// Non-bar identifiers keep their original order; bar entries are already gone after
		// clearBarStyle.
		String[] styleSchemaFile = ftsArray[0].getSemanticTypeIdentifiers();
		List<String> styleSchemaFileList = new LinkedList<String>();
		for (String value : styleSchemaFile) {
			if (!value.startsWith("maeviz-3DBar")) {
				styleSchemaFileList.add(value);
			}
		}

		// With nothing checked only the removal takes effect, so finishing turns the bars off.
		if (selectFieldPage.getSelectedFields().length != 0) {
			for (String field : fieldColor.keySet()) {
				// Writes, for example, maeviz-3DBar:POP:<hex>:2, the form both pages parse when
				// reading saved bars.
				styleSchemaFileList.add("maeviz-3DBar:" + field + ":" + fieldColor.get(field) + ":" + fieldOrder.get(field));
			}
		}
		ftsArray[0].setSemanticTypeIdentifiers(styleSchemaFileList.toArray(new String[styleSchemaFileList.size()]));
		layer.setStyle(style);

		ScenarioManager.getScenarioManager().refreshListeners(layer.getScenario());

		return true;
	}
	
	/**
	 * Drops every bar entry from the first feature type style and stores the style back on the
	 * layer.
	 */
	private void clearBarStyle(){
		Style style = layer.getStyle();
		FeatureTypeStyle[] ftsArray = style.getFeatureTypeStyles();
		String[] styleSchemaFile = ftsArray[0].getSemanticTypeIdentifiers();
		List<String> styleSchemaFileList = new LinkedList<String>();
		for (String value : styleSchemaFile) {
			if (!value.startsWith("maeviz-3DBar")) {
				styleSchemaFileList.add(value);
			}
		}
		ftsArray[0].setSemanticTypeIdentifiers(styleSchemaFileList.toArray(new String[styleSchemaFileList.size()]));
		layer.setStyle(style);
	}
}
