/*
 * Builds SWT and JFace widgets for Eclipse plug-in dialogs and views. Most static factories create
 * one control in the caller's parent, attach GridData so the parent is expected to use a
 * GridLayout, hook an optional listener, and return the control. Overload chains fill in defaults
 * and end in one full-argument method per widget kind, so a change to a layout default belongs in
 * that last method. A small history mechanism keeps recent combo entries in IDialogSettings:
 * saveWidgetValue pushes a value to the front of a stored array, and createHistoryCombo reads it
 * back with the newest entry preselected. Browse fields pair a text with a button that opens a
 * file or directory dialog and writes the chosen absolute path into the text.
 */
package ncsa.eclipse.core.utils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import ncsa.eclipse.core.controlbuilders.ControlBuilder;
import ncsa.eclipse.core.jobs.CreateView;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.DecoratedField;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.TextControlCreator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * All members are static factories and helpers with no fields, so nothing is shared between calls;
 * like any SWT widget creation, they must run on the UI thread.
 */
public class EclipseUtils {

	/**
	 * Schedules the given job and returns what the job reports from getView right after
	 * scheduling; it does not wait for the job, so the result depends on how CreateView fills in
	 * its view.
	 */
	public static IViewPart createView(CreateView view) {
		view.schedule();
		return view.getView();
	}

	/**
	 * Wraps the primary and secondary view ids in a new CreateView job and hands it to the
	 * job-based overload.
	 */
	public static IViewPart createView(String viewId, String secondaryId) {
		return createView(new CreateView(viewId, secondaryId));
	}

	public static IDialogSettings createSettings(AbstractUIPlugin plugin,
			String sectionName) {

		// getSection returns null when the section does not exist yet. The section is then
		// created, so callers always get a non-null section for sectionName.
		IDialogSettings s = plugin.getDialogSettings().getSection(sectionName);

		if (s == null)
			s = plugin.getDialogSettings().addNewSection(sectionName);

		return s;

	}

	/**
	 * Creates a list control that is single-selection
	 * 
	 * @param container
	 * @param listener
	 * @param horizontalSpan
	 * @param heightHint
	 * @return
	 */
	public static List createList(Composite container,
			SelectionListener listener, int horizontalSpan, int heightHint) {
		// Delegates with allowMultiple false, so no MULTI bit is added and the list keeps single
		// selection.
		return createList(container, listener, horizontalSpan, heightHint,
				false);
	}

	/**
	 * Creates a list control that can be multi-selection
	 * 
	 * @param container
	 * @param listener
	 * @param horizontalSpan
	 * @param heightHint
	 * @return
	 */
	public static List createList(Composite container,
			SelectionListener listener, int horizontalSpan, int heightHint,
			boolean allowMultiple) {
		// FILL_BOTH lets the list take spare width and height; heightHint is its preferred height
		// in pixels, which sets how many rows show before the vertical scroll bar is needed.
		GridData l = new GridData(GridData.FILL_BOTH);
		l.horizontalSpan = horizontalSpan;
		l.heightHint = heightHint;
		int style = SWT.V_SCROLL | SWT.BORDER;
		// MULTI is OR'd onto the base style, giving V_SCROLL|BORDER|MULTI, so the user can select
		// several rows.
		if (allowMultiple)
			style = style | SWT.MULTI;
		List list = new List(container, style);
		list.setLayoutData(l);
		// A null listener is allowed and simply leaves the list without a selection handler.
		if (listener != null) {
			list.addSelectionListener(listener);
		}
		return list;
	}

	public static Combo createCombo(Composite container, String label,
			ModifyListener listener, int horizontalSpan, boolean readonly) {

		// The optional label takes its own cell before the combo, so in a two-column parent a span
		// of 1 puts label and combo on one row.
		if (label != null) {
			Label l = new Label(container, SWT.NONE);
			l.setText(label);
		}
		GridData fileData = new GridData(GridData.FILL_HORIZONTAL);
		fileData.horizontalSpan = horizontalSpan;
		int style = SWT.BORDER;
		// Read-only combos accept only picks from their item list; without READ_ONLY the user may
		// type any text.
		if (readonly) {
			style = style | SWT.READ_ONLY;
		}
		Combo combo = new Combo(container, style);
		combo.setLayoutData(fileData);
		if (listener != null) {
			combo.addModifyListener(listener);
		}

		return combo;
	}

	/**
	 * Editable by default: delegates with readonly false.
	 */
	public static Combo createCombo(Composite container, String label,
			ModifyListener listener, int horizontalSpan) {
		return createCombo(container, label, listener, horizontalSpan, false);
	}

	/**
	 * creates a combo menu from a dialog settings object stored using key
	 * 
	 * @param container
	 * @param settings
	 * @param key
	 * @return - a Combo filled with the stored history
	 */
	public static Combo createHistoryCombo(Composite container, String label,
			String key, String initial, IDialogSettings settings,
			ModifyListener listener, int horizontalSpan) {
		// getArray yields null when nothing was ever saved under key; an empty array is used
		// instead, so the combo is still created, with no items.
		String[] items = settings.getArray(key);
		if (items == null)
			items = new String[] {};
		// With no initial text given, the first stored item is shown; addToHistory always inserts
		// the newest entry at index 0, so this preselects the most recently saved value.
		if (initial == null) {
			if (items.length > 0)
				initial = items[0];
		}
		// Goes to the editable combo, so the user can also type a value that is not in the
		// history.
		return createItemCombo(container, label, items, initial, listener, horizontalSpan);
	}

	public static Combo createHistoryCombo(Composite container, String label,
			String key, String initial, IDialogSettings settings, ModifyListener listener) {
		// Defaults the combo to a one-cell span.
		return createHistoryCombo(container, label, key, initial, settings, listener, 1);
	}

	public static Combo createHistoryCombo(Composite container, String label,
			String key, IDialogSettings settings, ModifyListener listener) {
		// No initial value is passed, so the latest history entry becomes the preselection.
		return createHistoryCombo(container, label, key, null, settings, listener);
	}

	public static Combo createReadOnlyItemCombo(Composite container,
			String label, ModifyListener listener) {
		// Creates an empty read-only combo with one-cell label and combo spans; items are left for
		// the caller to add.
		return createReadOnlyItemCombo(container, label, null, null, 1, 1,
				listener);
	}

	public static Combo createReadOnlyItemCombo(Composite container,
			String label, String[] items, String initial,
			ModifyListener listener) {
		return createReadOnlyItemCombo(container, label, items, initial, 1, 1,
				listener);
	}

	public static Combo createReadOnlyItemCombo(Composite container,
			String label, String[] items, String initial,
			int labelSpan, int horizontalSpan, ModifyListener listener) {
		if (label != null) {
			GridData l = new GridData();
			Label lab = new Label(container, SWT.NONE);
			lab.setText(label);
			// The span is assigned after setLayoutData and still takes effect, because the label
			// holds this same GridData object and GridLayout reads it at layout time.
			lab.setLayoutData(l);
			l.horizontalSpan = labelSpan;
		}

		GridData fileData = new GridData(
				GridData.FILL_HORIZONTAL);
		fileData.horizontalSpan = horizontalSpan;
		Combo combo = new Combo(container, SWT.READ_ONLY | SWT.BORDER);
		combo.setLayoutData(fileData);
		// Null items and a null initial value are both tolerated here and simply skipped.
		if (items != null)
			combo.setItems(items);
		// On a read-only combo SWT ignores setText when the string is not one of the items, so an
		// initial value outside items leaves the text empty.
		if (initial != null)
			combo.setText(initial);

		if (listener != null) {
			combo.addModifyListener(listener);
		}

		return combo;
	}

	public static Combo createItemCombo(Composite container, String label,
			String[] items, String initial, ModifyListener listener, int horizontalSpan) {
		return createItemCombo(container, label, items, initial, null,
				listener, horizontalSpan);
	}

	/**
	 * items must be non-null here because they go straight to setItems, which SWT rejects with an
	 * exception on null; pass an empty array for an empty combo.
	 */
	public static Combo createItemCombo(Composite container, String label,
			String[] items, String initial, String infoTip, ModifyListener listener, int horizontalSpan) {
		if (label != null) {
			Label l = new Label(container, SWT.NONE);
			l.setText(label);
			// The tooltip is attached to the label, not to the combo, so it shows when hovering
			// over the caption.
			if (infoTip != null) {
				l.setToolTipText(infoTip);
			}
		}
		GridData fileData = new GridData(
				GridData.FILL_HORIZONTAL);
		fileData.horizontalSpan = horizontalSpan;
		Combo combo = new Combo(container, SWT.BORDER);
		combo.setItems(items);
		combo.setLayoutData(fileData);
		// On this editable combo the initial text may be any string, including one not in items.
		if (initial != null)
			combo.setText(initial);

		if (listener != null) {
			combo.addModifyListener(listener);
		}

		return combo;
	}

	/**
	 * Create a ComboViewer
	 * 
	 * @param container
	 * @param label
	 * @param infoTip
	 * @param listener
	 * @param horizontalSpan
	 * @return
	 */
	public static ComboViewer createComboViewer(Composite container, String label, String infoTip,
			ModifyListener listener, int horizontalSpan) {
		if (label != null) {
			Label l = new Label(container, SWT.NONE);
			l.setText(label);
			if(infoTip != null)
				l.setToolTipText(infoTip);
		}
		GridData fileData = new GridData(
				GridData.FILL_HORIZONTAL);
		fileData.horizontalSpan = horizontalSpan;
		
		// The viewer owns its Combo: layout data and the modify listener go on that underlying
		// control, while items are left for the caller to supply through the viewer's content and
		// label providers.
		ComboViewer combo_viewer = new ComboViewer(container, SWT.BORDER | SWT.READ_ONLY);
		Combo combo = combo_viewer.getCombo();
		combo.setLayoutData(fileData);

		if (listener != null) {
			combo.addModifyListener(listener);
		}

		return combo_viewer;		
	}
	
	public static Combo createItemCombo(Composite container, String label,
			String[] items, String initial, ModifyListener listener) {
		// Defaults to a one-cell combo whose label has no tooltip.
		return createItemCombo(container, label, items, initial, listener, 1);
	}

	public static Text createLabelledText(Composite container, String label,
			ModifyListener listener) {
		// Passes a null initial text, keeping the given listener.
		return createLabelledText(container, label, null, listener);
	}

	public static Text createLabelledText(Composite container, String label,
			ModifyListener listener, Color c) {
		return createLabelledText(container, label, null, listener, c);
	}

	public static Text createLabelledText(Composite container, String label,
			String initial, ModifyListener listener) {
		return createLabelledText(container, label, initial, listener, null);
	}

	public static Text createLabelledText(Composite container, String label,
			String initial, ModifyListener listener, Color c) {
		// Uses a one-cell span for the text.
		return createLabelledText(container, label, initial, 1, listener, c);
	}
	
	/**
	 * Last step of the createLabelledText chain: a label followed by a bordered text. label must
	 * be non-null because it goes straight to setText, which SWT rejects on null.
	 */
	public static Text createLabelledText(Composite container, String label,
			String initial, int horizontalSpan, ModifyListener listener, Color c) {


		Label l = new Label(container, SWT.NONE);
		l.setText(label);
		// Both the label and the text get the background, so the pair shows as one tinted row.
		if (c != null) {
			l.setBackground(c);
		}

		GridData fileData = new GridData(GridData.FILL_HORIZONTAL);
		fileData.horizontalSpan = horizontalSpan;
		Text text = new Text(container, SWT.BORDER);
		if (c != null) {
			text.setBackground(c);
		}
		text.setLayoutData(fileData);
		if(initial != null)
			text.setText(initial);
		
		if(listener != null)
			text.addModifyListener(listener);

		return text;

	}
	
	/**
	 * label must be non-null, since it goes straight to setText with no check.
	 */
	public static DecoratedField createLabelledDecoratedText(Composite container, String label, String initial, boolean decorate_as_required, 
			ModifyListener listener) {

		Label l = new Label(container, SWT.NONE);
		l.setText(label);
		
		GridData fileData = new GridData(GridData.FILL_HORIZONTAL);
		DecoratedField text = new DecoratedField(container, SWT.BORDER, new TextControlCreator());
		// Layout data goes on getLayoutControl, the composite that holds both the text and its
		// decoration, because that composite rather than the Text is the direct child of
		// container.
		text.getLayoutControl().setLayoutData(fileData);
		// TextControlCreator makes the inner control a Text, so this cast holds.
		Text tc = (Text) text.getControl();
		if(initial != null)
			tc.setText(initial);
		
		if(listener != null)
			tc.addModifyListener(listener);

		// Do we wish to add the field decoration to this field?
		if(decorate_as_required) {
			FieldDecorationRegistry fieldRegistry = FieldDecorationRegistry.getDefault();
			FieldDecoration reqField = fieldRegistry.getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED);
			// The standard required-field decoration sits at the field's top-right corner; the
			// false argument means it shows at all times, not only while the field has focus.
			text.addFieldDecoration(reqField, SWT.TOP | SWT.RIGHT, false);
		}
		
		return text;

	}	

	public static Text createText(Composite container, ModifyListener listener) {
		return createText(container, null, listener);
	}

	public static Text createText(Composite container, ModifyListener listener,
			Color c) {
		return createText(container, null, listener, c);
	}

	public static Text createText(Composite container, String initial,
			ModifyListener listener) {
		return createText(container, initial, listener, null);
	}

	/**
	 * A bordered single-line text with no label that takes one cell and fills it horizontally;
	 * null initial text, listener or colour are each skipped.
	 */
	public static Text createText(Composite container, String initial,
			ModifyListener listener, Color c) {

		GridData fileData = new GridData(GridData.FILL_HORIZONTAL);
		Text text = new Text(container, SWT.BORDER);
		if (c != null) {
			text.setBackground(c);
		}
		text.setLayoutData(fileData);
		if (initial != null)
			text.setText(initial);
		if (listener != null)
			text.addModifyListener(listener);

		return text;

	}

	/**
	 * style is passed through unchanged, so the caller picks flags such as SWT.HORIZONTAL or
	 * SWT.INDETERMINATE.
	 */
	public static ProgressBar createProgressBar(Composite container, int value, int min, int max, int style, int horizontalSpan) {
		GridData fileData = new GridData(GridData.FILL_HORIZONTAL);
		fileData.horizontalSpan= horizontalSpan;
		ProgressBar bar = new ProgressBar(container, style);
		bar.setLayoutData(fileData);
		bar.setMinimum(min);
		bar.setMaximum(max);
		// The position is set after both bounds so it is read against the new range: min 0, max 10
		// and value 5 shows the bar half full.
		bar.setSelection(value);
		return bar;
	}

	/**
	 * use for labels that change but are not interactive. Only exception is to
	 * add a listener which does not open the filebrowser.
	 * 
	 * @param container
	 * @param label
	 * @return
	 */
	public static Text createReadOnlyText(Composite container, String label) {
		// Builds a labelled text with a null listener, then makes it non-editable; setText from
		// code still works, and listeners can still be added.
		Text text = createLabelledText(container, label, null);
		text.setEditable(false);
		return text;
	}

	public static Text createBrowseText(final Composite container, String label, final ModifyListener listener) {

		Label l = new Label(container, SWT.NONE);
		l.setText(label);

		GridData fileData = new GridData(GridData.FILL_HORIZONTAL);
		// The text and the button sit in a nested two-column greedy container, so the pair takes a
		// single cell of container beside the label.
		Composite fileFormContainer = createFormishContainer(container);
		fileFormContainer.setLayoutData(fileData);
		GridData fileData1 = new GridData(GridData.FILL_HORIZONTAL);
		final Text fileText = new Text(fileFormContainer, SWT.BORDER);
		fileText.setLayoutData(fileData1);
		if(listener != null)
			fileText.addModifyListener(listener);
		final Button fileBrowseButton = new Button(fileFormContainer,
				SWT.PUSH);
		// The button caption is looked up by key through Messages.
		fileBrowseButton.setText(Messages.getString("EclipseUtils.browse"));

		fileBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The browse button opens a directory dialog through selectDirectory, just as
				// createDirectoryBrowseText does; a cancelled dialog returns null and leaves the
				// text unchanged.
				File file = EclipseUtils.selectDirectory(container.getShell());
				if (file != null) {
					// setText fires the modify listener, so the caller sees a browsed path the
					// same way as a typed one.
					fileText.setText(file.getAbsolutePath());
				}
			}
		});

		return fileText;

	}

	public static Text createDirectoryBrowseText(final Composite container,
			String label, final ModifyListener listener) {

		Label l = new Label(container, SWT.NONE);
		l.setText(label);

		GridData fileData = new GridData(GridData.FILL_HORIZONTAL);
		Composite fileFormContainer = createFormishContainer(container);
		fileFormContainer.setLayoutData(fileData);
		GridData fileData1 = new GridData(GridData.FILL_HORIZONTAL);
		final Text fileText = new Text(fileFormContainer, SWT.BORDER);
		fileText.setLayoutData(fileData1);
		if(listener != null)
			fileText.addModifyListener(listener);
		final Button fileBrowseButton = new Button(fileFormContainer,
				SWT.PUSH);
		fileBrowseButton.setText(Messages.getString("EclipseUtils.browse"));

		fileBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The dialog is parented on the field's own shell; only a non-null selection
				// replaces the current text.
				File file = EclipseUtils.selectDirectory(container.getShell());
				if (file != null) {
					fileText.setText(file.getAbsolutePath());
				}
			}
		});

		return fileText;

	}

	public static Text createFileBrowseText(Composite container, String label,
			String[] showonly_ext, int style, ModifyListener listener) {

		// Passes null filter names to the full overload.
		return createFileBrowseText(container, label, showonly_ext, null, style, listener);

	}

	/**
	 * style is OR'd with BORDER on the text, for example SWT.READ_ONLY to force picks through the
	 * button.
	 */
	public static Text createFileBrowseText(final Composite container,
			String label, final String[] showonly_ext, final String[] ext_name, int style,
			final ModifyListener listener) {

		Label l = new Label(container, SWT.NONE);
		l.setText(label);

		GridData fileData = new GridData(GridData.FILL_HORIZONTAL);
		Composite fileFormContainer = createFormishContainer(container);
		fileFormContainer.setLayoutData(fileData);
		GridData fileData1 = new GridData(GridData.FILL_HORIZONTAL);
		final Text fileText = new Text(fileFormContainer, SWT.BORDER | style);
		fileText.setLayoutData(fileData1);
		if (listener != null)
			fileText.addModifyListener(listener);
		final Button fileBrowseButton = new Button(fileFormContainer,
				SWT.PUSH);
		fileBrowseButton.setText(Messages.getString("EclipseUtils.browse"));

		fileBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// showonly_ext and ext_name are parallel arrays: ext_name[i] labels pattern
				// showonly_ext[i] in the dialog's filter list.
				File file = EclipseUtils.selectWithFileBrowser(container.getShell(),
						showonly_ext, ext_name);
				if (file != null) {
					fileText.setText(file.getAbsolutePath());
				}
			}
		});

		return fileText;

	}

	public static Text createFileBrowseText(Composite container, String label,
			int style, ModifyListener listener) {

		// A single '*.*' pattern is used, with no filter names.
		String[] showonly_ext = new String[] { "*.*" };
		return createFileBrowseText(container, label, showonly_ext, style,
				listener);

	}

	public static Text createFileBrowseText(Composite container, String label,
			ModifyListener listener) {

		// No text style is added beyond the border.
		return createFileBrowseText(container, label, SWT.NONE, listener);

	}

	/**
	 * Creates a horizontally filling label that can also be used as a filler
	 * or spacer.
	 *
	 * @param container
	 *            the parent composite
	 * @param initial_text
	 *            the label text, may be null
	 * @param style
	 *            the option to align the label
	 * @param horizontalSpan
	 *            the gridData's horizontalSpan value
	 * @return
	 */
	public static Label createFillingLabel(Composite container,
			String initial_text, int style, int horizontalSpan) {
		// FILL_HORIZONTAL plus grab stretches the label across its span; an empty label with span
		// 3 in a three-column parent therefore leaves a blank row that pushes later widgets down.
		GridData fileData = new GridData(
				GridData.FILL_HORIZONTAL);
		fileData.horizontalSpan = horizontalSpan;
		fileData.horizontalAlignment = GridData.FILL;
		fileData.grabExcessHorizontalSpace = true;
		fileData.grabExcessVerticalSpace = false;
		fileData.verticalAlignment = SWT.CENTER;
		Label label = new Label(container, style);
		// Null text leaves the label blank, which is what makes it usable as a spacer.
		if (initial_text != null) {
			label.setText(initial_text);
		}
		label.setLayoutData(fileData);
		return label;
	}

	public static Text createFillingTextArea(Composite container, String label,
			String initial, ModifyListener listener) {
		// The literal 1 selects the int-style overload below, which ends with span 1 and a
		// 150-pixel preferred height.
		return createFillingTextArea(container, label, initial, 1, listener);
	}

	public static Text createFillingTextArea(Composite container, String label,
			String initial, int style, ModifyListener listener) {
		// Fixed defaults: a one-column span and a 150-pixel height hint.
		return createFillingTextArea(container, label, initial, 1, 150,
				listener);
	}

	public static Text createFillingTextArea(Composite container, String label,
			String initial, int horizontalSpan, int preferredHeight,
			ModifyListener listener) {
		if (label != null) {
			Label l = new Label(container, SWT.NONE);
			l.setText(label);
		}
		// The area fills and grabs in both directions, so it absorbs leftover space in the parent;
		// preferredHeight is only its height before grabbing.
		GridData logData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		logData.grabExcessHorizontalSpace = true;
		logData.grabExcessVerticalSpace = true;
		logData.heightHint = preferredHeight;
		logData.horizontalSpan = horizontalSpan;
		// MULTI allows several lines, WRAP breaks long lines at the visible width, and V_SCROLL
		// lets the user reach text below the visible area.
		Text text = new Text(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP );
		text.setLayoutData(logData);
		if (initial != null)
			text.setText(initial);
		if (listener != null)
			text.addModifyListener(listener);

		return text;
	}

	/**
	 * use for labels that change but are not interactive. Only exception is to
	 * add a listener which does not open the filebrowser.
	 * 
	 * @param container
	 * @param label
	 * @return
	 */
	public static Text createFillingReadOnlyTextArea(Composite container,
			String label) {
		// With a null initial text and a null listener this resolves to the span-1, 150-pixel-high
		// area, which is then made non-editable.
		Text text = createFillingTextArea(container, label, null, null);
		text.setEditable(false);
		return text;

	}

	public static Text createPasswordText(Composite container, String label,
			char maskChar, ModifyListener listener, Color c) {
		// Starts from a labelled text with no initial value, then shows maskChar, for example '*',
		// for every typed character; getText still returns the real characters.
		Text text = createLabelledText(container, label, listener, c);
		text.setEchoChar(maskChar);
		if (c != null) {
			text.setBackground(c);
		}
		return text;
	}

	public static Text createPasswordText(Composite container, String label,
			char maskChar, ModifyListener listener) {
		// No background colour.
		return createPasswordText(container, label, maskChar, listener, null);
	}

	/**
	 * Saves selection into the history array stored under widgetID, keeping at most historyDepth
	 * entries, so a later createHistoryCombo with the same key offers it first.
	 */
	public static void saveWidgetValue(IDialogSettings settings,
			String widgetID, String selection, int historyDepth) {
		String[] items = settings.getArray(widgetID);
		// The first save for a key starts from an empty history.
		if (items == null)
			items = new String[] {};
		items = addToHistory(items, selection, historyDepth);
		settings.put(widgetID, items);
	}

	/**
	 * @param list - list of items on the top of which you want the new item positioned
	 * @param newEntry
	 * @param maxLength
	 * @return
	 */
	private static String[] addToHistory(String[] list, String newEntry,
			int maxLength) {
		// Arrays.asList is fixed-size, so it is copied into an ArrayList to allow the remove and
		// insert below.
		java.util.List history = new ArrayList(Arrays.asList(list));
		addToHistory(history, newEntry, maxLength);
		// Copied back into a String[] because IDialogSettings stores string arrays.
		String[] r = new String[history.size()];
		history.toArray(r);
		return r;
	}

	/**
	 * The history list is updated with the input string
	 * 
	 * @param history
	 *            The present history list
	 * @param newEntry
	 *            The string to place on the top of the list
	 * @param maxLength
	 *            The maximum length the history list should grow to
	 */
	private static void addToHistory(java.util.List history, String newEntry,
			int maxLength) {
		// Remove first to make it the most recent item
		history.remove(newEntry);
		// After any equal entry has been removed, the new one goes to index 0. Example: [a, b, c]
		// with max 3 and new b gives [b, a, c]; new d gives [d, a, b, c], and the check below
		// drops c.
		history.add(0, newEntry);
		// Remove the entry pushed beyond the maximum desired length
		if (history.size() > maxLength) {
			// maxLength is an int, so this calls remove by index rather than remove(Object); each
			// call trims at most one entry, at position maxLength.
			history.remove(maxLength);
		}
	}

	/**
	 * Defaults through the chain: two columns, greedy, no minimum height, one-cell span.
	 */
	public static Composite createFormishContainer(Composite parent) {
		return createFormishContainer(parent, true);
	}

	/**
	 * Uses the given column count, greedy, with the other values defaulted.
	 */
	public static Composite createFormishContainer(Composite parent, int columns) {
		return createFormishContainer(parent, columns, true, 0);
	}

	/**
	 * Two columns and greedy; the second argument here is the horizontal span, not a column count.
	 */
	public static Composite createFormishContainer(Composite parent, int horizontalSpan, int h_spacing) {
		return createFormishContainer(parent, 2, true, h_spacing, -1, horizontalSpan);
	}
	
	/**
	 * Two columns with caller-chosen greediness and span, and no minimum height.
	 */
	public static Composite createFormishContainer(Composite parent,
			boolean greedy, int horizontalSpan, int hSpacing) {
		return createFormishContainer(parent, 2, greedy, hSpacing, -1, horizontalSpan);
	}

	public static Composite createFormishContainer(Composite parent,
			boolean greedy) {
		return createFormishContainer(parent, greedy, 0);
	}

	public static Composite createFormishContainer(Composite parent,
			boolean greedy, int hSpacing) {
		return createFormishContainer(parent, 2, greedy, hSpacing);
	}

	public static Composite createFormishContainer(Composite parent,
			int columns, boolean greedy, int hSpacing) {
		return createFormishContainer(parent, columns, greedy, hSpacing, -1);
	}
	
	public static Composite createFormishContainer(Composite parent,
			int columns, boolean greedy, int hSpacing, int minimum_height) {
		return createFormishContainer(parent, columns, greedy, hSpacing,
				minimum_height, 1);
	}

	/**
	 * Every createFormishContainer overload ends here.
	 */
	public static Composite createFormishContainer(Composite parent,
			int columns, boolean greedy, int hSpacing, int min_height,
			int horizontalSpan) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = horizontalSpan;
		// Greedy containers also take spare vertical height and centre in it; non-greedy ones keep
		// GridData's default vertical alignment.
		if (greedy) {
			data.verticalAlignment = SWT.CENTER;
			data.grabExcessVerticalSpace = true;
		}
		// -1 means no minimum height. GridData applies minimumHeight only when
		// grabExcessVerticalSpace is true, so a value here matters only for greedy containers.
		if (min_height != -1)
			data.minimumHeight = min_height;
		composite.setLayoutData(data);
		GridLayout fileLayout = new GridLayout();
		composite.setLayout(fileLayout);
		// Columns and spacing are set after setLayout; the layout object is shared, so the values
		// apply at the next layout pass. verticalSpacing 9 leaves 9 pixels between rows.
		fileLayout.numColumns = columns;
		fileLayout.verticalSpacing = 9;
		return composite;
	}

	public static ScrolledComposite createScrolledContainer(Composite parent,
			int columns, boolean greedy, int hSpacing) {
		// Same layout data as a non-spanning formish container, but on a ScrolledComposite; its
		// content still has to be created and set with setContent by the caller.
		ScrolledComposite composite = new ScrolledComposite (parent, SWT.NONE);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		if (greedy) {
			data.verticalAlignment = SWT.CENTER;
			data.grabExcessVerticalSpace = true;
		}
		composite.setLayoutData(data);
		GridLayout fileLayout = new GridLayout();
		composite.setLayout(fileLayout);
		fileLayout.numColumns = columns;
		fileLayout.verticalSpacing = 9;
		return composite;
	}

	/*
	 * Create a Text area inside a Group which is 'greedy' for all space its
	 * given.
	 */
	public static Text createGroupedText(Composite parent, String groupTitle, int horizontalSpan) {
		// A one-column group, so the text area inside it fills the whole group width.
		Group group = EclipseUtils.createFillingGroup(parent, groupTitle, 1,
				horizontalSpan);

		// With null label, initial text and listener this resolves to the span-1, 150-pixel-high
		// filling area.
		return EclipseUtils.createFillingTextArea(group, null, null, null);
	}

	public static Group createFillingGroup(Composite parent, String title,
			int columns, int horizontalSpan) {
		return createFillingGroup(parent, title, columns, horizontalSpan, false);
	}

	public static Group createFillingGroup(Composite parent, String title,
			int columns, int horizontalSpan, boolean forceVertical) {

		GridData grid2Data = new GridData();
		grid2Data.grabExcessHorizontalSpace = true;
		// forceVertical decides whether the group competes for spare height; both alignments are
		// FILL, so it always stretches within its own cell.
		grid2Data.grabExcessVerticalSpace = forceVertical;
		grid2Data.horizontalAlignment = SWT.FILL;
		grid2Data.verticalAlignment = SWT.FILL;
		// -1 keeps GridData's default span of one cell.
		if (horizontalSpan != -1)
			grid2Data.horizontalSpan = horizontalSpan;

		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = columns;
		groupLayout.verticalSpacing = 9;
		Group criteriaGroup = new Group(parent, SWT.SHADOW_NONE);
		if (title != null)
			criteriaGroup.setText(title);
		criteriaGroup.setLayout(groupLayout);
		criteriaGroup.setLayoutData(grid2Data);
		return criteriaGroup;
	}

	/**
	 * Returns the picked file, or null when the dialog is cancelled (open returns null) or yields
	 * an empty string; the file is not checked for existence.
	 */
	public static File selectWithFileBrowser(Shell shell,
			String[] showOnlyExtensions, String[] extensionNames) {
		FileDialog fileBrowser = new FileDialog(shell);
		// Index i of extensionNames labels pattern i of showOnlyExtensions.
		fileBrowser.setFilterExtensions(showOnlyExtensions);
		fileBrowser.setFilterNames(extensionNames);
		File f = null;
		String selection = fileBrowser.open();
		if ((selection != null) && (!selection.equals(""))) {
			f = new File(selection);
		}
		return f;
	}

	public static File selectWithFileBrowser(Shell shell, String[] showOnlyExtensions) {
		// A single 'All Files' label is paired with the first pattern.
		String[] extensionNames = new String[] { "All Files" };
		return selectWithFileBrowser(shell, showOnlyExtensions, extensionNames);
	}

	public static File selectWithFileBrowser(Shell shell) {
		// '*.*' goes through the overload above and gets the 'All Files' label.
		String[] showOnlyExtensions = new String[] { "*.*" };
		return selectWithFileBrowser(shell, showOnlyExtensions);
	}

	/**
	 * Same null rule as selectWithFileBrowser: a cancelled dialog or an empty path gives null.
	 */
	public static File selectDirectory(Shell shell) {
		DirectoryDialog fileBrowser = new DirectoryDialog(shell);
		File f = null;
		String selection = fileBrowser.open();
		if ((selection != null) && (!selection.equals(""))) {
			f = new File(selection);

		}
		return f;
	}

	/**
	 * Span 2 suits a two-column parent such as a formish container, where the tree takes a whole
	 * row; widthHint 150 is its preferred width before grabbing.
	 */
	public static Tree createFillingTree(Composite container, int style) {

		GridData tree1Data = new GridData();
		tree1Data.horizontalAlignment = GridData.FILL;
		tree1Data.verticalAlignment = GridData.FILL;
		tree1Data.grabExcessHorizontalSpace = true;
		tree1Data.grabExcessVerticalSpace = true;
		tree1Data.widthHint = 150;
		tree1Data.horizontalSpan = 2;
		Tree tree = new Tree(container, style);
		tree.setLinesVisible(true);
		tree.setLayoutData(tree1Data);

		return tree;
	}

	public static Tree createFillingCheckboxTree(Composite container, int style) {

		// CHECK adds a checkbox to every tree item.
		return createFillingTree(container, style | SWT.CHECK);

	}

	public static void addTreeColumn(Tree tree, String columnTitle, int style) {
		addTreeColumn(tree, columnTitle, style, null);
	}

	public static void addTreeColumn(Tree tree, String columnTitle, int style,
			SelectionListener listener) {
		// Default column width of 200 pixels.
		addTreeColumn(tree, columnTitle, style, 200, listener);
	}

	public static void addTreeColumn(Tree tree, String columnTitle, int style,
			int width, SelectionListener listener) {
		TreeColumn item = new TreeColumn(tree, style);
		if (columnTitle != null) {
			item.setText(columnTitle);
		}
		if (listener != null)
			item.addSelectionListener(listener);
		// -1 leaves the column at its initial width.
		if (width != -1)
			item.setWidth(width);
	}

	/*
	 * Create a standard table
	 */
	public static Table createTable(Composite container, GridData data,
			int style) {

		// Headers and grid lines are always turned on; the layout data comes from the caller.
		Table table = new Table(container, style);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(data);
		return table;

	}

	/*
	 * Create a standard table
	 */
	public static Table createFillingTable(Composite container,
			int horizontalSpan, boolean forceVertical, int style) {

		// Hints of 200 by 150 pixels give the preferred size; FILL plus horizontal grab stretches
		// the table sideways, and forceVertical decides whether it grabs height.
		GridData tableData = new GridData();
		tableData.horizontalAlignment = GridData.FILL;
		tableData.verticalAlignment = GridData.FILL;
		tableData.grabExcessHorizontalSpace = true;
		tableData.grabExcessVerticalSpace = forceVertical;
		tableData.widthHint = 200;
		tableData.horizontalSpan = horizontalSpan;
		tableData.heightHint = 150;

		return createTable(container, tableData, style);

	}

	/*
	 * Create a standard table
	 */
	public static Table createFillingTable(Composite container,
			int horizontalSpan, int style) {

		// Grabs vertical space by default.
		return createFillingTable(container, horizontalSpan, true, style);

	}

	/*
	 * Create a standard table
	 */
	public static Table createFillingTable(Composite container, int style) {

		// Span 2 and grabs vertical space.
		return createFillingTable(container, 2, style);

	}

	/*
	 * Create a table with weighted columns
	 */
	public static Table createFillingTable(Composite container,
			int numberColumns, int totalWidth, int horizontalSpan, int style) {
		Table table = createFillingTable(container, horizontalSpan, style);
		TableLayout layout = new TableLayout();
		// Each column gets a fixed pixel width of totalWidth/numberColumns using integer division:
		// 500 over 3 columns gives 166 each, leaving 2 pixels unassigned. With 0 columns the loop
		// never runs, so no division takes place.
		for (int i = 0; i < numberColumns; i++) {
			ColumnLayoutData columnLayoutData = new ColumnPixelData(totalWidth
					/ numberColumns);
			layout.addColumnData(columnLayoutData);
		}
		// TableLayout applies these widths to the table's columns when the table is laid out.
		table.setLayout(layout);
		return table;
	}

	/*
	 * Create a table with weighted columns
	 */
	public static Table createFillingTable(Composite container,
			int numberColumns, int totalWidth, int horizontalSpan) {
		// Uses SWT.NONE as the table style.
		return createFillingTable(container, numberColumns, totalWidth,
				horizontalSpan, SWT.NONE);
	}

	/*
	 * Create a table with weighted columns with the specified column width
	 */
	public static Table createFillingTable(final Composite container,
			int[] columnWidths, int style) {
		// Goes through the two-argument filling overload, so span 2 and vertical grab apply; each
		// entry of columnWidths is one fixed pixel width, for example {100, 250} for two columns.
		Table table = createFillingTable(container, style);
		TableLayout layout = new TableLayout();
		for (int i = 0; i < columnWidths.length; i++) {
			ColumnLayoutData columnLayoutData = new ColumnPixelData(
					columnWidths[i]);
			layout.addColumnData(columnLayoutData);
		}
		table.setLayout(layout);
		return table;
	}

	public static Table createFillingTable(Composite container,
			int numberColumns, int totalWidth, int horizontalSpan, int style,
			boolean forceVertical) {
		// Same per-column division as above, but the caller decides the vertical grab.
		Table table = createFillingTable(container, horizontalSpan,
				forceVertical, style);
		TableLayout layout = new TableLayout();
		for (int i = 0; i < numberColumns; i++) {
			ColumnLayoutData columnLayoutData = new ColumnPixelData(totalWidth
					/ numberColumns);
			layout.addColumnData(columnLayoutData);
		}
		table.setLayout(layout);
		return table;
	}

	/**
	 * Creates the column on the viewer's table; columnTitle must be non-null because it goes
	 * straight to setText.
	 */
	public static TableColumn addTableColumn(TableViewer tableViewer,
			String columnTitle, int style) {
		Table table = tableViewer.getTable();
		TableColumn item = new TableColumn(table, style);
		item.setText(columnTitle);
		return item;
	}

	public static TableColumn addTableColumn(TableViewer tableViewer,
			String columnTitle, int width, int style) {
		TableColumn column = addTableColumn(tableViewer, columnTitle, style);
		column.setWidth(width);
		return column;
	}

	public static TableColumn addTableColumn(TableViewer tableViewer,
			String columnTitle, int style, SelectionListener listener) {
		TableColumn column = addTableColumn(tableViewer, columnTitle, style);
		// listener must be non-null, since SWT rejects a null selection listener.
		column.addSelectionListener(listener);
		return column;
	}

	public static TableColumn addTableColumn(final TableViewer tableViewer,
			String columnTitle, int style, final ViewerSorter sorter) {
		TableColumn column = addTableColumn(tableViewer, columnTitle, style);
		// Sorting starts only when the header is clicked; each click installs the same sorter, so
		// the order does not toggle between ascending and descending.
		column.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				tableViewer.setSorter(sorter);
			}
		});
		return column;
	}

	public static CheckboxTableViewer createFillingCheckList(
			Composite container, int style) {
		// No providers are set, so the caller supplies content and label providers before giving
		// the viewer input.
		return createCheckList(container, null, null, style);
	}

	/*
	 * Create a checklist table viewer
	 */
	public static CheckboxTableViewer createCheckList(Composite container,
			IContentProvider contentProvider, ILabelProvider labelProvider,
			int style) {
		// newCheckList builds the table with SWT.CHECK added; BORDER is OR'd onto the caller's
		// style.
		CheckboxTableViewer viewer = CheckboxTableViewer.newCheckList(
				container, SWT.BORDER | style);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// Preferred size is 300 by 250 pixels; FILL_BOTH lets the table grow beyond that.
		gridData.heightHint = 250;
		gridData.widthHint = 300;
		Table table = viewer.getTable();
		table.setLayoutData(gridData);
		// Either provider may be null and is then left unset; the viewer's input is not set here
		// in any case.
		if (labelProvider != null)
			viewer.setLabelProvider(labelProvider);
		if (contentProvider != null)
			viewer.setContentProvider(contentProvider);
		return viewer;
	}

	/**
	 * A single-column composite whose buttons share one width and which fills the height of its
	 * cell.
	 */
	public static Composite createButtonStack(Composite parent) {
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(data);
		GridLayout dataLayout = new GridLayout();
		dataLayout.makeColumnsEqualWidth = true;
		dataLayout.numColumns = 1;
		dataLayout.verticalSpacing = 9;
		composite.setLayout(dataLayout);
		return composite;
	}

	public static Composite createButtonRow(Composite parent, int columns,
			int horizontalSpan) {
		// Style 0 is SWT.NONE.
		return createButtonRow(parent, columns, horizontalSpan, 0);
	}

	/**
	 * Equal-width columns with 9-pixel gaps and no vertical margin or spacing pack a row of
	 * buttons into one tight line; alignmentStyle is passed as the composite's style bits.
	 */
	public static Composite createButtonRow(Composite parent, int columns,
			int horizontalSpan, int alignmentStyle) {
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = horizontalSpan;
		data.verticalIndent = 0;
		GridLayout dataLayout = new GridLayout();
		dataLayout.makeColumnsEqualWidth = true;
		dataLayout.horizontalSpacing = 9;
		dataLayout.numColumns = columns;
		dataLayout.verticalSpacing = 0;
		dataLayout.marginHeight = 0;
		Composite composite = new Composite(parent, alignmentStyle);
		composite.setLayout(dataLayout);
		composite.setLayoutData(data);
		return composite;
	}

	public static Composite createFillingButtonRow(Composite control,
			int columns, int horizontalSpan) {
		// FILL_BOTH also grabs spare height, so unlike createButtonRow this row fills its cell in
		// both directions.
		GridData data = new GridData(GridData.FILL_BOTH);
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = horizontalSpan;
		data.verticalIndent = 0;
		GridLayout dataLayout = new GridLayout();
		dataLayout.makeColumnsEqualWidth = true;
		dataLayout.horizontalSpacing = 9;
		dataLayout.numColumns = columns;
		dataLayout.verticalSpacing = 0;
		dataLayout.marginHeight = 0;
		Composite composite = new Composite(control, SWT.NONE);
		composite.setLayout(dataLayout);
		composite.setLayoutData(data);
		return composite;
	}

	public static Button createFillingButton(Composite container, String label,
			int style, SelectionListener listener) {
		// The button takes a one-cell span.
		return createFillingButton(container, label, style, 1, listener);
	}

	public static Button createFillingButton(Composite container, String label,
			int style, int horizontalSpan, SelectionListener listener) {
		// label must be non-null, since Button.setText rejects null.
		final Button button = new Button(container, style);
		button.setText(label);
		if (listener != null)
			button.addSelectionListener(listener);
		GridData data = new GridData();
		// Grabbing spare width makes several filling buttons in one row share the extra space.
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = horizontalSpan;
		button.setLayoutData(data);
		return button;
	}

	public static Button createButton(Composite container, String label,
			Image image, int style, int horizontalSpan,
			SelectionListener listener) {
		// These buttons fill their cell but do not grab extra width, so they keep their preferred
		// size unless other rows widen the column.
		final Button button = new Button(container, style);
		button.setText(label);
		if (image != null)
			button.setImage(image);
		if (listener != null)
			button.addSelectionListener(listener);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = horizontalSpan;
		button.setLayoutData(data);
		return button;
	}

	public static Button createButton(Composite container, String label,
			int style, int horizontalSpan, SelectionListener listener) {
		// Passes no image.
		return createButton(container, label, null, style, horizontalSpan,
				listener);
	}

	public static Button createButton(Composite container, Image image,
			int style, int horizontalSpan, SelectionListener listener) {
		// Image-only button; no text is set.
		final Button button = new Button(container, style);
		button.setImage(image);
		if (listener != null)
			button.addSelectionListener(listener);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = horizontalSpan;
		button.setLayoutData(data);
		return button;
	}
	
	public static void registerImage(AbstractUIPlugin plugin,
			ImageRegistry registry, String key, String filename) {
		try {
			// filename is resolved inside the plug-in's icons folder, so 'save.gif' becomes
			// 'icons/save.gif'.
			String fullFilename = "icons/" + filename;
			URL imagePathUrl = plugin.getBundle().getEntry(
					fullFilename);
		
			// getEntry returns null when the bundle has no such entry; the key is then left
			// unregistered with no message, and registry lookups for it return null.
			if (imagePathUrl != null) {
		
				ImageDescriptor image_des = ImageDescriptor
						.createFromURL(imagePathUrl);
				// Only the descriptor is stored; the registry creates the Image the first time it
				// is fetched.
				registry.put(key, image_des);
			
			}
		} catch (Exception e) {
			// a missing image is only reported, not rethrown
			e.printStackTrace();
		}

	}

	public static void createPreferredDirectory(IPreferenceStore store,
			String key, File defaultDirectory) {
		// The default is set first so getString returns it when nothing was saved; a fresh store
		// therefore creates defaultDirectory, while a stored value pointing elsewhere creates that
		// directory instead.
		store.setDefault(key, defaultDirectory.getAbsolutePath());
		String cur = store.getString(key);
		File d = new File(cur);
		if (!d.exists()) {
			// mkdirs also creates any missing parent directories.
			d.mkdirs();
		}
	}
	
	public static void errorMessage(Shell shell, Logger log, Throwable e, String mssg, String error_mssg){
		// Logs the throwable, then opens a modal error dialog titled error_mssg whose body is
		// mssg, a newline and e.getMessage(); a throwable without a message shows the text 'null'.
		log.error(e);
		MessageDialog.openError(shell, error_mssg, mssg + "\n" + e.getMessage());		
	}

	public static Label createFillingLabel(Composite container, Image image, int style, int horizontalSpan) {
		// The (String) cast picks the text overload over the Image one, which a bare null would
		// make ambiguous.
		Label label = createFillingLabel(container, (String) null, style, horizontalSpan);
		label.setImage(image);
		return label;
	}

	public static Composite createFillingControlBuilder(Composite container,
			ControlBuilder builder, int horizontalSpan) {
		// builder.build creates the composite inside container; any layout data it already has is
		// replaced so that it fills its span horizontally.
		Composite c = builder.build(container);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = horizontalSpan;
		c.setLayoutData(data);
		return c;
	}

	public static CLabel createFillingLabel(Composite container, Image image, int style, int horizontalSpan, boolean align_center_vertical) {
		
		// The CLabel fills and grabs in both directions, taking all spare space in its cell.
		GridData form_data = new GridData(GridData.FILL_BOTH);
		form_data.horizontalSpan = horizontalSpan;
		form_data.grabExcessHorizontalSpace = true;
		form_data.grabExcessVerticalSpace = true;
		CLabel label = new CLabel(container, style);
		label.setImage(image);
		label.setLayoutData(form_data);
		return label;
	}


	
	public static Label createLabel(Composite container, Image image, int style, int horizontalSpan, int widthHint){
		GridData data = new GridData();
		data.horizontalSpan = horizontalSpan;
		// -1 equals SWT.DEFAULT, GridData's own default, so either way the label keeps its
		// preferred width.
		if (widthHint != -1) {
			data.widthHint = widthHint;
		}
		Label label = new Label(container, style);
		label.setImage(image); 
		label.setLayoutData(data);
		return label;
	}
	
	public static Label createLabel(Composite container, String message, int style, int horizontalSpan, int widthHint) {
		GridData data = new GridData();
		data.horizontalSpan = horizontalSpan;
		if (widthHint != -1) {
			data.widthHint = widthHint;
		}
		Label label = new Label(container, style);
		// message must be non-null, since setText rejects null.
		label.setText(message);
		label.setLayoutData(data);
		return label;
	}

	public static Label createLabel(Composite container, String message, int style,
			int horizontalSpan) {
		return createLabel(container, message, style, horizontalSpan, -1);
	}
	
	public static Spinner createSpinner(Composite container, String label, 
			int min, int max, int initial_selected, int horizontalSpan, ModifyListener listener) {
		// The optional label gets a default one-cell GridData, and the spinner fills its span
		// horizontally.
		if (label != null) {
			GridData l = new GridData();
			Label lab = new Label(container, SWT.NONE);
			lab.setText(label);
			lab.setLayoutData(l);
		}

		GridData fileData = new GridData(
				GridData.FILL_HORIZONTAL);
		fileData.horizontalSpan = horizontalSpan;
		Spinner spinner = new Spinner(container, SWT.NONE);
		
		spinner.setMaximum(max);
		spinner.setMinimum(min);
		spinner.setSelection(initial_selected);
		spinner.setLayoutData(fileData);
		if (listener != null) {
			spinner.addModifyListener(listener);
		}

		return spinner;
	}

	public static Spinner createSpinner(Composite container, String label, int min, int max, 
			int initial_selected, int digits, int increment, int horizontalSpan, ModifyListener listener) {
		if (label != null) {
			GridData l = new GridData();
			Label lab = new Label(container, SWT.NONE);
			lab.setText(label);
			lab.setLayoutData(l);
		}

		GridData fileData = new GridData(
				GridData.FILL_HORIZONTAL);
		fileData.horizontalSpan = horizontalSpan;
		Spinner spinner = new Spinner(container, SWT.NONE);
		
		// digits sets how many digits appear right of the decimal point: with digits 1, selection
		// 25 shows 2.5 and increment 5 steps by 0.5, so min, max and initial_selected are all in
		// these raw units.
		spinner.setDigits(digits);		
		spinner.setMaximum(max);
		spinner.setMinimum(min);
		spinner.setIncrement(increment);
		spinner.setSelection(initial_selected);
		
		spinner.setLayoutData(fileData);
		if (listener != null) {
			spinner.addModifyListener(listener);
		}

		return spinner;
	}
	
	/**
	 * Horizontally filling and vertically centred, with the given span; the same settings
	 * createFillingLabel uses.
	 */
	public static GridData createFillingGridData(int span) {
		GridData fileData = new GridData(
				GridData.FILL_HORIZONTAL);
		fileData.horizontalSpan = span;
		fileData.horizontalAlignment = GridData.FILL;
		fileData.grabExcessHorizontalSpace = true;
		fileData.grabExcessVerticalSpace = false;
		fileData.verticalAlignment = SWT.CENTER;
		return fileData;
	}

	public static GridData createGridData(int horizontalSpan, int verticalSpan) {
		// Default horizontal alignment, vertically centred, spanning the given columns and rows.
		GridData gd = new GridData();
		gd.horizontalSpan = horizontalSpan;
		gd.verticalAlignment = SWT.CENTER;
		gd.verticalSpan = verticalSpan;
		return gd;
	}
	
	public static GridData createGridData(int horizontalSpan) {
		return createGridData(horizontalSpan, 1);
	}


	public static Sash createSash(Composite parent, Control left, Control right, final int percentage_offset, final boolean isHorizontal) {

		final Composite parent1 = parent;
	    // Replaces parent's layout with a FormLayout; left and right must be children of parent
	    // for their FormData to take effect.
	    parent1.setLayout(new FormLayout());

	    // isHorizontal selects a horizontal bar splitting top from bottom; otherwise a vertical
	    // bar splits left from right.
	    int style = SWT.VERTICAL;
	    if (isHorizontal)
			style = SWT.HORIZONTAL;

	    final Sash sash = new Sash(parent1, style);

	    final Control control1 = left;
	    final Control control2 = right;

	    final FormData sash_fd = new FormData();
	    if (isHorizontal) {
	    	sash_fd.left = new FormAttachment(0, 0);	
	    	sash_fd.right = new FormAttachment(100, 0);
	    	// FormAttachment(percentage, 0) places the sash at that percentage of the parent's
	    	// height: 30 on a 400-pixel-high parent puts it at 120 pixels.
	    	sash_fd.top = new FormAttachment(percentage_offset, 0);
	    }
	    else {
	    	sash_fd.top = new FormAttachment(0, 0);
	    	sash_fd.bottom = new FormAttachment(100, 0);
	    	sash_fd.left = new FormAttachment(percentage_offset, 0);
	    }
	    sash.setLayoutData(sash_fd);
	    // Dragging the sash moves its attachment to the new position
	    sash.addSelectionListener(new SelectionAdapter() {
	      public void widgetSelected(SelectionEvent e) {
	    	if (isHorizontal) {
	    	    FormData fd = (FormData) sash.getLayoutData();
	    	    // After a drag the sash is pinned at an absolute pixel offset from the top, so it
	    	    // stops following resizes proportionally; layout() below must run for the panes to
	    	    // move.
	    	    fd.top = new FormAttachment(0, e.y);
	    	}
	    	else {
		      FormData fd = (FormData) sash.getLayoutData();
		      fd.left = new FormAttachment(0, e.x);
	    	}
	        parent1.layout();
	      }
	    });

	    final FormData control1_fd = new FormData();
	    final FormData control2_fd = new FormData();
	    if (isHorizontal) {
		      control1_fd.left = new FormAttachment(0, 0);
		      control1_fd.right = new FormAttachment(100, 0);
		      control1_fd.top = new FormAttachment(0, 0);
		      // The first control ends at the sash's top edge and the second starts at its bottom
		      // edge, so both panes stay against the sash as it moves.
		      control1_fd.bottom = new FormAttachment(sash, 0);
		      control2_fd.left = new FormAttachment(0, 0);
		      control2_fd.right = new FormAttachment(100, 0);
		      control2_fd.top = new FormAttachment(sash, 0);
		      control2_fd.bottom = new FormAttachment(100, 0);
	    }
	    else {
	    	control1_fd.top = new FormAttachment(0, 0);
		    control1_fd.bottom = new FormAttachment(100, 0);
		    control1_fd.left = new FormAttachment(0, 0);
		    // In the vertical case the first control ends at the sash's left edge and the second
		    // starts at its right edge.
		    control1_fd.right = new FormAttachment(sash, 0);
		    control2_fd.top = new FormAttachment(0, 0);
		    control2_fd.bottom = new FormAttachment(100, 0);
		    control2_fd.left = new FormAttachment(sash, 0);
		    control2_fd.right = new FormAttachment(100, 0);
	    }
	    control1.setLayoutData(control1_fd);
	    control2.setLayoutData(control2_fd);
	    
	    return sash;
	}
}
