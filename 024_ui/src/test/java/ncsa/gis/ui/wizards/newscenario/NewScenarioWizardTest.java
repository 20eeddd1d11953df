package ncsa.gis.ui.wizards.newscenario;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import ncsa.gis.defaults.DefaultSetManager;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.ui.GisTestSupport;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A user creates a scenario with the new-scenario wizard, without a region of interest: all its
 * pages open, and finishing adds the scenario to the scenario manager.
 */
public class NewScenarioWizardTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void createsScenarioWithoutRegion() throws Exception {
		File state = folder.newFolder("state");
		GisTestSupport.start(state);
		// the default sets, as the analysis plug-in keeps them, and the scenarios, as the
		// scenarios view lists them
		DefaultSetManager.getInstance().setStateLocation(state.getPath());
		ScenarioManager.getScenarioManager().getAllMembers();
		Shell shell = new Shell(Display.getDefault());
		try {
			NewScenarioWizard wizard = new NewScenarioWizard();
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.create();
			for (IWizardPage page : wizard.getPages())
				assertNotNull(page.getName(), page.getControl());

			ScenarioNamePage namePage = (ScenarioNamePage) wizard.getPage(NewScenarioWizard.NAME_SCENARIO_NAME_PAGE);
			// no region (with one, each name typed tells that the location server is out of reach)
			Button useRegion = findButton(namePage.getControl(), Messages.getString("ScenarioNamePage.useRegionOfInterest")); //$NON-NLS-1$
			useRegion.setSelection(false);
			useRegion.notifyListeners(SWT.Selection, new Event());
			namePage.setValue(ScenarioNamePage.KEY_OPEN_RENDERER, "false"); //$NON-NLS-1$
			namePage.setValue(ScenarioNamePage.KEY_NAME, "Quake"); //$NON-NLS-1$
			IWizardPage next = namePage.getNextPage();
			assertSame(wizard.getPage(NewScenarioWizard.NAME_SELECT_DEFAULT_SET_PAGE), next);
			dialog.showPage(next);

			assertTrue(wizard.canFinish());
			assertTrue(wizard.performFinish());
		} finally {
			shell.dispose();
		}
		assertTrue(ScenarioManager.getScenarioManager().hasMemberWithName("Quake")); //$NON-NLS-1$
	}

	private static Button findButton(Control control, String text) {
		for (Button button : GisTestSupport.findAll(control, Button.class))
			if (text.equals(button.getText()))
				return button;
		return null;
	}
}
