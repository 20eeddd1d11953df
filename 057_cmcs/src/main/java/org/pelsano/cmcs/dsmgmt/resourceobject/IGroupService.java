package org.pelsano.cmcs.dsmgmt.resourceobject;

import java.io.IOException;

/**
 * This interface defines a service for groups of the
 * system.
 * 
 */
public interface IGroupService
{
    /**
     * @return An array of all <code>Group</code>
     * @throws IOException if any exception occurs during read.
     */
    public Group[] getGroups() throws IOException;

    /**
     * @param id The id of the <code>Group</code> to return
     * @return The <code>Group</code> with the corresponding id, or NULL.
     * @throws IOException if any exception occurs during read.
     */
    public Group getGroup(String id) throws IOException;

    /**
     * Creates or updates a <code>Group</code>
     * @param The <code>Group</code> to add/update
     * @throws IOException if any exception occurs during write.
     */
    void addGroup(Group gr) throws IOException;

    /**
     * @param Group to delete.
     * @return true if <code>Group</code> was deleted, otherwise false 
     * @throws IOException if any exception occurs during delete
     */
    public boolean deleteGroup(Group gr) throws IOException;

}
