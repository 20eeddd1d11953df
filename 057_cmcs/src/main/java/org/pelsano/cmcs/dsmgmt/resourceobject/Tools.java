package org.pelsano.cmcs.dsmgmt.resourceobject;

/**
 * A tool entry of a user, kept in the data service. Its attributes are those of every ChefObject.
 */
public class Tools extends ChefObject
{
	public Tools()
	{
		super();
	}
}
