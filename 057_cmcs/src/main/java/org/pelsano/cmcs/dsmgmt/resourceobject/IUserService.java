package org.pelsano.cmcs.dsmgmt.resourceobject;

import java.io.IOException;

/**
 * This interface defines a service for users of the
 * system.
 * 
 */
public interface IUserService
{
    /**
     * @return An array of all <code>User</code>
     * @throws IOException if any exception occurs during read.
     */
    public User[] getUsers() throws IOException;

    /**
     * @param id The id of the <code>User</code> to return
     * @return The <code>User</code> with the corresponding id, or NULL.
     * @throws IOException if any exception occurs during read.
     */
    public User getUser(String id) throws IOException;

    /**
     * Creates or updates a <code>User</code>
     * @param The <code>User</code> to add/update
     * @throws IOException if any exception occurs during write.
     */
    void addUser(User user) throws IOException;

    /**
     * @param User to delete.
     * @return true if <code>User</code> was deleted, otherwise false 
     * @throws IOException if any exception occurs during delete
     */
    public boolean deleteUser(User user) throws IOException;

}
