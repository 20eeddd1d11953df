/*
 * Supplies a base preference page that binds field editors to the UI plug-in's preference store
 * and attaches one help context to each editor's input control. Subclasses build their editors in
 * createFieldEditors and hand each one to addMyField, which needs a Control from the editor. The
 * My*FieldEditor wrappers provide that control through the ControlFieldEditor interface, because
 * the JFace editors and the combo editor expose their controls through different methods. F1 or
 * the help button shows the same context through performHelp.
 */
package ncsa.gis.ui.preferences;

import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.fieldeditors.ComboFieldEditor;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public abstract class HelpPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	protected static final String HELP_CONTEXT = "ncsa.gis.ui.dlg_preferences"; //$NON-NLS-1$

	public HelpPreferencePage() {
		// GRID lays the editors out in columns. The store must be set here so that each added
		// editor loads and saves against it.
		super(FieldEditorPreferencePage.GRID);

		// Set the preference store for the preference page.
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();

		setPreferenceStore(store);
	}

	abstract public void createFieldEditors();

	/**
	 * The cast assumes every ControlFieldEditor passed in is also a FieldEditor; an implementation
	 * that is not would throw ClassCastException here.
	 */
	public void addMyField(ControlFieldEditor cfe) {
		enableHelp(cfe.getControl());
		this.addField((FieldEditor) cfe);
	}

	protected interface ControlFieldEditor {
		// helps us deal with the fact that there is no super/sub relationship
		// between the field and combo field etc field editors...

		public Control getControl();
	}

	protected class MyComboFieldEditor extends ComboFieldEditor implements
			ControlFieldEditor {

		public MyComboFieldEditor(String pKey, String pTitle,
				Composite parent, Object oProps,
				IStructuredContentProvider contentP, ILabelProvider labelP) {
			super(pKey, pTitle, 0, parent, oProps,
					contentP, labelP);
		}

		public Control getControl() {
			return this.getChangeControl(HelpPreferencePage.this
					.getFieldEditorParent());
		}

	}

	protected class MyBooleanFieldEditor extends BooleanFieldEditor implements
			ControlFieldEditor {

		public MyBooleanFieldEditor(String pKey, String pTitle, Composite parent) {
			super(pKey, pTitle, parent);
		}

		public Control getControl() {
			// BooleanFieldEditor builds its check box in its constructor, so asking with the same
			// parent composite returns that existing check box.
			return this.getChangeControl(HelpPreferencePage.this
					.getFieldEditorParent());
		}
	}

	protected class MyIntegerFieldEditor extends IntegerFieldEditor implements
			ControlFieldEditor {

		public MyIntegerFieldEditor(String pKey, String pTitle, Composite parent) {
			super(pKey, pTitle, parent);
		}

		/**
		 * IntegerFieldEditor's no-argument getter returns the text field the constructor already
		 * built.
		 */
		public Control getControl() {
			return this.getTextControl();
		}
	}

	protected class MyStringFieldEditor extends StringFieldEditor implements
			ControlFieldEditor {

		public MyStringFieldEditor(String pKey, String pTitle, Composite parent) {
			super(pKey, pTitle, parent);
		}

		public Control getControl() {
			return this.getTextControl(HelpPreferencePage.this
					.getFieldEditorParent());
		}
	}

	protected class MyDirectoryFieldEditor extends DirectoryFieldEditor
			implements ControlFieldEditor {

		public MyDirectoryFieldEditor(String pKey, String pTitle,
				Composite parent) {
			super(pKey, pTitle, parent);
		}

		public Control getControl() {
			return this.getTextControl(HelpPreferencePage.this
					.getFieldEditorParent());
		}
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {

	}

	/**
	 * Called when F1 is pressed or the help button clicked.
	 */
	public void performHelp() {
		String context = HELP_CONTEXT;
		if (context != null) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(context);
		}
	}

	public void enableHelp(Control c) {
		// Every control on every subclass page receives this same single help context id.
		String context = HELP_CONTEXT;
		if (context != null) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(c, context);
		}
	}
}
