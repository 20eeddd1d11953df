/*
 * Realm resource object that stores its own class name under the dc type key when constructed,
 * which RISNaming uses as the name prefix; failures are only logged.
 */
package org.pelsano.cmcs.dsmgmt.resourceobject;

/**
 * Resource object for a security realm.
 */
public class Realm extends ChefObject {

    public Realm() {
        super();
        setAttributeTypes();
        try {
            add("http://purl.org/dc/elements/1.1/:type", this.getClass().getName());
        } catch (Exception dsme) {
            mLog.severe(new StringBuffer().append("Exception creating Tools class: ").append(dsme.toString()).toString());
        }
    }

    private void setAttributeTypes() {
    }
}
