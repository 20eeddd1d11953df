/*
 * Shows console messages in a workbench view by handing widget creation, message adding, clearing
 * and scroll-lock state to one ConsoleBuilder created with the view.
 */
package ncsa.eclipse.core.views;

import ncsa.eclipse.core.controlbuilders.ConsoleBuilder;
import ncsa.eclipse.core.interfaces.ScrollLockable;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * View that shows console messages.
 */
public class ConsoleView extends ViewPart implements ScrollLockable {
	/**
	 * The view ID is the fully qualified class name.
	 */
	public static final String ID = ConsoleView.class.getName();

	/**
	 * Every method forwards to this same builder instance.
	 */
	private ConsoleBuilder builder = new ConsoleBuilder();

	public void createPartControl(Composite parent) {
		builder.build(parent);
	}
	
	public void setFocus() {}
	
	public void clearEntries() {
		this.builder.clearEntries();
	}

	public void addMessage(String message) {
		this.builder.addMessage(message);
	}

	public boolean isScrollLocked() {
		return this.builder.isScrollLocked();
	}

	public void setScrollLock(boolean flag) {
		this.builder.setScrollLock(flag);
	}
}
