package ncsa.eclipse.core.wizards;

import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard can be extended to include an object creation wizard. When making
 * a collection of objects, the wizard extensions will have a hot spot to
 * add these extra wizards for creation of the objects.
 * 
 */
public abstract class ObjectCreationWizard extends Wizard {
	
	/** The new object created by the wizard. */
	protected Object newObject;

	/**
	 * Null until a subclass assigns newObject.
	 */
	public Object getNewObject() {
		return this.newObject;
	}
}
