/*
 * Wraps a ListEditorBuilder as an input field, passing it the label and the object creator given
 * to the constructor. preInit must run first, because addObject, addCustomButton, createControl
 * and internalValidate all use the builder that preInit makes. Validation fails only when the
 * field is required and the builder holds no items.
 */
package ncsa.eclipse.core.fields;

import ncsa.eclipse.core.controlbuilders.ListEditorBuilder;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class MultiSelectionInputField extends BaseInputField {

	protected String label;
	protected INewObjectCreator creator;
	protected ListEditorBuilder builder;
	
	public MultiSelectionInputField(String label, boolean optional, INewObjectCreator creator) {
		super(optional);
		this.label = label;
		this.creator= creator;
	}
	
	public void addModifyListener(ModifyListener listener) {

	}

	@Override
	public void preInit() {
		// The builder is sized by getMaxColumns() and labelled with the constructor's label.
		builder= new ListEditorBuilder(this.getMaxColumns(), label);		
	}

	@Override
	public void init() {

	}

	public void addObject(Object object){
		builder.add(object);
	}
	
	
	public Button addCustomButton(String buttonText, SelectionListener listener){
		return builder.addCustomButton(buttonText, listener);
	}
	
	@Override
	public void createControl(Composite parent) {
		// The creator is handed over before build so the builder already has it when it draws its
		// controls.
		builder.setCreator(creator);
		builder.build(parent);
	
	}

	@Override
	protected void error() {

	}

	@Override
	public Object getCurrentValue() {
		return null;
	}

	@Override
	public int getNumColumns() {
		return 0;
	}

	@Override
	public String getStringValue() {
		return null;
	}

	@Override
	protected boolean internalValidate() {
		// A null item array counts as empty, the same as a zero-length one.
		if (!this.optional && 
			(builder.getItems()== null || builder.getItems().length <=0)
				) {
			return false;
		}
		return true;
	}

	@Override
	protected void ok() {

	}

	@Override
	public void setCurrentValue(Object value) {

	}

	@Override
	public void setEnabled(boolean enabled) {

	}

}
