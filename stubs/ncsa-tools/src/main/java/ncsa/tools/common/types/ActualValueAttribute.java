/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.types), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.types;

/**
 * A named, typed value given to a script task, holding the actual object (a dataset, a schema id, a
 * list of fields...).
 */
public class ActualValueAttribute {

	private String name;
	private String type;
	private Object actualValue;

	public ActualValueAttribute() {
	}

	public ActualValueAttribute(String name, String type, Object actualValue) {
		this.name = name;
		this.type = type;
		this.actualValue = actualValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getActualValue() {
		return actualValue;
	}

	public void setActualValue(Object actualValue) {
		this.actualValue = actualValue;
	}
}
