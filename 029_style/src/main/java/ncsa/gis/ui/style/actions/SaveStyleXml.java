/*
 * Writes the style view's current style to a file the user picks, as XML. The style is read from
 * the view before the save dialog opens; cancelling the dialog writes nothing, and conversion or
 * write errors are only logged.
 */
package ncsa.gis.ui.style.actions;

import java.io.File;

import javax.xml.transform.TransformerException;

import ncsa.gis.util.StyleXMLUtils;
import ncsa.tools.common.exceptions.FileWriteException;
import ncsa.tools.common.util.FileUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.geotools.styling.Style;

public class SaveStyleXml extends StyleViewAction {

	private final Logger logger = Logger.getLogger(this.getClass());

	public SaveStyleXml() {

	}

	@Override
	protected void wrappedRun(IAction action) {

		Style style = view.getStyle();
		try {
			String xml = StyleXMLUtils.styleToXml(style);
		} catch (TransformerException e1) {
			logger.error("Failed", e1);
		}
		
	    Shell shell = view.getSite().getShell();
	    FileDialog dialog = new FileDialog(shell, SWT.SAVE);
	    // open returns null when the user cancels the dialog.
	    String fn = dialog.open();
	    if (fn == null) return;
	    
	    File file = new File(fn);
	    
	    try {
			String xml = StyleXMLUtils.styleToXml(style);
			// getBytes uses the platform default charset, so the file's encoding follows the
			// machine it runs on.
			FileUtils.writeBytes(file, xml.getBytes(), false);
		} catch (FileWriteException e) {
			logger.error("Failed", e);
		} catch (TransformerException e) {
			logger.error("Failed", e);
		}
	    

	}

	@Override
	protected void wrappedSelectionChanged(IAction action, ISelection selection) {

	}

}
