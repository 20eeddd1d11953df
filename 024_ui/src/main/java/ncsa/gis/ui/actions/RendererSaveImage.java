package ncsa.gis.ui.actions;

import ncsa.gis.util.MiscUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Saves the renderer image to file.
 */
public class RendererSaveImage extends RendererAction { 

	/**
	 * Launches the action.
	 * @param action The action.
	 */
	@Override
	protected void wrappedRun(IAction action) {
		String[] supportedFormatNames = view.getRendererBuilder().
				getSupportedFormatNames();

		// Turns format names into filter patterns, e.g. "png" becomes "*.png".
		String[] ext = new String[supportedFormatNames.length];
		for(int i=0; i<supportedFormatNames.length; i++)
		{
			ext[i] = "*."+supportedFormatNames[i];
		}

		FileDialog dlg = new FileDialog(view.getSite().getShell(), SWT.SAVE);

		dlg.setFilterExtensions(ext);

		String fileName = dlg.open();

		// Null means the dialog was cancelled.
		if(fileName==null)
			return;

		// The image format comes from the extension of the entered file name, not from the chosen
		// filter.
		String ft = MiscUtils.getFileExtension(fileName);

		view.getRendererBuilder().exportRenderWindowToImage(fileName, ft);


	}

	/**
	 * Updates the enabled state of the action: enabled while the renderer offers an image format.
	 * @param action The action.
	 * @param selection The selection.
	 */
	@Override
	protected void wrappedSelectionChanged(IAction action,
			ISelection selection) {
		if(view.getRendererBuilder().getSupportedFormatNames().length > 0)
			action.setEnabled(true);
		else
			action.setEnabled(false);
	}

}
