/*
 * View action that opens the new-repository wizard for the view it was initialized with; selection
 * is ignored, so the enabled state is never changed here.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.ui.wizards.newRepository.NewRepositoryWizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class NewRepository implements IViewActionDelegate {
	private final Logger logger = Logger.getLogger(getClass());
	
	IViewPart view;

	public NewRepository() {
		super();
	}

	public void init(IViewPart view) {
		this.view = view;
	}

	/**
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		logger.debug("launching new repository wizard"); //$NON-NLS-1$
		
		NewRepositoryWizard wizard = new NewRepositoryWizard();
		// The view stored by init is handed to the wizard.
		wizard.run(view);		
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
