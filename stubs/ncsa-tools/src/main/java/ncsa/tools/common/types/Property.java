/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.types), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.types;

import ncsa.tools.common.UserFacing;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A named string value with a type and a category, saved as
 * &lt;property name="..." value="..." type="..." category="..."/&gt;.
 */
public class Property implements UserFacing {

	public static final String TAG_SELF = "property";
	public static final String TAG_NAME = "name";
	public static final String TAG_VALUE = "value";
	public static final String TAG_TYPE = "type";
	public static final String TAG_CATEGORY = "category";

	private String name;
	private String value;
	private String type;
	private String category;

	public Property() {
	}

	public Property(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public Property(String name, String value, String type, String category) {
		this.name = name;
		this.value = value;
		this.type = type;
		this.category = category;
	}

	/**
	 * Attributes that are null are left out.
	 */
	public Element asElement() {
		Element self = DocumentHelper.createElement(TAG_SELF);
		self.addAttribute(TAG_NAME, name);
		self.addAttribute(TAG_VALUE, value);
		self.addAttribute(TAG_TYPE, type);
		self.addAttribute(TAG_CATEGORY, category);
		return self;
	}

	public void initializeFromElement(Element element) {
		name = element.attributeValue(TAG_NAME);
		value = element.attributeValue(TAG_VALUE);
		type = element.attributeValue(TAG_TYPE);
		category = element.attributeValue(TAG_CATEGORY);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String toString() {
		return name + "=" + value;
	}
}
