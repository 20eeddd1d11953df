package ncsa.gis.metadata;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * Metadata holding its values as the attributes of its element and its children as child
 * elements of the metadata types MetadataFactory knows. Subclasses may add elements of their own,
 * which are left to them.
 */
public class BaseMetadata implements Metadata
{
	public static final String TAG_SELF = "metadata";
	public static final String TAG_ID = "id";

	protected String id;
	protected Map<String, String> values = new LinkedHashMap<String, String>();
	protected Map<String, Metadata> children = new LinkedHashMap<String, Metadata>();

	public String getMetadataType()
	{
		return TAG_SELF;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getValue(String key)
	{
		return values.get(key);
	}

	/**
	 * A null value removes the key.
	 */
	public void setValue(String key, String value)
	{
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public Metadata getChild(String childId)
	{
		return children.get(childId);
	}

	/**
	 * Stores the child under its id, replacing a child with the same id.
	 */
	public void addChild(Metadata child)
	{
		children.put(child.getId(), child);
	}

	public void applyMetadata(Metadata incoming)
	{
		if (incoming == null) {
			return;
		}
		if (!(incoming instanceof BaseMetadata)) {
			return;
		}
		BaseMetadata other = (BaseMetadata) incoming;
		values.putAll(other.values);
		for (Metadata child : other.children.values()) {
			Metadata mine = children.get(child.getId());
			if (mine == null) {
				addChild(child);
			} else {
				mine.applyMetadata(child);
			}
		}
	}

	public Element asElement()
	{
		Element e = new DefaultElement(getMetadataType());
		if (id != null) {
			e.addAttribute(TAG_ID, id);
		}
		for (String key : values.keySet()) {
			e.addAttribute(key, values.get(key));
		}
		for (Metadata child : children.values()) {
			e.add(child.asElement());
		}
		return e;
	}

	public void initializeFromElement(Element e)
	{
		id = e.attributeValue(TAG_ID);
		for (Iterator i = e.attributeIterator(); i.hasNext();) {
			Attribute a = (Attribute) i.next();
			if (!TAG_ID.equals(a.getName())) {
				values.put(a.getName(), a.getValue());
			}
		}
		for (Iterator i = e.elementIterator(); i.hasNext();) {
			Element childElement = (Element) i.next();
			if (MetadataFactory.isMetadataType(childElement.getName())) {
				addChild(MetadataFactory.newMetadataFromElement(childElement));
			}
		}
	}

	public String toString()
	{
		return asElement().asXML();
	}
}
