/*
 * Single-page wizard for picking a repository; the prompt and ingest flag are read when pages are
 * added, and the result is read with getRepository after Finish.
 */
package ncsa.gis.ui.wizards.chooserepository;

import ncsa.gis.Repository;
import ncsa.gis.ui.UIPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard that lets the user choose a repository, optionally restricted
 * to ingest repositories.
 */
public class ChooseRepositoryWizard extends Wizard
{
	private final Logger logger = Logger.getLogger(getClass());

	protected ChooseRepositoryPage inputPage;
	protected Repository chosen;
	protected String prompt;
	protected boolean ingestOnly;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		logger.debug("Adding pages...");
		// Reads prompt and ingestOnly here, so setting them after addPages does not change the
		// page.
		inputPage = new ChooseRepositoryPage(UIPlugin.getDefault(), prompt, this.ingestOnly);
		this.addPage(inputPage);
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// Copies the page's choice at Finish, so getRepository stays null until then or when
		// nothing was chosen.
		chosen = inputPage.getRepository();
		return true;
	}

	public Repository getRepository() {
		return chosen;
	}

	public void setIngestOnly(boolean ingestOnly)
	{
		this.ingestOnly = ingestOnly;
	}
}
