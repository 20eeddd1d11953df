/*
 * Holds the creator, last modifier and creation and modification dates of a resource, each a
 * String stored under a Dublin Core or project schema key. The constructor registers String as the
 * expected class of all four keys in mAttributeTypes, then adds a type attribute with the runtime
 * class name, so a subclass records its own name. Getters cast what mResourceEntry holds for a
 * key; setters store the value under that key.
 */
package org.pelsano.cmcs.dsmgmt.resourceobject;

/**
 * A class that encapsulates the attributes for Chef
 * resources that are stored in DAV properties. <p>
 *
 *
 */
public class ChefObject extends ResourceObject {
    public static final String CREATOR = "http://purl.org/dc/elements/1.1/:creator";
    public static final String CREATEDATE = "http://purl.org/dc/terms/:created";
    public static final String MODIFIEDBY = "http://purl.oclc.org/NET/cmcs/schema/:modifiedby";
    public static final String MODIFYDATE = "http://purl.org/dc/terms/:modified";
    /**
     * Filled on the first setAttributeTypes call and shared by all later instances.
     */
    static Class stringClass;

    public ChefObject() {
        super();
        setAttributeTypes();
        try {
            // A failure here is only logged, so construction still succeeds, just without the type
            // attribute.
            add("http://purl.org/dc/elements/1.1/:type", getClass().getName());
        } catch (Exception dsme) {
            mLog.severe("Exception creating User class: " + dsme.toString());
        }
    }

    private void setAttributeTypes() {
        // The ternary loads String only once; later calls reuse the cached static field.
        mAttributeTypes.put("http://purl.org/dc/elements/1.1/:creator", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        mAttributeTypes.put("http://purl.oclc.org/NET/cmcs/schema/:modifiedby", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        mAttributeTypes.put("http://purl.org/dc/terms/:created", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        mAttributeTypes.put("http://purl.org/dc/terms/:modified", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
    }


    // Getters
    public String getCreator() {
        // Null when unset; any non-String value stored under this key makes the cast throw
        // ClassCastException.
        return (String) mResourceEntry.get("http://purl.org/dc/elements/1.1/:creator");
    }

    public String getModifier() {
        return (String) mResourceEntry.get("http://purl.oclc.org/NET/cmcs/schema/:modifiedby");
    }

    public String getCreationDate() {
        return (String) mResourceEntry.get("http://purl.org/dc/terms/:created");
    }

    public String getModificationDate() {
        return (String) mResourceEntry.get("http://purl.org/dc/terms/:modified");
    }

    // Setters
    public void setCreator(String value) {
        mResourceEntry.put("http://purl.org/dc/elements/1.1/:creator", value);
    }

  
    public void setModifier(String value) {
        mResourceEntry.put("http://purl.oclc.org/NET/cmcs/schema/:modifiedby", value);
    }

    public void setCreationDate(String value) {
        // Dates are kept as plain Strings, so no format is checked here.
        mResourceEntry.put("http://purl.org/dc/terms/:created", value);
    }

    public void setModificationDate(String value) {
        mResourceEntry.put("http://purl.org/dc/terms/:modified", value);
    }

    /**
     * Loads the named class, turning a ClassNotFoundException
     * into a NoClassDefFoundError.
     */
    static Class classForName(String className)  {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
