package ncsa.gis.reports.ui.editor.propertybuilder;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

import ncsa.gis.report.elements.BaseReportElement;
import ncsa.gis.reports.ui.editor.PropertyBuilder;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Builds the controls that edit one bean property of a report element. The property is read and
 * written through the element's getter and setter of that name, for example "spanPages" through
 * getSpanPages and setSpanPages, so the element fires its own change event.
 * <p>
 * The page's body is a grid of 5 columns: subclasses add a label and a control spanning 4.
 */
public abstract class BasePropertyBuilder implements PropertyBuilder {
	private final Logger logger = Logger.getLogger(getClass());

	/** The name of the bean property edited */
	protected final String name;
	protected final BaseReportElement baseElement;
	/** Set by build: the form the controls go on, and its toolkit */
	protected ScrolledForm form;
	protected FormToolkit toolkit;

	public BasePropertyBuilder(String name, BaseReportElement element) {
		this.name = name;
		this.baseElement = element;
	}

	public Composite build(IManagedForm managedForm) {
		this.form = managedForm.getForm();
		this.toolkit = managedForm.getToolkit();
		Composite body = form.getBody();
		wrappedBuild(body, getProperty());
		return body;
	}

	/**
	 * Adds the controls to the form's body.
	 * 
	 * @param body the body of the form
	 * @param obj the property's value when the page is built
	 */
	protected abstract void wrappedBuild(Composite body, Object obj);

	/**
	 * @return the value of the property, or null when the element can't give it.
	 */
	protected Object getProperty() {
		try {
			return getDescriptor().getReadMethod().invoke(baseElement);
		} catch (IntrospectionException e) {
			logger.error("No property " + name + " on " + baseElement.getClass().getName(), e);
		} catch (IllegalAccessException e) {
			logger.error("Could not read property " + name, e);
		} catch (InvocationTargetException e) {
			logger.error("Could not read property " + name, e.getCause());
		}
		return null;
	}

	/**
	 * Sets the property on the element.
	 */
	protected void setProperty(Object value) {
		try {
			getDescriptor().getWriteMethod().invoke(baseElement, value);
		} catch (IntrospectionException e) {
			logger.error("No property " + name + " on " + baseElement.getClass().getName(), e);
		} catch (IllegalAccessException e) {
			logger.error("Could not set property " + name, e);
		} catch (InvocationTargetException e) {
			logger.error("Could not set property " + name + " to " + value, e.getCause());
		}
	}

	private PropertyDescriptor getDescriptor() throws IntrospectionException {
		return new PropertyDescriptor(name, baseElement.getClass());
	}
}
