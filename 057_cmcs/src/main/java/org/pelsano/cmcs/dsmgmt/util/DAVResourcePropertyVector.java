package org.pelsano.cmcs.dsmgmt.util;

import java.util.Vector;

/**
 * The values of one property of a DAVResource: plain strings, or Xlink objects for links. A
 * property with a bag of values has one element per value.
 */
public class DAVResourcePropertyVector extends Vector
{
	public DAVResourcePropertyVector()
	{
		super();
	}

	/**
	 * The values as text: a single value as it is, several joined with ", ".
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		for(int idx = 0; idx < size(); idx++)
		{
			if(idx > 0)
			{
				buf.append(", ");
			}
			Object value = elementAt(idx);
			if(value instanceof Xlink)
			{
				buf.append(((Xlink) value).getHref());
			}
			else
			{
				buf.append(value);
			}
		}
		return new String(buf);
	}
}
