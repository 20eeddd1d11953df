/*
 * Stores species names and chemical properties as two String[] entries of the inherited
 * mResourceEntry. The constructor registers both keys in mAttributeTypes and then adds the runtime
 * class name under the type attribute; getters read through getAsStringArray and setters put
 * directly.
 */
package org.pelsano.cmcs.dsmgmt.resourceobject;

public class ExpertiseProfile extends ResourceObject
{

    /**
     * Same key strings as DataRequest's species and chemical property keys, so both classes store
     * these values under identical attribute names.
     */
    public static final String SPECIESNAME = "http://purl.oclc.org/NET/cmcs/schema/:speciesname";
    public static final String CHEMPROPERTIES = "http://purl.oclc.org/NET/cmcs/schema/:chemicalproperty";

    public ExpertiseProfile()
    {
        super();

        setAttributeTypes();

        // We need to make sure we set ":type" to the
        // name of the class.
        try {
            // A failure is logged and swallowed, so construction still completes without the type
            // entry.
            add("http://purl.org/dc/elements/1.1/:type",getClass().getName());
        }
        catch (Exception dsme) {
            mLog.severe("Exception creating ExpertiseProfile class: " + dsme.toString());

        }
    }

    private void setAttributeTypes() 
    {
        // The first line loads and caches the String[] Class, and the second reuses it.
        mAttributeTypes.put(SPECIESNAME,stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass);
        mAttributeTypes.put(CHEMPROPERTIES,stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass);
    }
    
    public String[] getSpeciesName()
    {
        return getAsStringArray(SPECIESNAME);
    }

    public String[] getChemProperties()
    {
        return getAsStringArray(CHEMPROPERTIES);
    }
    
    
    public void setSpeciesName(String speciesName[])
    {
        mResourceEntry.put(SPECIESNAME,speciesName);
    }
    
    public void setChemProperties(String chemProperties[])
    {
        mResourceEntry.put(CHEMPROPERTIES,chemProperties);
    }

    static Class stringArrayClass;

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError, so setAttributeTypes
     * needs no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
