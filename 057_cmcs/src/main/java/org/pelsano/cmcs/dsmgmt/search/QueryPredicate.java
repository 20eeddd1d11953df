package org.pelsano.cmcs.dsmgmt.search;

import org.pelsano.cmcs.util.NSProperty;

/**
 * One condition of a search: the property to look at and the values it may contain. A resource
 * matches when the property's value contains any one of the values, ignoring case.
 */
public class QueryPredicate
{
	protected NSProperty mProperty;
	protected String[] mValue;

	public QueryPredicate(NSProperty property, String[] value)
	{
		mProperty = property;
		mValue = value;
	}

	public NSProperty getNSProperty()
	{
		return mProperty;
	}

	public String[] getValue()
	{
		return mValue;
	}
}
