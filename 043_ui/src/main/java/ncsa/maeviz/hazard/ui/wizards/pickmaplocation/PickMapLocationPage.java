/*
 * Shows the scenario's map in a wizard page and records the point the user clicks. createControl
 * realizes the scenario if needed and builds two read-only text fields and a map area. It then
 * puts the scenario's layers into a separate map context and registers this page as the click
 * callback. Building the map pane is posted to the UI thread to run later. Each click stores y as
 * latitude and x as longitude, then queues an update of the two text fields.
 */
package ncsa.maeviz.hazard.ui.wizards.pickmaplocation;

import java.util.HashMap;
import java.util.Map;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.types.RendererContext;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.geotools.builders.MapPaneBuilder;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.geotools.map.DefaultMapContext;
import org.geotools.map.MapContext;
import org.geotools.map.MapLayer;

public class PickMapLocationPage extends WizardPage implements MapPaneBuilder.IClickLocationCallback {

	private Scenario scenario;
	
	private final Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Holds the latest click. It is empty until the user clicks, and each later click overwrites
	 * both entries.
	 */
	private Map<String, String> result = new HashMap<String, String>();
	
	private Text latText;
	private Text lonText;
	
	protected PickMapLocationPage(String pageName, Scenario scn) {
		super(pageName);
		this.scenario = scn;
	}

	public void createControl(final Composite parent) {
		setTitle(Messages.getString("PickMapLocationPage.selectMapPoint")); //$NON-NLS-1$
		setDescription(Messages.getString("PickMapLocationPage.selectPointByClicking")); //$NON-NLS-1$
		
		// The scenario is realized before its renderer context is read below.
		if (!scenario.isRealized()) {
			scenario.realize();
		}
		
		Composite container = EclipseUtils.createFormishContainer(parent, true, 0);
		
		latText = EclipseUtils.createReadOnlyText(container, Messages.getString("PickMapLocationPage.latitude")); //$NON-NLS-1$
		lonText = EclipseUtils.createReadOnlyText(container, Messages.getString("PickMapLocationPage.longitude")); //$NON-NLS-1$
		
		final Composite mapComposite = new Composite(container, SWT.BORDER);
		GridData gData3 = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		gData3.horizontalSpan = 2;
		gData3.heightHint = 400;
		gData3.widthHint = 400;
		mapComposite.setLayoutData(gData3);

		final MapPaneBuilder builder = new MapPaneBuilder();
		builder.setScenario(scenario);
		
		// the picker map gets its own context holding the scenario's layers
		RendererContext rendererContext = new RendererContext(scenario);
		MapContext mc = scenario.getRendererContext().getMapContext();
		// The new context uses the same coordinate reference system, and the same layer objects
		// are added to it, so both contexts hold those layers.
		MapContext mapContext = new DefaultMapContext(mc.getCoordinateReferenceSystem());
		for (MapLayer layer : mc.getLayers()) {
			mapContext.addLayer(layer);
		}
		rendererContext.setMapContext(mapContext);
		builder.setRendererContext(rendererContext);
		builder.setMouseClickMode(MapPaneBuilder.CLICK_MODE_SELECT_LOCATION, this);
		
		// Building is deferred until createControl has returned. Any failure is only logged, which
		// leaves the map area empty.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					builder.build(mapComposite);
				} catch (Throwable e1) {
					logger.error("Failed to set renderer",e1); //$NON-NLS-1$
				}
			}
		});

		setControl(mapComposite);
	}

	public Map<String, String> getResultMap() {
		return result;
	}

	public void clicked(final double x, final double y) {
		this.result.put("latitude", Double.toString(y)); //$NON-NLS-1$
		this.result.put("longitude", Double.toString(x)); //$NON-NLS-1$
		
		// The text widgets are updated through asyncExec on the default display, which runs the
		// update on the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				latText.setText(Double.toString(y));
				lonText.setText(Double.toString(x));
			}
		});
	}

}
