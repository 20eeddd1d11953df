/*
 * Shapes each workbench window before it opens: a 1024 by 768 initial size, with the cool bar,
 * status line and progress indicator shown. The title comes from the Messages bundle, and the
 * window's menus come from ApplicationActionBarAdvisor.
 */
package ncsa.eclipse.core.advisors;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Shapes each workbench window and gives it ApplicationActionBarAdvisor's menus.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}

	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		// Only the first size; the user may resize the window afterwards.
		configurer.setInitialSize(new Point(1024, 768));
		configurer.setShowCoolBar(true);
		configurer.setShowStatusLine(true);
		configurer.setShowProgressIndicator(true);
		configurer.setTitle(Messages.getString("ApplicationWorkbenchWindowAdvisor.title")); //$NON-NLS-1$
	}
}
