package ncsa.gis.network.wizards.shortestpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.analysis.ui.wizards.WizardFixture;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.network.test.Roads;
import ncsa.gis.network.ui.Activator;
import ncsa.gis.ui.GisTestSupport;
import ncsa.gis.ui.wizards.AnalysisWizard;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Text;
import org.geotools.feature.Feature;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shortest path wizard as a user runs it from the execute-analysis wizard on a scenario holding
 * a street network: network, nodes and cost field chosen, finished; the analysis runs and adds the
 * path to the scenario.
 */
public class ShortestPathWizardTest {

	/** The plug-in with in-memory settings, as no OSGi framework runs. */
	private static class TestPlugin extends Activator {
		private final IDialogSettings settings = new DialogSettings("test"); //$NON-NLS-1$

		public IDialogSettings getDialogSettings() {
			return settings;
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Roads a (1-2), b (2-4), c (1-3), d (3-4) and e (1-4): 1 to 4 costs 2 by a and b, 6 by c and
	 * d, 5 by e.
	 */
	@Test
	public void addsTheCheapestPath() throws Exception {
		WizardFixture fixture = new WizardFixture(folder.getRoot());
		if (Activator.getDefault() == null)
			new TestPlugin();
		fixture.getScenario().addDataset(Roads.ingest(fixture.getCache(), folder.newFolder("source")));
		try {
			AnalysisWizard wizard = fixture.open("shortestPath"); //$NON-NLS-1$
			IWizardPage page = wizard.getPages()[0];
			// result name, network, start node, end node, cost field
			List<Text> texts = GisTestSupport.findAll(page.getControl(), Text.class);
			texts.get(0).setText("Path"); //$NON-NLS-1$
			WizardFixture.choose(page.getControl(), 0, "Roads"); //$NON-NLS-1$
			texts.get(1).setText("1"); //$NON-NLS-1$
			texts.get(2).setText("4"); //$NON-NLS-1$
			texts.get(3).setText("len_mile"); //$NON-NLS-1$
			assertTrue(page.getErrorMessage(), page.isPageComplete());

			List<Dataset> added = fixture.finishAndRun(wizard);

			assertEquals(1, added.size());
			assertEquals("Path", added.get(0).getFriendlyName()); //$NON-NLS-1$
			List<String> names = new ArrayList<String>();
			for (Object o : ((FeatureDataset) added.get(0)).getFeatures())
				names.add((String) ((Feature) o).getAttribute("name")); //$NON-NLS-1$
			Collections.sort(names);
			assertEquals("[a, b]", names.toString()); //$NON-NLS-1$
		} finally {
			fixture.dispose();
		}
	}
}
