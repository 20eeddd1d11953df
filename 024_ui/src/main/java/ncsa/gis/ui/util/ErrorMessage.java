package ncsa.gis.ui.util;

import ncsa.gis.SchemaProvider;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.ui.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Error dialogs shown to the user. Every message is also logged.
 */
public class ErrorMessage {

	private static final Logger logger = Logger.getLogger(ErrorMessage.class);

	private ErrorMessage() {
	}

	/**
	 * Shows an error dialog with the given title and message. Must run on the UI thread. A null
	 * shell parents the dialog on the active shell.
	 */
	public static void showSimpleErrorDlg(Shell shell, String title, String message) {
		logger.error(title + ": " + message); //$NON-NLS-1$
		if (shell == null)
			shell = Display.getDefault().getActiveShell();
		MessageDialog.openError(shell, title, message);
	}

	/**
	 * Shows the dialog over the part's shell; a null part (a view that is not open) uses the
	 * active shell.
	 */
	public static void showSimpleErrorDlg(IWorkbenchPart part, String title, String message) {
		Shell shell = null;
		if (part != null && part.getSite() != null)
			shell = part.getSite().getShell();
		showSimpleErrorDlg(shell, title, message);
	}

	/**
	 * For callers off the UI thread: the dialog is shown later on the UI thread, over the active
	 * shell.
	 */
	public static void showSimpleErrorDlgAsyncExec(final String title, final String message) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				showSimpleErrorDlg(Display.getDefault().getActiveShell(), title, message);
			}
		});
	}

	/**
	 * Tells the user that a dataset given for the named input is not of one of the accepted
	 * types. The types are listed by their schema names where the schema is known.
	 */
	public static void showWrongDatasetTypeError(Shell shell, String[] acceptedTypes, String inputName) {
		StringBuffer types = new StringBuffer();
		if (acceptedTypes != null) {
			for (int i = 0; i < acceptedTypes.length; i++) {
				if (i > 0)
					types.append(", "); //$NON-NLS-1$
				types.append(getTypeName(acceptedTypes[i]));
			}
		}
		showSimpleErrorDlg(shell, Messages.getString("ErrorMessage.wrongDatasetTypeTitle"), //$NON-NLS-1$
				Messages.getString("ErrorMessage.wrongDatasetType") + inputName + "\n" //$NON-NLS-1$ //$NON-NLS-2$
						+ Messages.getString("ErrorMessage.acceptedTypes") + types); //$NON-NLS-1$
	}

	private static String getTypeName(String type) {
		try {
			return SchemaProvider.getSchemaDescriptor(type).getName();
		} catch (SchemaCreationException e) {
			return type;
		}
	}
}
