/*
 * Models a data request as a resource object whose values live in the inherited mResourceEntry
 * under namespaced string keys. The constructor first pairs each key with a Class in
 * mAttributeTypes, then adds the runtime class name under the type attribute. After that, typed
 * getters and setters read and write single entries, and the three list-valued keys are read
 * through getAsStringArray. The static class cache and classForName exist to support that type
 * registration.
 */
package org.pelsano.cmcs.dsmgmt.resourceobject;

public class DataRequest extends ResourceObject
{

    /**
     * Each key is a namespace URI and a local name joined by a colon; the name and message keys
     * use the Dublin Core element namespace, the rest the cmcs schema namespace.
     */
    public static final String COMMONNAME = "http://purl.org/dc/elements/1.1/:title";
    public static final String SPECIESNAME = "http://purl.oclc.org/NET/cmcs/schema/:speciesname";
    public static final String CHEMPROPERTIES = "http://purl.oclc.org/NET/cmcs/schema/:chemicalproperty";
    public static final String PRIORITY = "http://purl.oclc.org/NET/cmcs/schema/:priority";
    public static final String MESSAGE = "http://purl.org/dc/elements/1.1/:message";    
    public static final String RECIPIENTS = "http://purl.oclc.org/NET/cmcs/schema/:recipient";

    public DataRequest()
    {
        super();

        setAttributeTypes();

        // We need to make sure we set ":type" to the
        // name of the class.
        try {
            // getClass() yields the runtime class, so a subclass records its own name; a failure
            // is only logged, leaving the object built but without this entry.
            add("http://purl.org/dc/elements/1.1/:type",getClass().getName());
        }
        catch (Exception dsme) {
            mLog.severe("Exception creating DataRequest class: " + dsme.toString());

        }
    }

    private void setAttributeTypes() 
    {
        // Each ternary loads the Class on first use and stores it in the static cache, so later
        // lines and later instances reuse it; "[Ljava.lang.String;" is the Class.forName name for
        // String[].
        mAttributeTypes.put(COMMONNAME,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        mAttributeTypes.put(SPECIESNAME,stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass);
        mAttributeTypes.put(CHEMPROPERTIES,stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass);
        mAttributeTypes.put(PRIORITY,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        mAttributeTypes.put(MESSAGE,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        mAttributeTypes.put(RECIPIENTS,stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass);
    }
    
    public String getCommonName()
    {
        Object commonname = mResourceEntry.get(COMMONNAME);
        
        // The raw entry is cast, so an unset key returns null and a non-String value under this
        // key throws ClassCastException.
        return (String)commonname;
    }

    public String[] getSpeciesName()
    {
        return getAsStringArray(SPECIESNAME);
    }

    public String[] getChemProperties()
    {
        return getAsStringArray(CHEMPROPERTIES);
    }
    
    public String getPriority()
    {
        Object priority = mResourceEntry.get(PRIORITY);
        
        return (String)priority;
    }
    
    public String getMessage()
    {
        Object message = mResourceEntry.get(MESSAGE);
        
        return (String)message;
    }
    
    public String[] getRecipients()
    {
        return getAsStringArray(RECIPIENTS);
    }
    
    public void setCommonName(String commonname)
    {
        // Setters put straight into mResourceEntry rather than going through add, as the
        // constructor does.
        mResourceEntry.put(COMMONNAME,commonname);
    }
    
    public void setSpeciesName(String speciesName[])
    {
        mResourceEntry.put(SPECIESNAME,speciesName);
    }
    
    public void setChemProperties(String chemProperties[])
    {
        mResourceEntry.put(CHEMPROPERTIES,chemProperties);
    }

    public void setPriority(String priority)
    {
        mResourceEntry.put(PRIORITY,priority);
    }
    
    public void setMessage(String message)
    {
        mResourceEntry.put(MESSAGE,message);
    }
    
    public void setRecipients(String recipients[])
    {
        mResourceEntry.put(RECIPIENTS,recipients);
    }    

    static Class stringClass;

    static Class stringArrayClass;

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError, an unchecked Error, so
     * setAttributeTypes needs no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
