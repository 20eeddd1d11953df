package org.pelsano.cmcs.dsmgmt.resourceobject;

/**
 * Event describing a change to the data in a ResourceObject.
 */


public class DataChangeEvent {
    private ResourceObject mObj = null;

    /**
     * Carries the changed ResourceObject. null is stored and returned as given.
     */
    public DataChangeEvent(ResourceObject obj) {
        setObject(obj);
    }
  
    protected void setObject(ResourceObject obj) {
        this.mObj = obj;
    }
    public ResourceObject getObject() {
        return mObj;
    }
}
