/*
 * Models a bookmark as attribute keys mapped to values: title, description and URL as single
 * Strings, membership and subject as String arrays. The constructor first records in
 * mAttributeTypes the class each key must hold, then adds a type attribute with the object's class
 * name. Getters read from mResourceEntry and setters write to it under the same literal keys that
 * the public constants hold, so a key change must be made in both places.
 */
package org.pelsano.cmcs.dsmgmt.resourceobject;

public class Bookmarks extends ResourceObject{

    public static final String COMMONNAME = "http://purl.org/dc/elements/1.1/:title";
    public static final String DESCRIPTION = "http://purl.org/dc/elements/1.1/:description";
    public static final String URL =  "http://purl.oclc.org/NET/cmcs/schema/:url";
    public static final String MEMBERSHIP =   "http://purl.oclc.org/NET/cmcs/schema/:memberOf";
    public static final String CATEGORIES =   "http://purl.org/dc/elements/1.1/:subject";
    /**
     * Loaded by the first setAttributeTypes call and then reused by every later instance, since
     * the field is static.
     */
    static Class stringClass;
    static Class stringArrayClass;

    public Bookmarks() {
        super();
        setAttributeTypes();
        try {
            // getClass() gives the runtime class, so a subclass records its own name. Any
            // exception from add is logged and swallowed, leaving a constructed object without the
            // type attribute.
            add("http://purl.org/dc/elements/1.1/:type", getClass().getName());
        } catch (Exception dsme) {
            mLog.severe("Exception creating Bookmarks class: " + dsme.toString());
        }
    }

    private void setAttributeTypes() {
        // Each ternary loads the class only while the static cache is still null and stores it for
        // next time; the array keys use "[Ljava.lang.String;", the JVM binary name of String[].
        mAttributeTypes.put("http://purl.org/dc/elements/1.1/:title", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        mAttributeTypes.put("http://purl.org/dc/elements/1.1/:description", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        mAttributeTypes.put("http://purl.oclc.org/NET/cmcs/schema/:url", stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
        mAttributeTypes.put("http://purl.oclc.org/NET/cmcs/schema/:memberOf", stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass);
        mAttributeTypes.put("http://purl.org/dc/elements/1.1/:subject", stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass);
    }


    // Getters
    public String getCommonName() {
        Object commonName = mResourceEntry.get("http://purl.org/dc/elements/1.1/:title");
        // Returns null when the title was never set; a value of another type makes the cast throw
        // ClassCastException.
        return (String) commonName;
    }
    
    public String getDescription() {
        Object description = mResourceEntry.get("http://purl.org/dc/elements/1.1/:description");
        return (String) description;
    }

    public String getUrl() {
        Object url = mResourceEntry.get("http://purl.oclc.org/NET/cmcs/schema/:url");
        return (String) url;
    }

    public String[] getMembership() {
        return getAsStringArray("http://purl.oclc.org/NET/cmcs/schema/:memberOf");
    }

    public String[] getCategories() {
        return getAsStringArray("http://purl.org/dc/elements/1.1/:subject");
    }

    // Setters
    public void setCommonName(String commonName) {
        // Writes straight into mResourceEntry, bypassing the type table; a null or empty argument
        // is handled however that map treats such values.
        mResourceEntry.put("http://purl.org/dc/elements/1.1/:title", commonName);
    }
    public void setDescription(String description) {
        mResourceEntry.put("http://purl.org/dc/elements/1.1/:description", description);
    }

    public void setUrl(String url) {
        mResourceEntry.put("http://purl.oclc.org/NET/cmcs/schema/:url", url);
    }

    public void setMembership(String[] membership) {
        mResourceEntry.put("http://purl.oclc.org/NET/cmcs/schema/:memberOf", membership);
    }

    public void setCategories(String[] categories) {
        mResourceEntry.put("http://purl.org/dc/elements/1.1/:subject", categories);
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
