package org.pelsano.cmcs.dsmgmt.resourceobject;

/**
 * A user of the system, kept in the data service. Its attributes are those of every ChefObject.
 */
public class User extends ChefObject
{
	public User()
	{
		super();
	}
}
