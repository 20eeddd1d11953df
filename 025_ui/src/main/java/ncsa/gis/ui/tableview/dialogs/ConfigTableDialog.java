/*
 * Shows a table model's field ids as a checkbox list in which the user picks which fields to keep
 * and reorders them. The constructor copies the ids into a private list that serves as the viewer
 * input, and the up and down buttons swap entries in that list in place before redrawing the
 * viewer. On OK the checked ids are gathered, in the list's current order, into the result. A
 * caller may preset the checks with setSelectedFields before opening and reads the outcome with
 * getSelectedFields afterwards.
 */
package ncsa.gis.ui.tableview.dialogs;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.actions.models.TableViewModel;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConfigTableDialog extends Dialog {
	/**
	 * Working copy of the field ids: its order is both the display order and the order of the
	 * result, so reordering never touches the model.
	 */
	private List<String> fieldIds;
	private CheckboxTableViewer viewer;
	/**
	 * Ids to pre-check when the dialog area is built, and later the ids checked on OK; while null,
	 * every field starts checked.
	 */
	private List<String> result = null;

	public ConfigTableDialog(Shell shell, TableViewModel model) {
		super(shell);
		fieldIds = new LinkedList<String>();
		for (String b : model.getFieldIds()) {
			fieldIds.add(b);
		}
	}

	public ConfigTableDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite cont = (Composite) super.createDialogArea(parent);

		Label label = new Label(cont, SWT.NONE);
		label.setText(Messages.getString("ConfigTableDialog.selectFields"));

		Composite comp = new Composite(cont, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		comp.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 1;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		gridData.heightHint = 350;

		viewer = CheckboxTableViewer.newCheckList(comp, SWT.BORDER | SWT.V_SCROLL);
		ArrayContentProvider contentProvider = new ArrayContentProvider();
		viewer.setContentProvider(contentProvider);

		viewer.setInput(fieldIds);
		viewer.getControl().setLayoutData(gridData);

		// Everything is checked first so that, with no preset list, all fields start selected;
		// setCheckedElements then replaces the whole checked set, leaving only the preset ids
		// checked.
		viewer.setAllChecked(true);

		if (result != null) {
			viewer.setCheckedElements(result.toArray());
		}

		GridData bgd = new GridData();
		bgd.horizontalSpan = 1;

		Button bUp = new Button(comp, SWT.PUSH);
		bUp.setImage(UIPlugin.getImage("go-up.png"));
		bUp.setLayoutData(bgd);
		bUp.setSize(16, 16);
		bUp.setToolTipText(Messages.getString("ConfigTableDialog.moveup"));
		bUp.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}

			public void widgetSelected(SelectionEvent arg0) {
				reorderUp();
			}
		});

		Button bDown = new Button(comp, SWT.PUSH);
		bDown.setImage(UIPlugin.getImage("go-down.png"));
		bDown.setLayoutData(bgd);
		bDown.setSize(16, 16);
		bDown.setToolTipText(Messages.getString("ConfigTableDialog.movedown"));
		bDown.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}

			public void widgetSelected(SelectionEvent arg0) {
				reorderDown();
			}
		});
		return cont;
	}

	private void reorderDown() {
		int idx = findSelectedFieldId();
		// No selection gives -1, and the last entry cannot move further down; for [a, b, c] with b
		// selected, idx 1 swaps with idx 2 to give [a, c, b].
		if (idx < 0 || idx == fieldIds.size() - 1) {
			return;
		}
		String tmp = fieldIds.get(idx);
		fieldIds.set(idx, fieldIds.get(idx + 1));
		fieldIds.set(idx + 1, tmp);

		viewer.refresh();
	}

	private void reorderUp() {
		int idx = findSelectedFieldId();
		// Covers both no selection (-1) and the first entry (0), which has nothing above it.
		if (idx < 1) {
			return;
		}
		String tmp = fieldIds.get(idx);
		fieldIds.set(idx, fieldIds.get(idx - 1));
		fieldIds.set(idx - 1, tmp);

		viewer.setInput(fieldIds);
	}

	public List<String> getSelectedFields() {
		return result;
	}

	private int findSelectedFieldId() {
		// Maps the viewer's first selected element to its index in the list by equals, so with
		// duplicate ids the first match wins.
		String selected = (String)((IStructuredSelection) viewer
				.getSelection()).getFirstElement();
		// nothing selected
		if (selected == null) {
			return -1;
		}
		int ret = 0;
		for (String b : fieldIds) {
			if (selected.equals(b)) {
				return ret;
			} else {
				ret++;
			}
		}
		return -1;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("ConfigTableDialog.title"));
	}

	protected void okPressed() {
		// Walks fieldIds rather than the viewer's checked elements so the result follows the
		// user's ordering: [a, b, c] reordered to [b, a, c] with a unchecked yields [b, c].
		List<String> tmp = new LinkedList<String>();
		for (String b : fieldIds) {
			if (viewer.getChecked(b)) {
				tmp.add(b);
			}
		}

		result = tmp;
		super.okPressed();
	}

	public void setSelectedFields(List<String> selectedFields) {
		result = selectedFields;
	}
}
