/*
 * Wizard page with one file-browse field limited to XML files, whose entered path the import
 * wizard reads both to enable Finish and to load the workflow.
 */
package ncsa.analysis.ui.wizards.importusecase;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ImportUseCaseMainPage extends BasePage {

	private final Logger logger = Logger.getLogger(this.getClass());

	private Text text;

	public ImportUseCaseMainPage(AbstractUIPlugin bundle) {
		super(bundle);
		setTitle("Import a Analysis Workflow");
		setDescription("Please select the file that contains the exported Analysis Workflow");
	}

	public void createControl(Composite parent) {

		Composite c = EclipseUtils.createFormishContainer(parent);
		String[] filterExt = {"*.xml"};
		String[] filterNames = {"Analysis Workflow (*.xml)"};

		logger.debug("Import the Analysis Workflow");
		// The text field exists only after this runs, so calling getFilePath before the page's
		// control is created throws a NullPointerException.
		text = EclipseUtils.createFileBrowseText(c, "File", filterExt, filterNames, 0, null);
		
		setControl(c);
	}

	/**
	 * No per-change validation here; whether Finish is enabled is decided by the wizard's
	 * canFinish from the path text.
	 */
	@Override
	protected void dialogModified() {
	}

	public String getFilePath() {
		return text.getText();
	}
}
