/*
 * Holds one subscription's settings as keyed values in the inherited resource entry. The
 * constructor registers value types for thirteen keys, with title, description, frequency and
 * include-children as single strings and the other nine as string arrays, then tags the entry with
 * this class name under the type key. Getters cast single values directly and fetch array values
 * through getAsStringArray, while setters put values into the entry. The include-children flag is
 * stored as text and turned into a boolean on read.
 */
package org.pelsano.cmcs.dsmgmt.resourceobject;

/**
 * Interest - maintains state about a specific interest (subscription)
 * in the CMCS system.
 */
public class Interest extends ResourceObject
{
    public final static String COMMONNAME = "http://purl.org/dc/elements/1.1/:title";
    public final static String DESCRIPTION = "http://purl.org/dc/elements/1.1/:description";
    public final static String URLCONTEXT = "http://purl.oclc.org/NET/cmcs/schema/:url";
    public final static String FREQUENCY = "http://purl.oclc.org/NET/cmcs/schema/:frequency";
    public final static String EVENTTYPE = "http://purl.oclc.org/NET/cmcs/schema/:eventtype";
    public final static String PRODUCER = "http://purl.oclc.org/NET/cmcs/schema/:producer";
    public final static String RECIPIENTS = "http://purl.oclc.org/NET/cmcs/schema/:recipient";
    public final static String INCLUDE_CHILDREN = "http://purl.oclc.org/NET/cmcs/schema/:include_children";
	public final static String GENERALSEARCHFIELD = "http://purl.oclc.org/NET/cmcs/internal/schema/:generalsearchfield";
    public final static String SPECIESNAME = "http://purl.oclc.org/NET/cmcs/schema/:speciesname";
    public final static String CHEMPROPERTIES = "http://purl.oclc.org/NET/cmcs/schema/:chemicalproperty";
    public final static String KEYWORDS = "http://purl.org/dc/elements/1.1/:subject";
    public final static String CREATOR = "http://purl.org/dc/elements/1.1/:creator";
    public final static String MESSAGE = "http://purl.oclc.org/NET/cmcs/schema/:message";

    
    public Interest()
    {
        super();
        
        // set the map of attributes that will be used to describe how to 
        // map ResourceObject fields to custom data store fields
        this.setAttributeTypes();
        
        // Exceptions from add are logged at severe level and swallowed, so construction continues
        // even if the type entry could not be added.
        try
        {
            this.add("http://purl.org/dc/elements/1.1/:type", this.getClass().getName());
        }
        catch (Exception dsme)
        {
            mLog.severe("Exception creating Interest class: "+dsme.toString());
        }        
    }
  
    /**
     * These fields are shared by all instances: each is filled on its first lookup in
     * setAttributeTypes and reused afterwards.
     */
    static Class stringClass, stringArrayClass;

    /**
     * Maps <code>Interest</code> fields to their value types.
     */
    private void setAttributeTypes()
    {
    	// Include-children is typed as a String rather than Boolean; getIncludeChildren and
    	// setIncludeChildren convert between that text and true/false.
    	mAttributeTypes.put(INCLUDE_CHILDREN, 
    			stringClass 		== null ? (stringClass = classForName("java.lang.String")) : stringClass);
    	
    	mAttributeTypes.put(COMMONNAME, 	
    			stringClass == 			null ? (stringClass = classForName("java.lang.String")) 	: stringClass);
    	mAttributeTypes.put(DESCRIPTION, 	
    			stringClass == 			null ? (stringClass = classForName("java.lang.String")) 	: stringClass);
    	
    	// The bracketed name is the JVM binary name for String[]. URL context and every key
    	// registered after it except frequency hold several values each.
    	mAttributeTypes.put(URLCONTEXT, 	
    			stringArrayClass 	== null ? (stringArrayClass = classForName("[Ljava.lang.String;")) 	: stringArrayClass);
    	
    	mAttributeTypes.put(FREQUENCY, 	
    			stringClass 		== null ? (stringClass = classForName("java.lang.String")) 	: stringClass);	
    	mAttributeTypes.put(EVENTTYPE, 	
    			stringArrayClass 		== null ? (stringArrayClass = classForName("[Ljava.lang.String;")) 	: stringArrayClass);	
    	mAttributeTypes.put(PRODUCER, 	
    			stringArrayClass 		== null ? (stringArrayClass = classForName("[Ljava.lang.String;")) 	: stringArrayClass);
    	mAttributeTypes.put(RECIPIENTS, 	
    			stringArrayClass 		== null ? (stringArrayClass = classForName("[Ljava.lang.String;")) 	: stringArrayClass);
    	mAttributeTypes.put(GENERALSEARCHFIELD, 	
    			stringArrayClass 		== null ? (stringArrayClass = classForName("[Ljava.lang.String;")) 	: stringArrayClass);
    	mAttributeTypes.put(SPECIESNAME, 	
    			stringArrayClass 		== null ? (stringArrayClass = classForName("[Ljava.lang.String;")) 	: stringArrayClass);
    	mAttributeTypes.put(CHEMPROPERTIES, 	
    			stringArrayClass 		== null ? (stringArrayClass = classForName("[Ljava.lang.String;")) 	: stringArrayClass);
    	mAttributeTypes.put(KEYWORDS, 	
    			stringArrayClass 		== null ? (stringArrayClass = classForName("[Ljava.lang.String;")) 	: stringArrayClass);
    	mAttributeTypes.put(CREATOR, 	
    			stringArrayClass 		== null ? (stringArrayClass = classForName("[Ljava.lang.String;")) 	: stringArrayClass);
    }
        
    public boolean getIncludeChildren()
    {
        String includeChildren = (String)mResourceEntry.get(INCLUDE_CHILDREN);
        // Only the exact, case-sensitive text "true" gives true; null, "TRUE" or "yes" all give
        // false. Calling equals on the literal keeps a null value from throwing.
        if ("true".equals(includeChildren)) {
        	return true;
        }
    	return false;
    }
    
    public String getCommonName()
    {
        Object value = mResourceEntry.get(COMMONNAME);
        return (String)value;
    }
    
    public String getDescription()
    {
        Object value = mResourceEntry.get(DESCRIPTION);
        return (String)value;
    }
    
    public String[] getUrlContext()
    {
        // Array-typed keys go through getAsStringArray instead of a direct cast, unlike the
        // single-string getters above.
        return getAsStringArray(URLCONTEXT);
    }
        
    public String getFrequency()
    {
        Object value = mResourceEntry.get(FREQUENCY);
        return (String)value;
    }
    public String[] getEventType()
    {
        return getAsStringArray(EVENTTYPE);
    }
    public String[] getProducer()
    {
        return getAsStringArray(PRODUCER);
    }
    
    public String[] getRecipients()
    {
    	return getAsStringArray(RECIPIENTS);
    }
	public String[] getGeneralSearchField()
	{
		return getAsStringArray(GENERALSEARCHFIELD);
	}    
	public String[] getSpeciesName()
    {
    	return getAsStringArray(SPECIESNAME);
    }
    public String[] getChemProperties()
    {
    	return getAsStringArray(CHEMPROPERTIES);
    }
    public String[] getKeywords()
    {
    	return getAsStringArray(KEYWORDS);
    }
    public String[] getCreators()
    {
    	return getAsStringArray(CREATOR);
    }
    
    // Setters
    public void setIncludeChildren(String include)
    {
    	// A null argument becomes "false", so setIncludeChildren(null) followed by
    	// getIncludeChildren() returns false.
    	if (include == null) include = "false";
        mResourceEntry.put(INCLUDE_CHILDREN, include);
    }
    
    public void setCommonName(String name)
    {
        mResourceEntry.put(COMMONNAME, name);
    }
    
    public void setDescription(String description)
    {
        mResourceEntry.put(DESCRIPTION, description);
    }
    
    public void setUrlContext(String[] urlContext)
    {
        // Setters pass values to the entry without checking them; only setIncludeChildren replaces
        // a null.
        mResourceEntry.put(URLCONTEXT, urlContext);
    }
        
    public void setFrequency(String value)
    {
        mResourceEntry.put(FREQUENCY, value);
    }
    
    public void setEventType(String[] value)
    {
        mResourceEntry.put(EVENTTYPE, value);
    }
    
    public void setProducer(String[] value)
    {
        mResourceEntry.put(PRODUCER, value);
    }
    
    public void setRecipients(String[] value)
    {
    	mResourceEntry.put(RECIPIENTS, value);
    }
	public void setGeneralSearchField(String[] value)
	{
		mResourceEntry.put(GENERALSEARCHFIELD, value);

	}
    public void setSpeciesName(String[] value)
    {
    	mResourceEntry.put(SPECIESNAME, value);
    }
    public void setChemProperties(String[] value)
    {
    	mResourceEntry.put(CHEMPROPERTIES, value);
    }
    public void setKeywords(String[] value)
    {
    	mResourceEntry.put(KEYWORDS, value);

    }
    public void setCreators(String[] value)
    {
    	mResourceEntry.put(CREATOR, value);
    }  
    
    // Dynamic class lookup by name
    static Class classForName(String className) {
        try {
            // The two names looked up here are the platform classes String and String[].
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class becomes NoClassDefFoundError, an unchecked Error, so
            // setAttributeTypes needs no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
