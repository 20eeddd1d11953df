/*
 * Builds a managed form page by setting its title, running each registered PropertyBuilder in
 * insertion order against the same form, then reflowing it and returning the form body.
 */
package ncsa.gis.reports.ui.editor;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.controlbuilders.FormBuilder;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;

public class PropertyPageBuilder implements FormBuilder {
	protected List<PropertyBuilder> builders;
	protected String titleText;

	public PropertyPageBuilder() {
		builders = new LinkedList<PropertyBuilder>();
		titleText = "";
	}
	
	@Override
	public Composite build(IManagedForm managedForm) {
		managedForm.getForm().setText(titleText);

		for(PropertyBuilder builder: builders)
		{
			builder.build(managedForm);
		}
		
		// Reflowing after all builders have run lets the layout account for every control they
		// added.
		managedForm.reflow(true);
		
		return managedForm.getForm().getBody();
	}

	@Override
	public void dispose() {
		
	}
	
	public void setTitleText(String txt)
	{
		this.titleText = txt;
	}
	
	
	public void addPropertyBuilder(PropertyBuilder propBuilder)
	{
		builders.add(propBuilder);
		
	}
	


}
