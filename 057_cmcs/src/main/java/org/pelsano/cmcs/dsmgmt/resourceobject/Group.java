/*
 * Models a group as a typed attribute record: the constructor registers the value type for each
 * attribute key and tags the entry with this class name under the type key. Getters and setters
 * then read and write values in the inherited entry under those keys. Role membership is kept as a
 * string array, which getMembers reduces to a set of distinct names through parseUser.
 */
package org.pelsano.cmcs.dsmgmt.resourceobject;

import java.util.HashSet;

/**
 * This class represents a CHEF group.
 */
public class Group extends ChefObject
{
	// External Attributes
	public final static String NAME = "http://purl.oclc.org/NET/cmcs/internal/schema/:name";
	public final static String ICON = "http://purl.oclc.org/NET/cmcs/internal/schema/:icon";
	public final static String GROUPURL = "http://purl.oclc.org/NET/cmcs/schema/:url";
	public final static String DESCRIPTION = "http://purl.org/dc/elements/1.1/:description";
	public final static String JOINABLE = "http://purl.oclc.org/NET/cmcs/internal/schema/:openmembership";
	// Internal Attributes
	public final static String ROLEMEM = "http://purl.oclc.org/NET/cmcs/internal/schema/:rolemem";  // ROLE1%user1; ROLE1%user2
											
	
	public Group()
	{
		// Establish the types for the attributes in the class
		this.setAttributeTypes();
        // Attribute types are registered first, and then the type key gets this class's name. Any
        // exception from add is logged at severe level and the constructor still returns normally.
        try
        {
            this.add("http://purl.org/dc/elements/1.1/:type", this.getClass().getName());
        }
        catch (Exception dsme)
        {
            mLog.severe("Exception creating User class: "+dsme.toString());
        }
	}

	// Class for each attribute
	static Class stringClass, booleanClass, stringArrayClass;

	// Establish the type for each attribute.  This method just creates a map
	// of attribute names to value types.
	private void setAttributeTypes()
	{
		// Each ternary looks the class up only while the static field is still null and then
		// stores it, so later instances reuse the cached Class. The four String-typed keys share
		// one field.
		mAttributeTypes.put(NAME,        stringClass        == null ? (stringClass        = classForName("java.lang.String"))   : stringClass);
		mAttributeTypes.put(DESCRIPTION, stringClass        == null ? (stringClass        = classForName("java.lang.String"))   : stringClass);
		mAttributeTypes.put(JOINABLE,    booleanClass       == null ? (booleanClass       = classForName("java.lang.Boolean"))  : booleanClass);
		mAttributeTypes.put(GROUPURL,    stringClass        == null ? (stringClass        = classForName("java.lang.String"))   : stringClass);
		mAttributeTypes.put(ICON,        stringClass        == null ? (stringClass        = classForName("java.lang.String"))   : stringClass);
		// The bracketed name is the JVM binary name for String[], so ROLEMEM is typed as a string
		// array.
		mAttributeTypes.put(ROLEMEM,     stringArrayClass   == null ? (stringArrayClass   = classForName("[Ljava.lang.String;")): stringArrayClass);
	}

	// Getters
	public String getDisplayName()
	{
		return (String)mResourceEntry.get(NAME);
	}

	public String getDescription()
	{
		return (String)mResourceEntry.get(DESCRIPTION);
	}

	public Boolean isOpen() 
	{ 
		return (Boolean)mResourceEntry.get(JOINABLE);
	}
	
	public String getIconUrl()
	{
		return (String)mResourceEntry.get(ICON);
	}

	public String getGroupUrl()
	{
		return (String)mResourceEntry.get(GROUPURL);
	}
	
	public String[] getRolesWithMembers() 
	{
		return getAsStringArray(ROLEMEM);
	}

	// Setters
	public void setDisplayName(String displayName)
	{
		mResourceEntry.put(NAME, displayName);
	}

	public void setDescription(String description)
	{
		mResourceEntry.put(DESCRIPTION, description);
	}
	
	public void setIconUrl(String iconUrl)
	{
		mResourceEntry.put(ICON, iconUrl);
	}
	
	public void setOpen(Boolean open)
	{
		mResourceEntry.put(JOINABLE, open);
	}
	
	public void setGroupUrl(String groupUrl)
	{
		mResourceEntry.put(GROUPURL, groupUrl);
	}
	
	public void setRolesWithMembers(String[] roleMembers) 
	{
		mResourceEntry.put(ROLEMEM, roleMembers);
	}

	// Utility methods
	public String[] getMembers()
	{
		String[] rolemem = getRolesWithMembers();
		// Duplicates collapse in the HashSet, so two entries that parse to the same text give one
		// member. The order of the returned array is unspecified.
		HashSet users = new HashSet();
		for (int idx = 0; idx < rolemem.length; idx++) {
			String user = parseUser(rolemem[idx]);
			if (user != null)
				users.add(user);
		}
		return (String[])users.toArray(new String[users.size()]);
	}
	
	protected String parseUser(String source) 
	{
		// Only the first '%' splits: the text before it is returned, and a string without '%'
		// comes back whole.
		int pos = source.indexOf("%");
		if (pos >= 0)
			return source.substring(0, pos);
		else
			return source;
	}
	
	// Dynamic class creation (boilerplate)
	static Class classForName(String className) 
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
	  	{
			// Rethrowing as NoClassDefFoundError, an unchecked Error, lets setAttributeTypes call
			// this inside its ternaries without handling a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
	  	}
	}
}
