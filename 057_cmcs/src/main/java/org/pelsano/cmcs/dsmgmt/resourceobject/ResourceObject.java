package org.pelsano.cmcs.dsmgmt.resourceobject;

import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import org.pelsano.cmcs.util.LoggerUtils;

/**
 * An object kept in the data service as one resource: its attributes are the resource's
 * properties, keyed by "namespace:localname", and its content is the resource's body. Each
 * subclass declares its attributes and their value classes in mAttributeTypes; only declared
 * attributes can be set.
 */
public class ResourceObject
{
	/** The attribute holding the Java class of the object, so a search result can be rebuilt. */
	public static final String TYPE = "http://purl.org/dc/elements/1.1/:type";

	/** The attribute holding the object's name in its collection. */
	public static final String ID = "http://purl.oclc.org/NET/cmcs/internal/schema/:id";

	protected Logger mLog;

	/** attribute name to the class of its value (String, String[], Boolean ...) */
	protected Hashtable mAttributeTypes = new Hashtable();

	/** attribute name to value; an empty value removes the attribute */
	protected AutoRmHashtable mResourceEntry = new AutoRmHashtable();

	protected String mContent = null;

	public ResourceObject()
	{
		mLog = LoggerUtils.getLogger(this);
		mAttributeTypes.put(TYPE, String.class);
		mAttributeTypes.put(ID, String.class);
	}

	/**
	 * Sets a declared attribute. For an array attribute a single element is added to the values
	 * already there; a whole array replaces them.
	 *
	 * @throws Exception if the attribute is not declared or the value is of another class
	 */
	public void add(String name, Object value) throws Exception
	{
		Class type = getDeclaredType(name);
		if(value == null || type.isInstance(value))
		{
			mResourceEntry.put(name, value);
		}
		else if(type.isArray() && type.getComponentType().isInstance(value))
		{
			Object[] old = (Object[]) mResourceEntry.get(name);
			int size = (old == null ? 0 : old.length);
			Object[] values = (Object[]) Array.newInstance(type.getComponentType(), size + 1);
			if(old != null)
			{
				System.arraycopy(old, 0, values, 0, size);
			}
			values[size] = value;
			mResourceEntry.put(name, values);
		}
		else
		{
			throw new Exception("Attribute " + name + " takes " + type.getName() + ", not " + value.getClass().getName());
		}
	}

	/**
	 * Sets a declared attribute from the text values the data service holds: an array attribute
	 * takes them all, a single-valued one the first, converted to its class.
	 *
	 * @throws Exception if the attribute is not declared or a value does not convert
	 */
	public void set(String name, String[] values) throws Exception
	{
		Class type = getDeclaredType(name);
		Object value = null;
		if(values != null && values.length > 0)
		{
			if(type.isArray())
			{
				value = values;
			}
			else if(type == Boolean.class)
			{
				value = Boolean.valueOf(values[0]);
			}
			else if(type == String.class)
			{
				value = values[0];
			}
			else
			{
				value = type.getConstructor(new Class[] { String.class }).newInstance(new Object[] { values[0] });
			}
		}
		mResourceEntry.put(name, value);
	}

	public Object get(String name)
	{
		return mResourceEntry.get(name);
	}

	/**
	 * @return the attribute's values as a new array, a single value as an array of one, or null
	 *         when the attribute is not set
	 */
	protected String[] getAsStringArray(String name)
	{
		Object value = mResourceEntry.get(name);
		if(value == null)
		{
			return null;
		}
		if(value instanceof Object[])
		{
			Object[] values = (Object[]) value;
			String[] ret = new String[values.length];
			for(int idx = 0; idx < values.length; idx++)
			{
				ret[idx] = (values[idx] == null ? null : values[idx].toString());
			}
			return ret;
		}
		return new String[] { value.toString() };
	}

	/**
	 * @return the values of the vector as text
	 */
	public static String[] toStringArray(Vector values)
	{
		String[] ret = new String[values.size()];
		for(int idx = 0; idx < ret.length; idx++)
		{
			Object value = values.get(idx);
			ret[idx] = (value == null ? null : value.toString());
		}
		return ret;
	}

	public String getId()
	{
		return (String) mResourceEntry.get(ID);
	}

	public void setId(String id)
	{
		mResourceEntry.put(ID, id);
	}

	/**
	 * @return the attributes that are set, keyed by name (the object's own table)
	 */
	public Hashtable getAttributes()
	{
		return mResourceEntry;
	}

	/**
	 * @return the class of the attribute's value, or null for an attribute not declared
	 */
	public Class getAttributeType(String name)
	{
		return (Class) mAttributeTypes.get(name);
	}

	public String[] getAllValidAttributeNames()
	{
		return (String[]) mAttributeTypes.keySet().toArray(new String[mAttributeTypes.size()]);
	}

	public String getContent()
	{
		return mContent;
	}

	public void setContent(String content)
	{
		mContent = content;
	}

	private Class getDeclaredType(String name) throws Exception
	{
		Class type = (Class) mAttributeTypes.get(name);
		if(type == null)
		{
			throw new Exception("Attribute " + name + " is not valid for " + getClass().getName());
		}
		return type;
	}
}
