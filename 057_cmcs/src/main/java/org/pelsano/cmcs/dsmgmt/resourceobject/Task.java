package org.pelsano.cmcs.dsmgmt.resourceobject;

/**
 * A task of a user, kept in the data service. Its attributes are those of every ChefObject.
 */
public class Task extends ChefObject
{
	public Task()
	{
		super();
	}
}
