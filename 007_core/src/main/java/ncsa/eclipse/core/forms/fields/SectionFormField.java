/*
 * Base for fields that wrap a subclass's content in an expanded, collapsible titled section
 * spanning the whole row. buildControl creates the section and a one-column client composite, lets
 * the subclass fill it, and registers the section as the field's control.
 */
package ncsa.eclipse.core.forms.fields;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Section;

public abstract class SectionFormField extends BindableFormField {
	String labelText = "";
	Label label;
	Section section;

	public SectionFormField(IManagedForm mf) {
		super(mf);
	}

	public SectionFormField() {
		super();
	}

	public void setLabel(String l) {
		this.labelText = l;
		if (this.section != null)
			this.section.setText(l);
	}

	protected String getLabel() {
		return labelText;
	}

	@Override
	protected Control buildControl(Composite parent) {
		section = getToolkit().createSection(parent,
				Section.EXPANDED | Section.TWISTIE | Section.TITLE_BAR);
		// The title gets trailing spaces here; setLabel after build sets it without them.
		section.setText(getLabel() + "                              ");
		GridData gds = new GridData(GridData.FILL_HORIZONTAL);
		// Spans all columns, though getNumColumns reports 1.
		gds.horizontalSpan = getMaxColumns();

		section.setLayoutData(gds);
		GridLayout newLayout = new GridLayout();
		newLayout.numColumns = 1;

		Composite container = getToolkit().createComposite(section);
		container.setLayout(newLayout);
		section.setClient(container);

		// The returned control is not used; the section stands for the field.
		createInputControl(container);

		insertControl(section);
		return section;
	}

	protected abstract Control createInputControl(Composite parent);

	public int getNumColumns() {
		return 1;
	}
}
