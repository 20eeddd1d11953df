package ncsa.maeviz.hazard.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.analysis.ui.wizards.WizardFixture;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.test.FeatureDatasets;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.ui.GisTestSupport;
import ncsa.gis.util.RasterUtils;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.hazard.ui.osgi.Activator;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

/**
 * The validate-attenuation wizard as a user runs it from the execute-analysis wizard: a model
 * chosen, finished; its analysis runs and adds the table of the model's medians to the scenario.
 */
public class ValidateAttenuationWizardTest {

	/** The plug-in with in-memory settings, as no OSGi framework runs. */
	private static class TestPlugin extends Activator {
		private final IDialogSettings settings = new DialogSettings("test"); //$NON-NLS-1$

		public IDialogSettings getDialogSettings() {
			return settings;
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void tabulatesTheChosenModel() throws Exception {
		WizardFixture fixture = new WizardFixture(folder.getRoot());
		if (Activator.getDefault() == null)
			new TestPlugin();
		try {
			AnalysisWizard wizard = fixture.open("validateAttenuation"); //$NON-NLS-1$
			WizardDialog dialog = fixture.getDialog();
			WizardFixture.choose(dialog.getCurrentPage().getControl(), 0, "Atkinson and Boore (1995)"); //$NON-NLS-1$

			List<Dataset> added = fixture.finishAndRun(wizard);

			assertEquals(1, added.size());
			TableDataset table = (TableDataset) added.get(0);
			assertEquals("ncsa.maeviz.hazard.schemas.attenuationValidationResults.v1.0", table.getTypeId()); //$NON-NLS-1$
			// 4 magnitudes at 7 distances, PGA only
			assertEquals(28, table.getTableModel().getRowCount());
			assertEquals("Atkinson and Boore (1995)", table.getTableModel().getValueAt(0, 0)); //$NON-NLS-1$
		} finally {
			fixture.dispose();
		}
	}

	/**
	 * The scenario earthquake wizard as a new user runs it, with no hazard event dataset in any
	 * repository: one model chosen, an epicentre at the western edge of the region of interest;
	 * the PGA raster it adds falls eastward, away from the epicentre.
	 */
	@Test
	public void scenarioEarthquakeWithoutHazardEvents() throws Exception {
		WizardFixture fixture = new WizardFixture(folder.getRoot());
		try {
			RasterDataset raster = runScenarioEarthquake(fixture, new String[] { "35.0", "-90.0", "7.0", "10.0" }, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			assertEquals("ncsa.maeviz.schemas.deterministicHazardRaster.v1.0", raster.getTypeId()); //$NON-NLS-1$
			double previous = Double.MAX_VALUE;
			for (double longitude = -89.95; longitude < -89.5; longitude += 0.1) {
				double value = pga(raster, longitude);
				assertTrue("PGA " + value + " at " + longitude, value > 0 && value < previous); //$NON-NLS-1$ //$NON-NLS-2$
				previous = value;
			}
		} finally {
			fixture.dispose();
		}
	}

	/**
	 * The scenario earthquake wizard offers a site class map of the scenario (a polygon dataset of
	 * the registered soilType schema) in its Site class map field; chosen, it puts the sites in its
	 * class E polygon, east of the epicentre, above those of the default class D at the same
	 * distance west of it.
	 */
	@Test
	public void scenarioEarthquakeWithSiteClassMap() throws Exception {
		WizardFixture fixture = new WizardFixture(folder.getRoot());
		try {
			fixture.addFeatures(FeatureDatasets.collection("siteclasses", new String[] { "the_geom", "siteclass" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					new Class<?>[] { Polygon.class, String.class }, Collections.singletonList(new Object[] {
							new GeometryFactory().toGeometry(new Envelope(-89.75, -89.4, 34.8, 35.1)), "E" })), //$NON-NLS-1$
					"Class E soils", "ncsa.maeviz.hazard.schemas.soilType.v1.0", "Polygon"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			RasterDataset raster = runScenarioEarthquake(fixture,
					new String[] { "35.0", "-89.75", "4.0", "10.0" }, "Class E soils"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			double classD = pga(raster, -89.85);
			double classE = pga(raster, -89.65);
			assertTrue("PGA " + classE + " on class E, " + classD + " on class D", classD > 0 && classE > classD * 1.1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} finally {
			fixture.dispose();
		}
	}

	/**
	 * The hazard wizards open on a scenario with no region of interest.
	 */
	@Test
	public void wizardsOpenWithoutRegionOfInterest() throws Exception {
		WizardFixture fixture = new WizardFixture(folder.getRoot());
		if (Activator.getDefault() == null)
			new TestPlugin();
		try {
			assertEquals(7, fixture.open("scenarioEarthquake").getPageCount()); //$NON-NLS-1$
			assertEquals(1, fixture.open("liquefactionPotentialIndex").getPageCount()); //$NON-NLS-1$
		} finally {
			fixture.dispose();
		}
	}

	/**
	 * An event of a second hazard event dataset, one row per model, is chosen with all its models
	 * and their weights.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void scenarioEarthquakeEventOfSecondEventDataset() throws Exception {
		WizardFixture fixture = new WizardFixture(folder.getRoot());
		if (Activator.getDefault() == null)
			new TestPlugin();
		try {
			String[] columns = { "maeviz.event", "maeviz.attenuation", "maeviz.weight", "maeviz.mechanism" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			String ab = "ncsa.maeviz.hazard.attenuations.AtkinsonBoore1995"; //$NON-NLS-1$
			String campbell = "ncsa.maeviz.hazard.attenuations.Campbell2002"; //$NON-NLS-1$
			TableDataset first = new TableDataset();
			first.setTableModel(new DefaultTableModel(new Object[][] { { "Event A", ab, "1.0", "Normal" } }, columns)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			fixture.addDataset(first, "Events A", "ncsa.maeviz.hazard.schemas.hazardEvent.v1.0"); //$NON-NLS-1$ //$NON-NLS-2$
			TableDataset second = new TableDataset();
			second.setTableModel(new DefaultTableModel(new Object[][] { { "Event B", ab, "0.6", "Normal" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					{ "Event B", campbell, "0.4", "Normal" } }, columns)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			fixture.addDataset(second, "Events B", "ncsa.maeviz.hazard.schemas.hazardEvent.v1.0"); //$NON-NLS-1$ //$NON-NLS-2$
			AnalysisWizard wizard = fixture.open("scenarioEarthquake"); //$NON-NLS-1$
			AttenuationFunctionSelection page = (AttenuationFunctionSelection) wizard.getPage("attenuationselection"); //$NON-NLS-1$
			fixture.getDialog().showPage(page);
			WizardFixture.choose(page.getControl(), 0, "Event B"); //$NON-NLS-1$

			AnalysisParameter ids = page.getParameters().get(0);
			assertEquals("attenuationids", ids.getName()); //$NON-NLS-1$
			Map<String, String> weights = (Map<String, String>) ids.getActualValue();
			assertEquals(2, weights.size());
			assertEquals("0.6", weights.get(ab)); //$NON-NLS-1$
			assertEquals("0.4", weights.get(campbell)); //$NON-NLS-1$
		} finally {
			fixture.dispose();
		}
	}

	/**
	 * Runs the scenario earthquake wizard as a new user does, with no hazard event dataset in any
	 * repository, over the region of interest -90 to -89.5 east, 34.95 to 35.05 north: Atkinson and
	 * Boore (1995) at the epicentre (latitude, longitude, magnitude, depth), and the site class map
	 * of the name if not null; answers the PGA raster it adds.
	 */
	private RasterDataset runScenarioEarthquake(WizardFixture fixture, String[] epicentre, String siteClassMap)
			throws Exception {
		if (Activator.getDefault() == null)
			new TestPlugin();
		GeometryFactory geometries = new GeometryFactory();
		MultiPolygon box = geometries.createMultiPolygon(new Polygon[] { (Polygon) geometries.toGeometry(new Envelope(
				-90.0, -89.5, 34.95, 35.05)) });
		final FeatureDataset region = FeatureDatasets.dataset(FeatureDatasets.collection("region", //$NON-NLS-1$
				new String[] { "the_geom" }, new Class<?>[] { MultiPolygon.class }, //$NON-NLS-1$
				Collections.singletonList(new Object[] { box })), "regionOfInterest", "Polygon"); //$NON-NLS-1$ //$NON-NLS-2$
		fixture.getScenario().setRegionOfInterest(new RegionOfInterest() {
			public FeatureDataset getFeatureDataset() {
				return region;
			}
		});
		AnalysisWizard wizard = fixture.open("scenarioEarthquake"); //$NON-NLS-1$
		WizardDialog dialog = fixture.getDialog();
		for (Button choice : GisTestSupport.findAll(dialog.getCurrentPage().getControl(), Button.class)) {
			choice.setSelection(choice.getText().equals("Arbitrary event")); //$NON-NLS-1$
			choice.notifyListeners(SWT.Selection, new Event());
		}
		IWizardPage page = wizard.getPage("attenuationselection"); //$NON-NLS-1$
		dialog.showPage(page);
		WizardFixture.choose(page.getControl(), 0, "Atkinson and Boore (1995)"); //$NON-NLS-1$
		page = wizard.getPage("epicenterparameters"); //$NON-NLS-1$
		dialog.showPage(page);
		for (int i = 0; i < epicentre.length; i++)
			WizardFixture.type(page.getControl(), i + 1, epicentre[i]);
		if (siteClassMap != null)
			WizardFixture.choose(page.getControl(), 1, siteClassMap);
		dialog.showPage(wizard.getPage("advancedparameters")); //$NON-NLS-1$
		dialog.showPage(wizard.getPage("hazardselect")); //$NON-NLS-1$

		return (RasterDataset) fixture.finishAndRun(wizard).get(0);
	}

	/** The PGA of the raster at the longitude, on the row of latitude 35. */
	private static double pga(RasterDataset raster, double longitude) throws Exception {
		return RasterUtils.findRasterPoint(new GeometryFactory().createPoint(new Coordinate(longitude, 35.0)), raster);
	}
}
