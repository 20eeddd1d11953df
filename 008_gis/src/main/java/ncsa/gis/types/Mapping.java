package ncsa.gis.types;

import ncsa.tools.common.UserFacing;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * One entry of an AttributeMap: the name of a field in the source data and the name of the
 * schema field it maps to. Written as a mapping element with from and to attributes.
 */
public class Mapping implements UserFacing
{
	public static final String TAG_SELF = "mapping";
	public static final String TAG_FROM = "from";
	public static final String TAG_TO = "to";

	private String from;
	private String to;

	public Mapping(String from, String to)
	{
		this.from = from;
		this.to = to;
	}

	public Mapping(Element e)
	{
		initializeFromElement(e);
	}

	public String getFrom()
	{
		return from;
	}

	public String getTo()
	{
		return to;
	}

	public Element asElement()
	{
		Element e = new DefaultElement(TAG_SELF);
		e.addAttribute(TAG_FROM, from);
		e.addAttribute(TAG_TO, to);
		return e;
	}

	public void initializeFromElement(Element e)
	{
		from = e.attributeValue(TAG_FROM);
		to = e.attributeValue(TAG_TO);
	}
}
