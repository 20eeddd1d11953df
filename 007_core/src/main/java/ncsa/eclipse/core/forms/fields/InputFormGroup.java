/*
 * Collects form fields under string keys, builds them onto one parent or into named sections, and
 * then runs validation, initialisation, listener wiring and disposal across them. Callers add
 * fields and any sections first, then call one build method, which gives each field it builds the
 * managed form (if set) and the group itself. getMaxColumns, called by the scrolled-form and
 * section builders, gives every field the widest field's column count. A built field can later be
 * swapped in place, after which the parent and the scrolled form are laid out again.
 */
package ncsa.eclipse.core.forms.fields;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.FormUtils;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * A group of form fields that are built, validated and initialised
 * together on a single managed form, optionally split into sections.
 *
 */
public class InputFormGroup {
	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * A duplicate key replaces the entry here while fieldList keeps both fields, so build covers
	 * both but validate, preInit, init, dispose and addModifyListener reach only the newer one.
	 */
	private Map<String, BaseFormField> fieldMap = new HashMap<String, BaseFormField>();

	private List<BaseFormField> fieldList = new LinkedList<BaseFormField>();

	/**
	 * Result of the last validate call, returned again by isValid; false until validate first
	 * runs.
	 */
	private boolean hasInvalid;

	private FormToolkit toolkit;

	private IManagedForm form;

	private Composite builtParent;

	/**
	 * Section name to initially-expanded flag, in addSection order; null means no sections were
	 * added and build stays flat.
	 */
	private HashMap<String, Boolean> sectionMap = null;

	private HashMap<String, Composite> sectionCompositeMap = null;

	public InputFormGroup(FormToolkit toolkit) {
		this.toolkit = toolkit;
	}

	/**
	 * Display.getCurrent() gives null off the UI thread, so this constructor belongs on the UI
	 * thread.
	 */
	public InputFormGroup() {
		this.toolkit = new FormToolkit(Display.getCurrent());
	}

	public void addInputField(String key, BaseFormField field) {
		fieldMap.put(key, field);
		fieldList.add(field);
	}
	
	public BaseFormField getInputField(String key) {
		return fieldMap.get(key);
	}

	/**
	 * Every field is validated with no stop at the first failure, so each can show its own state;
	 * the group is valid only if all return true.
	 */
	public boolean validate() {
		hasInvalid = false;
		for (BaseFormField field : fieldMap.values()) {
			boolean ok = field.validate();
			if (!ok)
				this.hasInvalid = true;
		}
		return !hasInvalid;
	}

	public void preInit() {
		for (BaseFormField field : fieldMap.values()) {
			field.preInit();
		}
	}

	public void buildWithScrolledForm(Composite parent, IManagedForm form) {
		this.form = form;
		build(parent);
	}

	/**
	 * The scrolled form gets the widest field's column count, and the managed form wrapping it is
	 * what fields receive during build.
	 */
	public void buildWithScrolledForm(Composite parent, int style) {
		ScrolledForm form = FormUtils.createScrolledForm(toolkit, parent,
				style, getMaxColumns());
		this.form = new CustomManagedForm(form, form);
		toolkit.decorateFormHeading(form.getForm());
		build(form.getBody());
	}

	public void build(Composite parent) {
		this.builtParent = parent;
		if (sectionMap == null)
			buildFields(parent, fieldList);
		else
			buildSections(parent);
		
	}

	/**
	 * Groups fields by getSection, all null names forming one group. Example: sections A
	 * (expanded) and B added, fields in A, A, B: A gets an expanded section with two fields, B a
	 * collapsed one with one. With fewer than two distinct names all fields build flat on the
	 * parent.
	 */
	private void buildSections(Composite parent) {
		// sort out the fields in this group into sections
		Map<String, List<BaseFormField>> fieldSectionMap = new HashMap<String, List<BaseFormField>>();
		for (BaseFormField field: fieldList) {
			String sectionName = field.getSection();
			List<BaseFormField> flist = fieldSectionMap.get(sectionName);
			if (flist == null) {
				flist = new LinkedList<BaseFormField>();;
				fieldSectionMap.put(sectionName, flist);
			}
			flist.add(field);
		}
		if (fieldSectionMap.size() < 2) {
			// we do not have enough for sections, so leave in simple form.
			buildFields(parent, fieldList);
			return;
		}
		
		sectionCompositeMap = new HashMap<String, Composite>();
		
		// Sections are visited in addSection order, which sets their order on screen; fields whose
		// section name was never added are not built on this path.
		for (String sectionName : sectionMap.keySet()) {
			boolean expanded = sectionMap.get(sectionName);
			List<BaseFormField> flist = fieldSectionMap.get(sectionName);
			if (flist != null && flist.size() > 0) {
				Composite container=null;
				if (expanded)
					container = FormUtils.createExpandedSection(toolkit, parent, sectionName,
							getMaxColumns());
				else 
					container = FormUtils.createSection(
						toolkit, parent, sectionName, getMaxColumns());
				sectionCompositeMap.put(sectionName, container);
				FormUtils.setNumColumns(container, getMaxColumns());
				buildFields(container, flist);
			}
		}
	}

	private void buildFields(Composite container, List<BaseFormField> flist) {
		for (BaseFormField field : flist) {
			if (form != null && field.getForm() == null) {
				field.setForm(form);
			}
			field.build(container);
			field.setInputFormGroup(this);
		}
	}

	public void replaceFormField(BaseFormField nextField, BaseFormField field) {
		if (form != null) {
			if (nextField == null) {
				logger.error("New field is null...cannot add it!");
				return;
			}
			if (nextField.getForm() == null)
				nextField.setForm(form);
		}
		// build the replacement on the old field's parent
		nextField.setSection(field.getSection());
		nextField.build(field.getControl().getParent());
		// move each new control to where the old field sits
		for (Control control : nextField.getAllControls()) {
			// Each new control goes directly above the old one, so the new controls keep their
			// creation order and take the old field's grid slots.
			control.moveAbove(field.getControl());
		}
		nextField.setInputFormGroup(this);

		fieldList.remove(field);
		fieldMap.remove(field.getKey());
		fieldList.add(nextField);
		fieldMap.put(nextField.getKey(), nextField);

		// Disposal comes after the moves because moveAbove needs the old control alive.
		for (Control c : field.getAllControls()) {
			if (!c.isDisposed())
				c.dispose();
		}
		relayout();
	}

	/**
	 * Needs a form, which only the buildWithScrolledForm methods set.
	 */
	public void relayout() {
		builtParent.layout();
		builtParent.getParent().layout();
		form.getForm().reflow(true);
	}

	public void init() {
		for (BaseFormField field : fieldMap.values()) {
			field.init();
		}
	}

	public void addModifyListener(ModifyListener listener) {
		for (BaseFormField field : fieldMap.values()) {
			field.addModifyListener(listener);
		}		
	}

	public void dispose() {
		for (BaseFormField field : fieldMap.values()) {
			field.dispose();
		}
	}

	public boolean isValid() {
		return !hasInvalid;
	}

	/**
	 * Side effect: every field is told the maximum. Example: fields of 1, 2 and 3 columns give 3,
	 * and all three get setMaxColumns(3); an empty group gives 0.
	 */
	public int getMaxColumns() {
		int max = 0;
		for (BaseFormField field : fieldMap.values()) {
			int n = field.getNumColumns();
			if (n > max)
				max = n;
		}
		// now notify fields to ensure all have
		// this as the maximum...
		for (BaseFormField field : fieldMap.values()) {
			field.setMaxColumns(max);
		}
		return max;
	}
	
	private void initSectionMap() {
		if (sectionMap == null) {
			sectionMap = new LinkedHashMap<String, Boolean>();
		}
	}

	/**
	 * Add a section with the given name. The boolean indicates whether the section will be initially expanded;
	 * false indicates that it will be collapsed.
	 * @param string
	 * @param expanded
	 */
	public void addSection(String string, boolean expanded) {
		initSectionMap();
		sectionMap.put(string, expanded);
	}

	public Composite getSectionComposite(String string) {
		if (sectionCompositeMap == null)
			return null;
		return sectionCompositeMap.get(string);
	}

}
