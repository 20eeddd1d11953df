/*
 * Receives an event on a resource change, its URI on deletion.
 */
package org.pelsano.cmcs.dsmgmt.resourceobject;

public interface DataChangeListener {
    public void dataChanged(DataChangeEvent e);
    public void dataDeleted(String uri);
}
