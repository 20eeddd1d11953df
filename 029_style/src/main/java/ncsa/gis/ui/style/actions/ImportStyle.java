/*
 * Lets the user pick a style XML file, parses it into a GeoTools style and passes it to the
 * scenario of the layer this action holds. A cancelled file dialog ends the action with no change;
 * any failure is logged and also shown to the user in an error dialog with the exception message.
 */
package ncsa.gis.ui.style.actions;

import java.io.File;

import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.actions.LayerAction;
import ncsa.gis.util.StyleXMLUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.geotools.styling.Style;

public class ImportStyle extends LayerAction {

	private final Logger logger = Logger.getLogger(this.getClass());

	public ImportStyle() {

	}

	protected void wrappedRun(IAction action) {

		Shell shell = Display.getDefault().getActiveShell();
		GISMapLayer l = layer;

		try {
			// open style file
			FileDialog dialog = new FileDialog(shell, SWT.OPEN);
			String filename = dialog.open();
			if (filename == null)
				return;

			// The chosen path is turned into a URL because xmlToStyle is handed a URL, not a File.
			File file = new File(filename);
			// If parsing fails, the layer keeps its old style. The scenario sets the style and
			// tells its maps, as the style editor does.
			Style style = StyleXMLUtils.xmlToStyle(file.toURI().toURL());
			l.getScenario().styleUpdated(l, style);

		} catch (Exception e) {
			logger.error("Failed", e);
			MessageDialog.openError(shell, "Import Style", "Could not import the style: " + e.getMessage());
		}

	}

	protected void wrappedSelectionChanged(IAction action,
			IStructuredSelection selection) {

	}

}
