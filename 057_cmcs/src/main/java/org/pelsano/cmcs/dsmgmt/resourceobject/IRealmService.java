package org.pelsano.cmcs.dsmgmt.resourceobject;

import java.io.IOException;

/**
 * This interface defines a service for managing
 * <code>Realm</code>s
 * 
 */
public interface IRealmService
{
    /**
     * @return The <code>Realm</code>s in the system
     * @throws IOException if any exception occurs during read.
     */
    public Realm[] getRealms() throws IOException;
    
    /**
     * @param name of the <code>Realm</code> in the service
     * @return the <code>Realm</code> associated with the name.  Will return a value or exception
     * @throws IOException if any exception occurs during read.
     */
    public Realm getRealmByName(String name) throws IOException;
    
    /**
     * @param rlmId  - URL of realm to retrieve
     * @return The <code>Realm</code> associated with the id.
     * @throws IOException if any exception occurs during read.
     */
    public Realm getRealmById(String rlmId) throws IOException;
    
    
    /**
     * Creates or updates a <code>Realm</code>
     * @param realm - The <code>Realm</code> to add/update
     * @throws IOException if any exception occurs during write.
     */
    void addRealm(Realm realm) throws IOException;
    
    /**
     * Deletes a <code>Realm</code>.
     * @param Realm to delete.
     * @return true if <code>Realm</code> was deleted, otherwise false 
     * @throws IOException if any exception occurs during delete
     */
    public boolean deleteRealm(Realm realm) throws IOException;
    
    /**
     * Retrieves members of a <code>Realm</code>
     * @param realmUrl - url of the realm to query.
     * @return A string of users (or Groups), or null, 
     */
    public String[] getMembers(String realmUrl);

}
