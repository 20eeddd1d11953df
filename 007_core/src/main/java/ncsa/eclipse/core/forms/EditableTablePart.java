/*
 * Table part whose entries can be renamed. A lazily created rename action opens a dialog for the
 * single selected entry. The new name, like an edit made through NameModifier, goes to
 * entryModified, which does nothing until a subclass overrides it.
 */
package ncsa.eclipse.core.forms;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EditableTablePart extends TablePart
{
	private boolean editable;

	private Action renameAction;

	public EditableTablePart(String[] strings) {
		super(strings);
	}

	public boolean isEditable() {
		return editable;
	}
	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public IAction getRenameAction() {
		// Created on the first request and reused after that, so every caller shares one action.
		if (renameAction == null)
			renameAction = new RenameAction();
		return renameAction;
	}
	
	// Cell Modifier
	class NameModifier implements ICellModifier {

		public boolean canModify(Object element, String property) {
			return true;
		}
		public void modify(Object element, String property, Object value) {
			// Hands the editor's value, as text, to the same hook the rename dialog uses.
			entryModified(element, value.toString());
		}

		public Object getValue(Object element, String property) {
			return element.toString();
		}
	}

	protected StructuredViewer createStructuredViewer(Composite parent, int style, FormToolkit toolkit)
	{
		TableViewer viewer = (TableViewer)super.createStructuredViewer(parent, style, toolkit);
		return viewer;
	}

	protected void entryModified(Object entry, String value)
	{
		// NO OP
	}
	
	class RenameAction extends Action
	{
		public RenameAction()
		{
			super(Messages.getString("EditableTablePart.rename")); //$NON-NLS-1$
		}

 		
 		public void run()
		{
			doRename();
		}
	}
	
	private void doRename()
	{
		IStructuredSelection s = (IStructuredSelection) getTableViewer().getSelection();
		// Does nothing unless exactly one entry is selected and editing is on; editable starts
		// false, so setEditable(true) must be called first.
		if (s.size() != 1 || !isEditable())
			return;	
		Object o = s.getFirstElement();
		String oldValue = o.toString();
		RenameDialog dlg = new RenameDialog(getControl().getShell(), oldValue);
		dlg.create();
		dlg.getShell().setText(Messages.getString("EditableTablePart.rename")); //$NON-NLS-1$
		dlg.getShell().setSize(300, 150);
		// Only an OK close applies the name; cancel leaves the entry unchanged.
		if (dlg.open() == IDialogConstants.OK_ID)
		{
			entryModified(o, dlg.getNewName());
		}
	}
	
	

}
