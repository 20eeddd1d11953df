/*
 * Copies the table view's selected cell values to the system clipboard as plain text. run reads
 * the selection from the attached TableView, builds one tab-separated line per row, and hands the
 * text to the view's clipboard. Both setActivePart and init record the part that run later casts
 * to TableView.
 */
package ncsa.gis.ui.tableview.actions;

import java.util.Iterator;

import ncsa.gis.ui.tableview.views.TableView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**Context menu action interface that copies the values out of the selected
 * cells -- one line per row, the value of each column
 * separated with tabs, and no quoted data.
 *
 */
public class CopyFromTable implements IObjectActionDelegate, IViewActionDelegate {
	private final Logger logger = Logger.getLogger(getClass());
	
	IViewPart view;
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.view = (IViewPart) targetPart;
	}

	public void run(IAction action) {
		// Assumes the attached part is a TableView and that every selected element is a String
		// array holding one row's values.
		IStructuredSelection selection = (IStructuredSelection) ((TableView)view).getTableValueSelection();
		Iterator<?> it = selection.iterator();
		StringBuffer sb = new StringBuffer();
		while (it.hasNext()){
			String strArr[] = (String[]) it.next();
			for (int i = 0; i < strArr.length; i++){
				sb.append(strArr[i]);
				// No tab follows the last value, so the row {"a","b","c"} becomes "a\tb\tc\n".
				if (i < strArr.length - 1) sb.append("\t");
			}
			sb.append("\n");
		}
		Clipboard copyContents = ((TableView)view).getClipboard();
		// An empty selection produces no text, and the clipboard keeps its previous contents.
		if (sb.length() > 0){
			try {
				copyContents.setContents(new Object[]{sb.toString()}, new Transfer[]{TextTransfer.getInstance()});
			}catch (SWTError s){
				logger.error("Clipboard busy -- could not copy");
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void init(IViewPart view) {
		this.view = view;
	}

}
