/*
 * Describes a request to run a service as a typed attribute record. The constructor registers
 * String types for the user, service URL and output destination and a String[] type for the input
 * files, then tags the entry with this class name under the type key. Setters put values into the
 * inherited entry and getters read them back, with the input list fetched through
 * getAsStringArray.
 */
package org.pelsano.cmcs.dsmgmt.resourceobject;

public class JobRequest extends ChefObject
{
	// Attributes
	public final static String INPUTS = "http://purl.oclc.org/NET/cmcs/internal/schema/:inputs";
	public final static String OUTPUTDEST = "http://purl.oclc.org/NET/cmcs/internal/schema/:outputurl";
	public final static String SERVICEURL = "http://purl.oclc.org/NET/cmcs/schema/:url";
	/**
	 * USER and SERVICEURL reuse the exact keys of Group's NAME and GROUPURL, so both classes store
	 * these values under the same schema keys.
	 */
	public final static String USER = "http://purl.oclc.org/NET/cmcs/internal/schema/:name";
	
	// Constructor
	public JobRequest()
	{
		// Establish the types for the attributes in the class
		this.setAttributeTypes();
        // Failures from add are logged at severe level and swallowed, so the object is still built
        // without the type entry.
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
	static Class stringClass, stringArrayClass;

	// Establish the type for each attribute.  This method just creates a map
	// of attribute names to value types.
	private void setAttributeTypes()
	{
		// The static fields cache the looked-up classes across instances, so classForName runs
		// only for the first lookup of each field.
		mAttributeTypes.put(USER, 		stringClass == null ? (stringClass = classForName("java.lang.String"))   		: stringClass);
		mAttributeTypes.put(SERVICEURL,	stringClass == null ? (stringClass = classForName("java.lang.String"))   		: stringClass);
		mAttributeTypes.put(OUTPUTDEST,	stringClass == null ? (stringClass = classForName("java.lang.String"))   		: stringClass);
		mAttributeTypes.put(INPUTS, 	stringArrayClass == null ? (stringArrayClass 	= classForName("[Ljava.lang.String;")) 	: stringArrayClass);
	}

	// Setters
	public void setInputFiles(String [] values)
	{
		mResourceEntry.put(INPUTS, values);	
	}
	
	public void setServiceURL(String value)
	{
		mResourceEntry.put(SERVICEURL, value);	
	}
	
	public void setUser(String value)
	{
		mResourceEntry.put(USER, value);	
	}
	
	public void setOutputURL(String value)
	{
		mResourceEntry.put(OUTPUTDEST, value);
	}
	
	// Getters
	public String getUser()
	{
		return (String)mResourceEntry.get(USER);
	}
	
	public String getServiceURL()
	{
		return (String)mResourceEntry.get(SERVICEURL);
	}
	
	public String[] getInputFiles()
	{
		return getAsStringArray(INPUTS);
	}
	
	public String getOutputURL()
	{
		return (String)mResourceEntry.get(OUTPUTDEST);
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
			// Wrapping the checked ClassNotFoundException in an Error keeps setAttributeTypes free
			// of exception handling.
			throw new NoClassDefFoundError(e.getMessage());
	  	}
	}
}
