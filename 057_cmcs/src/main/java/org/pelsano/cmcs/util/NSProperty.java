package org.pelsano.cmcs.util;

/**
 * Common helper class to encapsualte properties with their namepaces
 */

public class NSProperty {

    /**
     * namespace
     */

    protected String mNamespaceURI;

    /**
     * local name
     */

    protected String mLocalName;

    /**
     * hashcode - cached value
     */

    protected int mHashCode;

    /**
     * Constructs the property from separate namespace and name
     *
     * @param namespaceURI - namespace of the property, null for none
     * @param localName - local name of the property
     */

    public NSProperty(String namespaceURI, String localName) {
        // Both parts are interned here and in the other constructor, because equals compares them
        // by reference. Any code that sets the fields must intern them too. localName must not be
        // null.
        mNamespaceURI = (namespaceURI == null ? "" : namespaceURI).intern();
        mLocalName = localName.intern();
        makeHash();
    }

    /**
     * Constructs the property from namespaced name
     *
     * @param localNameWithNS - property with namespace in form of ns:tagName
     */

    public NSProperty(String localNameWithNS) {
        // The split uses the last colon so that colons inside a namespace URI stay with the
        // namespace, e.g. urn:x:title gives namespace urn:x and local name title. A name with no
        // colon gets the empty namespace.
        int colPos = localNameWithNS.lastIndexOf(':');
        if ( colPos != -1 ) {
            mNamespaceURI = localNameWithNS.substring(0, colPos).intern();
            mLocalName = localNameWithNS.substring(colPos + 1).intern();
        } else {
            mNamespaceURI = "".intern();
            mLocalName = localNameWithNS.intern();
        }
        makeHash();
    }

    /**
     * Creates hash from concatentaing hashes of both properties.
     */

    protected void makeHash() {

        // The hash is built only from the same two parts equals compares, so equal properties
        // always hash alike.
        String hash1 = mNamespaceURI.hashCode() + "";
        String hash2 = mLocalName.hashCode() + "";
        String hash3 = hash1 + '_' + hash2;
        mHashCode = hash3.hashCode();
    }

    /**
     * gets namespace
     *
     * @return namespace component of property
     */

    public String getNamespaceURI() {
        return mNamespaceURI;
    }

    /**
     * gets local name
     *
     * @return localname component of property
     */

    public String getLocalName() {
        return mLocalName;
    }

    /**
     * gets hashcode
     *
     * @return hashcode
     */

    public int hashCode() {
        return mHashCode;
    }

    /**
     * tests equality
     *
     * @param obj - object to test for equality
     * @return boolean
     */

    public boolean equals(Object obj) {
        return ((obj != null) && (obj instanceof NSProperty) &&
            (mNamespaceURI == ((NSProperty) obj).getNamespaceURI()) &&
            (mLocalName == ((NSProperty) obj).getLocalName()));
    }

    /**
     * formats nsproperty in form of namespaceuri:localname
     *
     * @return String in above form
     */

    public String toString() {
        // With no namespace this gives :name, which the one-argument constructor parses back to
        // the same property.
        return mNamespaceURI + ':' + mLocalName;
    }

}
