/*
 * Base form section part that adds a title bar to the style flags when asked and sets uniform
 * client spacing; subclasses create the client, while global actions and paste are declined by
 * default.
 */
package ncsa.eclipse.core.forms;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract  class CoreSection extends SectionPart
{
	public static final int CLIENT_VSPACING = 4;

	public CoreSection(
		IManagedForm mform,
		Composite parent,
		int flags,
		boolean titleBar) {
		super(
			parent,
			mform.getToolkit(),
			titleBar
				? (flags | Section.TITLE_BAR)
				: flags);
		initialize(mform);
		getSection().clientVerticalSpacing = CoreSection.CLIENT_VSPACING;
		// Lets code holding only the Section widget get this part back through getData("part").
		getSection().setData("part", this); //$NON-NLS-1$
	}

	protected abstract void createClient(Section section, FormToolkit toolkit);
	
	public boolean doGlobalAction(String actionId) {
		return false;
	}

	public boolean canPaste(Clipboard clipboard) {
		return false;
	}

}
