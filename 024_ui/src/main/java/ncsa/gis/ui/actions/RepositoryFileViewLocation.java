package ncsa.gis.ui.actions;

import ncsa.gis.datasets.properties.DatasetProperties;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Views the location of a file component of a repository.
 */
public class RepositoryFileViewLocation implements IObjectActionDelegate {

	IWorkbenchPart targetPart;
	DatasetProperties props;

	/**
	 * Stores the target part.
	 * @param action The action.
	 * @param targetPart The target part.
	 */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	/**
	 * Launches the action.
	 * @param action The action.
	 */
	@Override
	public void run(IAction action) 
	{

		// No dataset properties are selected; selectionChanged clears props for any other first
		// element.
		if(props == null)
			return;

		// The location comes from the dataset's unique id and is appended directly after the label
		// text.
		java.lang.String location = props.getDatasetUniqueId().getLocation();

		Shell sh = targetPart.getSite().getShell();
		// A single OK button, with index 0 as the default.
		MessageDialog dlg = new MessageDialog(sh, 
				Messages.getString("RepositoryFileViewLocation.datasetLocation"), null, 
				Messages.getString("RepositoryFileViewLocation.location")+location, 
				MessageDialog.INFORMATION, new String[]{
					Messages.getString("RepositoryFileViewLocation.ok")
				}, 0);

		dlg.open();		
	}

	/**
	 * Sets the enabled state of the action based on the current repository selection state.
	 * @param action The action.
	 * @param selection The selection.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {

		// Only the first selected element counts; an empty selection yields null, which disables
		// the action.
		Object obj = ((IStructuredSelection)selection).getFirstElement();
		if(obj instanceof DatasetProperties)
		{
			props = (DatasetProperties)obj;
			action.setEnabled(true);
		} else
		{
			props = null;
			action.setEnabled(false);
		}
	}
}
