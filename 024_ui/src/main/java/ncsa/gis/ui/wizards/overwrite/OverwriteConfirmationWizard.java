/*
 * Wizard with one checklist page. setChoices and setPrompts must be called before the pages are
 * added, because addPages passes their current values to the page.
 */
package ncsa.gis.ui.wizards.overwrite;

import ncsa.gis.ui.UIPlugin;

import org.eclipse.jface.wizard.Wizard;

/*
 * List entities to delete and confirm.
 */
public class OverwriteConfirmationWizard extends Wizard {

	protected OverwriteConfirmationPage inputPage;
	protected Object[] chosen;
    protected Object[] choices;
    protected String prompt;
    protected String title;
    
	public OverwriteConfirmationWizard() {

	}

	/**
	 * Adds user input selection page.
	 * @see IWizard#addPages()
	 */
	public void addPages() {
		// The title serves as both the page name and the page title.
		inputPage = 
			new OverwriteConfirmationPage(UIPlugin.getDefault(), title, prompt, choices);
		addPage(inputPage);
	}

    public void setChoices(Object[] choices) {
        this.choices = choices;
    }
    
    public void setPrompts(String title, String prompt) {
        this.title = title;
        this.prompt = prompt;
    }
    
	/**
	 * Keep the checked choices.
	 * @see IWizard#performFinish()
	 */
	public boolean performFinish() {
		// chosen stays null until Finish is pressed; it then holds the checked items.
		this.chosen = inputPage.getChosen();
		return true;
	}
	
	public Object[] getChosen() {
	    return chosen;
	}
}
