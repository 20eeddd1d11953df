package ncsa.eclipse.core.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class SharedPart 
{
	private boolean enabled = true;

	/**
	 * Sets the part's enabled state and notifies subclasses when it changes.
	 */
	public void setEnabled(boolean nenabled) {
		// The hook runs only on an actual change, never for a repeated value.
		if (nenabled != enabled) {
			enabled = nenabled;
			updateEnabledState();
		}
	}

	/**
	 * @return the part's enabled state
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Subclasses may override to react to enabled state changes.
	 */
	protected void updateEnabledState() {
	}


	/**
	 * Subclasses implement this to create the content of the part.
	 */
	public abstract void createControl(Composite parent, int hSpan, int vSpan, FormToolkit toolkit);
	
	/**
	 * Creates a composite for this part.  This is a helper method generally used in the
	 * implementation of <code>createControl</code>.
	 *
	 * @param parent The parent of the composite
	 * @param toolkit The FormToolkit to use to create the composite
	 * @return The newly-created Composite
	 */
	protected Composite createComposite(Composite parent, FormToolkit toolkit) {
		Composite composite;
		// Without a toolkit a plain SWT composite is created, without form styling.
		if (toolkit == null) {
			composite = new Composite(parent, SWT.NULL);
		} else {
			composite = toolkit.createComposite(parent);
		}

		return composite;
	}

	/**
	 * Creates an empty space in a part with the correct formatting.
	 *
	 * @param parent The parent for the empty space
	 * @param hSpan The horizontal span of the empty space
	 * @param toolkit The FormToolkit to use to create the composite
	 * @return The newly-created label
	 */
	protected Label createEmptySpace(
		Composite parent,
		int hSpan,
		FormToolkit toolkit) {
		Label l;
		if (toolkit != null) {
			// A null text gives an empty label.
			l = toolkit.createLabel(parent, null);
		} else {
			l = new Label(parent, SWT.NULL);
		}

		GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.horizontalSpan = hSpan;
		// Zero size hints make the label take no space of its own while still filling hSpan grid
		// columns.
		gd.widthHint = 0;
		gd.heightHint = 0;
		l.setLayoutData(gd);

		return l;
	}
	
	
}
