package ncsa.maeviz.hazard.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.analysis.ui.wizards.WizardFixture;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.test.FeatureDatasets;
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
		try {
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
			String[] epicentre = { "35.0", "-90.0", "7.0", "10.0" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			for (int i = 0; i < epicentre.length; i++)
				WizardFixture.type(page.getControl(), i + 1, epicentre[i]);
			dialog.showPage(wizard.getPage("advancedparameters")); //$NON-NLS-1$
			dialog.showPage(wizard.getPage("hazardselect")); //$NON-NLS-1$

			List<Dataset> added = fixture.finishAndRun(wizard);

			RasterDataset raster = (RasterDataset) added.get(0);
			assertEquals("ncsa.maeviz.schemas.deterministicHazardRaster.v1.0", raster.getTypeId()); //$NON-NLS-1$
			double previous = Double.MAX_VALUE;
			for (double longitude = -89.95; longitude < -89.5; longitude += 0.1) {
				double value = RasterUtils.findRasterPoint(geometries.createPoint(new Coordinate(longitude, 35.0)), raster);
				assertTrue("PGA " + value + " at " + longitude, value > 0 && value < previous); //$NON-NLS-1$ //$NON-NLS-2$
				previous = value;
			}
		} finally {
			fixture.dispose();
		}
	}
}
