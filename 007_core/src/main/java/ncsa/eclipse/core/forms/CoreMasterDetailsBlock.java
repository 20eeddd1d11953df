/*
 * Builds the master side of a master/details form. A subclass supplies the master section, which
 * is registered with the managed form and given margins. Two radio toolbar actions switch the
 * shared sash between horizontal and vertical layout and reflow the form after each switch.
 */
package ncsa.eclipse.core.forms;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public abstract  class CoreMasterDetailsBlock extends MasterDetailsBlock 
{
	/*=========================================================
	 * Protected methods
	 *=========================================================*/
	protected abstract CoreSection createMasterSection (final IManagedForm managedForm, Composite parent);

	protected void createMasterPart(IManagedForm managedForm, Composite parent) {
		final CoreSection section = createMasterSection(managedForm, parent);
	
		// addPart registers the section with the managed form so it takes part in the form's
		// lifecycle.
		managedForm.addPart(section);
		Section s = section.getSection();
		s.marginWidth = 10;
		s.marginHeight = 5;

	}

	protected void createToolBarActions(IManagedForm managedForm) {
		final ScrolledForm form = managedForm.getForm();

		Action haction = new Action("hor", Action.AS_RADIO_BUTTON) { //$NON-NLS-1$
			public void run() {
				sashForm.setOrientation(SWT.HORIZONTAL);
				// reflow(true) recomputes the scrolled form's layout so the new orientation is
				// shown.
				form.reflow(true);
			}
		};
		// Horizontal starts checked and vertical unchecked.
		haction.setChecked(true);
		haction.setToolTipText(Messages.getString("CoreMasterDetailsBlock.horizontal")); //$NON-NLS-1$
		Action vaction = new Action("ver", Action.AS_RADIO_BUTTON) { //$NON-NLS-1$
			public void run() {
				sashForm.setOrientation(SWT.VERTICAL);
				form.reflow(true);
			}
		};
		vaction.setChecked(false);
		vaction.setToolTipText(Messages.getString("CoreMasterDetailsBlock.vertical")); //$NON-NLS-1$
		form.getToolBarManager().add(haction);
		form.getToolBarManager().add(vaction);
	}

}
