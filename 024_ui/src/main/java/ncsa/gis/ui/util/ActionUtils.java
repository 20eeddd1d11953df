package ncsa.gis.ui.util;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Turns action delegates and plain methods into JFace actions, for global action handlers
 * (delete, copy, paste, rename...) and double-click handling in views.
 */
public class ActionUtils {

	private static final Logger logger = Logger.getLogger(ActionUtils.class);

	private ActionUtils() {
	}

	/**
	 * An action that runs the delegate for the given view. The delegate is initialized with the
	 * view and sees the view's current selection each time the action runs; it stays disabled
	 * when the delegate disables it for that selection.
	 */
	public static IAction newDelegateAction(final IViewActionDelegate delegate, final IViewPart view) {
		delegate.init(view);
		return new Action() {
			public void run() {
				runDelegate(delegate, this, getSelection(view));
			}
		};
	}

	/**
	 * Runs a view action delegate once against the view's current selection.
	 */
	public static void runViewActionDelegate(IViewActionDelegate delegate, IViewPart view) {
		delegate.init(view);
		runDelegate(delegate, new Action() {
		}, getSelection(view));
	}

	/**
	 * Runs a view action delegate once against the view, with the given object as the selection.
	 */
	public static void runViewActionDelegate(IViewActionDelegate delegate, IViewPart view, Object selected) {
		delegate.init(view);
		runDelegate(delegate, new Action() {
		}, new StructuredSelection(selected));
	}

	/**
	 * An action that calls the named public no-argument method of the target.
	 */
	public static IAction newMethodCallAction(final Object target, final String methodName) {
		return new Action() {
			public void run() {
				try {
					Method method = target.getClass().getMethod(methodName);
					method.invoke(target);
				} catch (Exception e) {
					logger.error("Could not call " + methodName + " on " + target, e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		};
	}

	private static void runDelegate(IActionDelegate delegate, IAction action, ISelection selection) {
		delegate.selectionChanged(action, selection);
		if (action.isEnabled())
			delegate.run(action);
	}

	private static ISelection getSelection(IViewPart view) {
		ISelectionProvider provider = view.getSite().getSelectionProvider();
		if (provider == null || provider.getSelection() == null)
			return StructuredSelection.EMPTY;
		return provider.getSelection();
	}
}
