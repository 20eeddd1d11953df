/*
 * Command handler that opens the ValidationView, using its class name as the view id, after
 * confirming that a workbench window is active; it always returns null.
 */
package ncsa.analysis.validation.ui.handlers;

import ncsa.analysis.validation.ui.views.ValidationView;
import ncsa.eclipse.core.utils.EclipseUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class ValidationHandler extends AbstractHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {
    // Throws if there is no active workbench window.
    HandlerUtil.getActiveWorkbenchWindowChecked(event);
    // The view id is the fully qualified class name of ValidationView.
    EclipseUtils.createView(ValidationView.class.getName(), null);
    return null;
  }
}
