package ncsa.eclipse.core.wizards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.types.CoreListEditor;
import ncsa.eclipse.core.utils.EclipseUtils;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This is a special wizard page that has some often repeated convenience
 * methods, and centralizes a lot of the logic. If you are making a bunch of
 * widgets that are simply CREATED and not saved to the page, then you can use
 * the registerXXX methods that will create a widget from a given string and
 * associate it with a key. If you keep a reference to this key, you can use the
 * getValue() methods to retrieve the value of the widget. In addition, if you
 * override the saveSettings method, you can add to the saved settings any
 * pieces of this page.
 */
public abstract class BasePage extends WizardPage {

	/** Plugin containing the dialog settings. */
	protected AbstractUIPlugin plugin;

	/** Key for the dialog settings. */
	protected String KEY;

	/**
	 * Settings for this page, created from the plugin dialog settings.
	 */
	protected IDialogSettings settings;

	/** Map of all the controls that this page creates, by an easy to read key. */
	protected Map map = new HashMap();

	/** A listener to pick up when the dialog is modified. */
    protected ModifyListener listener;

	/**
	 * Construct a base dialog. 
	 * @param plugin the plugin containing the settings file.
	 */
	public BasePage(AbstractUIPlugin plugin) {
		// Pages built with this constructor all share the page name "wizardPage".
		this(plugin, "wizardPage"); //$NON-NLS-1$
	}

	/**
	 * Construct a base dialog.
	 * @param plugin the plugin containing the settings file.
	 * @param pageName
	 */
	public BasePage(AbstractUIPlugin plugin, String pageName) {
		super(pageName);
		this.plugin = plugin;
		
		// The shared listener is created here so every register method can attach it; each edit
		// then calls dialogModified.
		this.listener = new MyModifyListener();
	}

	/**
	 * Initialize can be called when needed by registerXXX methods. It creates
	 * the settings section for this page from the plugin and the KEY.
	 */
	protected void initialize() {
		// KEY must be assigned before the first register call, because the settings section is
		// created from it lazily at that point.
		this.settings = EclipseUtils.createSettings(this.plugin, this.KEY);
	}

	/**
	 * Registers a masked text field, that listens for changes.
	 * 
	 * @param parent
	 *            the parent composite in which to add a masked text field
	 * @param key
	 *            the key for this field
	 * @param label
	 *            the field label name
	 * @param enabled
	 *            whether or not the text field is initially enabled
	 */
	protected Text registerPasswordText(Composite parent, String key, String label, boolean enabled) {
		// Register methods that read or pass settings initialize them here on first use;
		// registerList and registerCheckBoxList do not.
		if (this.settings == null)
			this.initialize();

		// Input is masked with '*', but getValue still reads the plain text; saveSettings skips it.
		Text text = EclipseUtils.createPasswordText(parent, label, '*', this.listener);
		text.setEnabled(enabled);
		// A repeated key replaces the earlier map entry, so only the last control under that key
		// is read, set or saved; the earlier widget stays on screen.
		this.map.put(key, text);
		return text;
	}

	/**
	 * Register a read-only field.
	 * 
	 * @param parent
	 *            parent composite in which to create the field
	 * @param key
	 *            the key you can use later to retrieve the value (sort of)
	 * @param label
	 *            the label to give the field
	 */
	protected void registerReadOnlyText(Composite parent, String key, String label) {
		if (this.settings == null)
			this.initialize();

		Text text = EclipseUtils.createReadOnlyText(parent, label);
		this.map.put(key, text);
	}

	/**
	 * <p>
	 * Register a text area, calls
	 * <code>registerTextArea(parent, key, label, false)</code>.
	 * </p>
	 * <p>
	 * The parent's layout must be set to GridLayout.
	 * </p>
	 * 
	 * @see #registerTextArea(Composite, String, String, boolean)
	 */
	protected Text registerTextArea(Composite parent, String key, String label) {
		return this.registerTextArea(parent, key, label, false);
	}

	/**
	 * <p>
	 * Register a text area, within a group, into which the user can enter
	 * multi-line text.
	 * </p>
	 * <p>
	 * The parent's layout must be set to GridLayout.
	 * </p>
	 * 
	 * @param parent
	 *            the parent composite, layout for this control must be
	 *            GridLayout type
	 * @param key
	 *            the key you can use later to retrieve the value (sort of)
	 * @param text
	 *            label for the group around the text area
	 * @param startWithPreviousValue
	 *            flag passed on when creating the group
	 */
	protected Text registerTextArea(Composite parent, String key, String text, boolean startWithPreviousValue) {
		if (this.settings == null)
			this.initialize();

		// This creates a group to house this text area.
		Text textArea = EclipseUtils.createFillingTextArea(
				EclipseUtils.createFillingGroup(parent, text, 1, 2, startWithPreviousValue), null, null,
				this.listener);

		this.map.put(key, textArea);
		return textArea;
	}

	/**
	 * <p>
	 * Register a text field, to enter some normal text strings.
	 * </p>
	 * <p>
	 * The parent's layout must be set to GridLayout.
	 * </p>
	 * 
	 * @param parent
	 *            parent composite in which to create the control has to be a
	 *            gridlayout type
	 * @param key
	 *            the key you can use later to retrieve the value (sort of)
	 * @param label
	 *            the label to give the field
	 * @param cmd
	 *            the initial text of the field
	 */
	protected void registerTextField(Composite parent, String key, String label, String cmd) {
		if (this.settings == null)
			this.initialize();

		Text text = EclipseUtils.createLabelledText(parent, label, cmd,
				this.listener);
		this.map.put(key, text);
	}

	/**
	 * <p>
	 * Register an input field that can also by used to browse.
	 * </p>
	 * <p>
	 * The parent's layout must be set to GridLayout.
	 * </p>
	 * 
	 * @param parent
	 *            parent composite in which to create the field
	 * @param key
	 *            the key you can use later to retrieve the value (sort of)
	 * @param label
	 *            the label to give the field
	 * @param enabled
	 *            set the editting of the field by user
	 */
	protected void registerBrowsingText(Composite parent, String key, String label,
			boolean enabled) {
		if (this.settings == null)
			this.initialize();

		Text text = EclipseUtils.createBrowseText(parent, label, this.listener);
		text.setEnabled(enabled);
		this.map.put(key, text);
	}

	/**
	 * <p>
	 * Register a text field with a browse button that triggers the directory
	 * location.
	 * </p>
	 * <p>
	 * The parent's layout must be set to GridLayout.
	 * </p>
	 * 
	 * @param parent
	 *            parent composite in which the widget goes
	 * @param key
	 *            the 'key' you can use later to retrieve value
	 * @param label
	 *            the label to show next to the widget
	 * @param enabled
	 *            whether to allow the user to edit the text
	 * @return the newly created text widget
	 */
	protected Text registerDirectoryBrowsingText(Composite parent, String key, String label,
			boolean enabled) {
		if (this.settings == null)
			this.initialize();

		Text text = EclipseUtils.createDirectoryBrowseText(parent, label, this.listener);
		text.setEnabled(enabled);
		this.map.put(key, text);
		return text;
	}

	/**
	 * A text field with a button to browse for a file.
	 * <p>
	 * The parent's layout must be set to GridLayout.
	 * </p>
	 * 
	 * @param parent
	 *            the composite in which to put the text with the browse field
	 * @param key
	 *            the key you can use later to retrieve the value
	 * @param label
	 *            the label to add to the control
	 */
	protected Text registerFileBrowsingText(Composite parent, String key, String label,
			boolean enabled) {
		return this
				.registerFileBrowsingText(parent, key, label, 0,
						enabled);
	}

	/**
	 * A text field with a button to browse for a file.
	 * <p>
	 * The parent's layout must be set to GridLayout.
	 * </p>
	 * 
	 * @param parent
	 *            the composite in which to put the text with the browse field
	 * @param key
	 *            the key you can use later to retrieve the value
	 * @param label
	 *            the label to add to the control
	 * @param style
	 *            the style of the file dialog
	 * @param enabled
	 *            whether the filename can be edited
	 */
	protected Text registerFileBrowsingText(Composite parent, String key, String label,
			int style, boolean enabled) {
		return this.registerFileBrowsingText(parent, key, label, style,
				enabled, null);
	}

	/**
	 * A text field with a button to browse for a file, matching all files.
	 * <p>
	 * The parent's layout must be set to GridLayout.
	 * </p>
	 * 
	 * @param parent
	 *            the composite in which to put the text with the browse field
	 * @param key
	 *            the key you can use later to retrieve the value
	 * @param label
	 *            the label to add to the control
	 * @param style
	 *            the style of the file dialog
	 * @param enabled
	 *            whether the filename can be edited
	 * @param changeListener
	 *            listener that listens for modifications to the file location
	 */
	protected Text registerFileBrowsingText(Composite parent, String key, String label,
			int style, boolean enabled, ModifyListener changeListener) {
		// Without explicit extensions the file dialog filter matches every file with "*.*".
		return this.registerFileBrowsingText(parent, key, label, new String[] {
				"*.*" }, style, enabled, //$NON-NLS-1$
				changeListener);
	}

	/**
	 * A text field with a button to browse for a file.
	 * <p>
	 * The parent's layout must be set to GridLayout.
	 * </p>
	 * 
	 * @param parent
	 *            the composite in which to put the text with the browse field
	 * @param key
	 *            the key you can use later to retrieve the value
	 * @param label
	 *            the label to add to the control
	 * @param filterExtensions
	 *            file types to filter on
	 * @param style
	 *            the style of the file dialog
	 * @param enabled
	 *            whether the filename can be edited
	 * @param changeListener
	 *            listener that listens for modifications to the file location
	 */
	protected Text registerFileBrowsingText(Composite parent, String key, String label,
			String[] filterExtensions, int style, boolean enabled, ModifyListener changeListener) {
		if (this.settings == null)
			this.initialize();

		Text text = EclipseUtils.createFileBrowseText(parent, label, filterExtensions,
				style, this.listener);
		text.setEnabled(enabled);
		// The page listener is always attached; changeListener is added alongside it, not instead
		// of it.
		if (changeListener != null)
			text.addModifyListener(changeListener);
		this.map.put(key, text);
		return text;
	}

	/**
	 * A text field with a button to browse for a file.
	 * <p>
	 * The parent's layout must be set to GridLayout.
	 * </p>
	 * 
	 * @param parent
	 *            the composite in which to put the text with the browse field
	 * @param key
	 *            the key you can use later to retrieve the value
	 * @param label
	 *            the label to add to the control
	 * @param filterExtensions
	 *            file types to filter on
	 * @param filterNames
	 *            names to give the filetypes
	 * @param style
	 *            the style of the file dialog
	 * @param enabled
	 *            whether the filename can be edited
	 * @param changeListener
	 *            listener that listens for modifications to the file location
	 */
	protected Text registerFileBrowsingText(Composite parent, String key, String label,
			String[] filterExtensions, String[] filterNames, int style, boolean enabled, ModifyListener changeListener) {
		if (this.settings == null)
			this.initialize();

		Text text = EclipseUtils.createFileBrowseText(parent, label, filterExtensions,
				filterNames, style, this.listener);
		text.setEnabled(enabled);
		if (changeListener != null)
			text.addModifyListener(changeListener);
		this.map.put(key, text);
		return text;
	}

	/**
	 * <p>
	 * Create a Combo that has a history.
	 * </p>
	 * <p>
	 * The parent's layout must be set to GridLayout.
	 * </p>
	 * 
	 * @param parent
	 *            parent composite to add the combo box to
	 * @param key
	 *            the key you can use later to retrieve the value (sort of)
	 * @param label
	 *            the label to give the combo
	 * @param defaultValue
	 *            default value for the combo
	 * @param enabled
	 *            initial enabled state
	 * @param maxHistory
	 *            maximum number pf history values to keep track of
	 */
	protected Combo registerHistoryCombo(Composite parent, String key, String label,
			String defaultValue, boolean enabled, int maxHistory) {
		if (this.settings == null)
			this.initialize();

		Combo combo = EclipseUtils.createHistoryCombo(parent, label, key,
				defaultValue, this.settings, this.listener, maxHistory);
		combo.setEnabled(enabled);
		this.map.put(key, combo);
		return combo;
	}

	/**
	 * <p>
	 * Register a Combo box that takes user input and has a history of values.
	 * It calls registerHistoryCombo(parent, key, label, defaultValue, enabled, 1)
	 * with the last value set to 1.
	 * </p>
	 * <p>
	 * The parent's layout must be set to GridLayout.
	 * </p>
	 * 
	 * @param parent
	 *            the parent composite
	 * @param key
	 *            the key a developer can use to reference the field
	 * @param label
	 *            the label to put next to the field in the control
	 * @param defaultValue
	 *            default value for the combo
	 * @param enabled
	 *            whether to enable or not
	 */
	protected Combo registerHistoryCombo(Composite parent, String key, String label,
			String defaultValue, boolean enabled) {
		// The history keeps one entry when no limit is given.
		return this.registerHistoryCombo(parent, key, label, defaultValue,
				enabled, 1);
	}

	protected Combo registerHistoryCombo(Composite parent, String key, String label, boolean enabled) {
		return this.registerHistoryCombo(parent, key, label, null, enabled);
	}

	protected Combo registerHistoryCombo(Composite parent, String key, String label) {
		return this.registerHistoryCombo(parent, key, label, true);
	}

	protected Combo registerReadOnlyItemCombo(Composite parent, String key, String labelText, String[] items) {
		if (this.settings == null)
			this.initialize();

		// A value saved under this key wins over the items. With no saved value the first item
		// becomes the default, and with no items either the default stays null. items must be
		// non-null unless a value was saved.
		String defaultValue = this.settings.get(key);
		if (defaultValue == null && items.length > 0) {
			defaultValue = items[0];
		}

		Combo combo = EclipseUtils.createReadOnlyItemCombo(parent, labelText,
				items, defaultValue, this.listener);
		this.map.put(key, combo);

		return combo;
	}

	/**
	 * <p>
	 * Added ability to display a combo list box selection that shows a list of
	 * explicitly added elements to a list box (to give to user to select
	 * in-eresting default values to choose from).
	 * </p>
	 * <p>
	 * The parent's layout must be set to GridLayout.
	 * </p>
	 * 
	 * @param parent
	 *            parent composite to create the control on
	 * @param key
	 *            alias for the field for future retrival
	 * @param labelText
	 *            text to show to the left of the field
	 * @param items
	 *            a list of strings that defines the list elements
	 */
	protected void registerItemCombo(Composite parent, String key, String labelText, String[] items) {
		if (this.settings == null)
			this.initialize();

		// The default rule is the same as in registerReadOnlyItemCombo; the shorter overloads then
		// pass one entry and no allText.
		String defaultValue = this.settings.get(key);
		if (defaultValue == null && items.length > 0) {
			defaultValue = items[0];
		}
		this.registerItemCombo(parent, key, labelText, items, defaultValue);
	}

	protected void registerItemCombo(Composite parent, String key, String labelText, String[] items, String defaultValue) {
		this.registerItemCombo(parent, key, labelText, items, defaultValue, 1);
	}

	protected void registerItemCombo(Composite parent, String key, String labelText, String[] items, String defaultValue, int maxEntries) {
		this.registerItemCombo(parent, key, labelText, items, defaultValue, null, maxEntries);
	}

	protected void registerItemCombo(Composite parent, String key, String labelText, String[] items, String defaultValue, String allText, int maxEntries) {
		if (this.settings == null)
			this.initialize();

		Combo combo = EclipseUtils.createItemCombo(parent, labelText, items,
				defaultValue, allText, this.listener, maxEntries);
		this.map.put(key, combo);
	}

	/**
	 * <p>
	 * Register a check box button.
	 * </p>
	 * <p>
	 * The parent's layout must be set to GridLayout.
	 * </p>
	 * 
	 * @see #registerHistoryButton(Composite, String, String, boolean, int,
	 *      org.eclipse.swt.events.SelectionListener)
	 */
	protected Button registerHistoryButton(Composite parent, String key, String text) {
		// Defaults: unchecked, spanning two columns, no selection listener.
		return this.registerHistoryButton(parent, key, text, false, 2, null);
	}

	/**
	 * <p>
	 * Register a check box button.
	 * </p>
	 * <p>
	 * The parent's layout must be set to GridLayout.
	 * </p>
	 * 
	 * @see #registerHistoryButton(Composite, String, String, boolean, int,
	 *      org.eclipse.swt.events.SelectionListener)
	 */
	protected Button registerHistoryButton(Composite parent, String key, String text, boolean enabled) {
		return this.registerHistoryButton(parent, key, text, enabled, 2, null);
	}

	/**
	 * <p>
	 * Register a check box button.
	 * </p>
	 * <p>
	 * The parent's layout must be set to GridLayout.
	 * </p>
	 * 
	 * @param parent
	 *            the parent composite, needs to use a GridLayout
	 * @param key
	 *            the key for the button in question
	 * @param text
	 *            the text to display on the button
	 * @param enabled
	 *            whether to display the checked or un-checked values by default
	 * @param span
	 *            number of columns the button should span
	 * @param listener
	 *            allow registration of a listener at creation time
	 */
	protected Button registerHistoryButton(Composite parent, String key, String text, boolean enabled, int span,
			SelectionListener listener) {
		// Settings are initialized and read here, so a saved value restores the check state.
		GridData gdata = new GridData();
		gdata.horizontalSpan = span;

		Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.setLayoutData(gdata);
		button.setSelection(enabled);

		// preset the button's selection if set before ...
		if (this.settings == null)
			this.initialize();
		// saveSettings stores a history array, newest first.
		String[] values = this.settings.getArray(key);
		if (values != null && values.length > 0)
			button.setSelection(Boolean.valueOf(values[0]).booleanValue());

		if (listener != null)
			button.addSelectionListener(listener);
		this.map.put(key, button);
		return button;
	}

	/**
	 * Register a list editor under the given key.
	 * 
	 * @param key
	 *            the key to associate with the list widget when retrieving
	 *            lists of the widget's data
	 * @param editor
	 *            the list widget editor itself, (inherits off CoreListEditor)
	 */
	protected void registerList(String key, CoreListEditor editor) {
		// getValue returns null for list editors; read them with getListValues.
		this.map.put(key, editor);
	}

	protected CheckboxTableViewer registerCheckBoxList(Composite composite, String key, IStructuredContentProvider contentProvider,
			ILabelProvider labelProvider) {
		
		CheckboxTableViewer list = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
		GridData gdata = new GridData(GridData.FILL_BOTH);
		// Preferred size of 300 by 250 pixels; FILL_BOTH still lets the table grow.
		gdata.heightHint = 250;
		gdata.widthHint = 300;
		list.getTable().setLayoutData(gdata);
		
		// labelProvider and contentProvider
		list.setLabelProvider(labelProvider);
		// The input set below is an empty String array, so the content provider must supply the
		// elements itself; getListValues asks it again with that same input.
		list.setContentProvider(contentProvider);

		// The input for the list
		list.setInput(new String[0]);
		this.map.put(key, list);
		return list;
	}
	
	/**
	 * Saves the setttings of the page.
	 */
	public void saveSettings() {
		// Every registered key except masked text fields is saved, including keys whose getValue is null (list editors,
		// checkbox lists). settings is still null here if no lazily initializing register method
		// ran.
		for (Iterator i = this.map.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			Object o = this.map.get(key);
			if (o instanceof Text && ((Text) o).getEchoChar() != '\0')
				continue;
			EclipseUtils
					.saveWidgetValue(this.settings, key, this.getValue(key),
							15);
		}
	}

	/**
	 * Gets the value associated with the given key. What the key must be set to
	 * depends on the control. For the most part you should normally retrieve
	 * the value at the time of dialog close (i.e. &quot;performFinish&quot;)
	 * for wizards.
	 * 
	 * @param key
	 *            the key bound to the GUI control that holds the value
	 * @return the value associated with the given key
	 */
	public String getValue(String key) {
		// Null for unknown keys, list editors and checkbox lists; a check box yields "true" or
		// "false".
		Object o = this.map.get(key);
		if (o instanceof Combo) {
			Combo cb = (Combo) o;
			return cb.getText();
		}
		if (o instanceof Button) {
			Button b = (Button) o;
			return Boolean.toString(b.getSelection());
		}
		if (o instanceof Text) {
			Text t = (Text) o;
			return t.getText();
		}
		return null;
	}

	public String[] getListValues(String key) {
		Object o = this.map.get(key);
		if (o instanceof CoreListEditor) {
			CoreListEditor listEditor = (CoreListEditor) o;
			if (listEditor == null)
				return new String[0];
			return listEditor.getListValues();
		} else if (o instanceof CheckboxTableViewer) {
			CheckboxTableViewer listEditor = (CheckboxTableViewer) o;
			IStructuredContentProvider content = (IStructuredContentProvider) listEditor.getContentProvider();
			Object[] elements = content.getElements(listEditor.getInput());
			if (elements != null) {
				List list = new ArrayList();
				for (int i = 0; i < elements.length; i++) {
					Object object = elements[i];
					// Only checked elements are returned, in content-provider order.
					if (listEditor.getChecked(object)) {
						list.add(object);
					}
				}
				// Elements must be Strings; any other type makes toArray throw
				// ArrayStoreException.
				return (String[])list.toArray(new String[0]);
			}
		}
		
		// Unknown keys, other control types and a null element array all give an empty array,
		// never null.
		return new String[0];
	}


	/**
	 * Set a value onto the given key. The "key" is different for each type of
	 * field, which is well defined.
	 * 
	 * @param key
	 *            key for the field on the wizard page. The key names on each
	 *            field type refer to a different field.
	 * @param value
	 *            the value to preset the given key's field to
	 */
	public void setValue(String key, String value) {
		Object o = this.map.get(key);
		if (o instanceof Combo) {
			Combo cb = (Combo) o;
			// SWT rejects null text, so value must be non-null for combos and text fields. Setting
			// the text also fires the modify listener and thus dialogModified.
			cb.setText(value);
		}

		if (o instanceof Button) {
			Button b = (Button) o;
			// For check boxes a null or non-"true" value unchecks.
			b.setSelection(Boolean.valueOf(value).booleanValue());
		}

		if (o instanceof Text) {
			Text t = (Text) o;
			t.setText(value);
		}
	}

	/**
	 * Return the control associated with the given key in this wizard page. The
	 * type of the control cant't be determined, so the returned value will need
	 * to be cast before use.
	 * 
	 * @param key
	 *            the key bound to the GUI control that holds the value
	 * @return the control associated with the given key
	 */
	public Control getControl(String key) {
		// Null for unknown keys; a CheckboxTableViewer entry is not a Control, so the cast fails
		// for it.
		return (Control) this.map.get(key);
	}

	/**
	 * Field has been modified.
	 */
	protected abstract void dialogModified();

	// INNER CLASS
	/**
	 * A listener that notifies the page whenever a field is modified.
	 */
	private class MyModifyListener implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			// Runs on every change to any registered text or combo, including programmatic setText
			// through setValue.
			BasePage.this.dialogModified();
		}
	}
	
	public Combo getCombo(String key) {
		// Null both for a missing key and for a key bound to another control type.
		Object o = this.map.get(key);
		if (o instanceof Combo) {
			return (Combo) o;
		}
		return null;
	}
}
