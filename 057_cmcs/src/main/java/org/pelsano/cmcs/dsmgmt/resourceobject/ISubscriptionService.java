package org.pelsano.cmcs.dsmgmt.resourceobject;

import java.io.IOException;

/**
 * This interface defines a service for interests, data requests
 * and expertise profiles.
 * 
 */
public interface ISubscriptionService
{
    /* ***************************************************************************
     * Functions for Interest objects
     * ***************************************************************************/
    
    /**
     * @return An array of all <code>Interest</code>s
     * @throws IOException if any exception occurs during read.
     */
    public Interest[] getInterests() throws IOException;
    
    /**
     * @param owner email ID of owner
     * @return An array of all <code>Interest</code>s
     * @throws IOException if any exception occurs during read.
     */
    public Interest[] getInterests(String owner) throws IOException;
    
    /**
     * deletes all interests for a user.
     * @param owner
     * @return number of interests deleted
     * @throws IOException if any exception occurs during read.
     */
    int removeInterests(String owner) throws IOException;
    
    /**
     * Creates or updates a <code>Interest</code>
     * @param The <code>Interest</code> to add/update
     * @throws IOException if any exception occurs during write.
     */
    void addInterest(Interest interest) throws IOException;
    
    /**
     * @param Interest to delete.
     * @return true if <code>Interest</code> was deleted, otherwise false 
     * @throws IOException if any exception occurs during delete
     */
    boolean deleteInterest(Interest interest) throws IOException;

    
    /* ***************************************************************************
     * Functions for DataRequest objects
     * ***************************************************************************/
    /**
     * @return An array of all <code>DataRequest</code>s
     * @throws IOException if any exception occurs during read.
     */
    public DataRequest[] getDataRequest() throws IOException;
    
    /**
     * @param owner email ID of owner
     * @return An array of all <code>DataRequest</code>s
     * @throws IOException if any exception occurs during read.
     */
    public DataRequest[] getDataRequest(String owner) throws IOException;
    
    /**
     * deletes all data requests for a user.
     * @param owner
     * @return number of data requests deleted
     * @throws IOException if any exception occurs during read.
     */
    int removeDataRequests(String owner) throws IOException;
    
    /**
     * Creates or updates a <code>DataRequest</code>
     * @param The <code>DataRequest</code> to add/update
     * @throws IOException if any exception occurs during write.
     */
    void addDataRequest(DataRequest request) throws IOException;
    
    /**
     * @param DataRequest to delete.
     * @return true if <code>DataRequest</code> was deleted, otherwise false 
     * @throws IOException if any exception occurs during delete
     */
    boolean deleteDataRequest(DataRequest request) throws IOException;

    
    /* ***************************************************************************
     * Functions for ExpertiseProfile objects
     * ***************************************************************************/
    
    /**
     * @return An array of all <code>ExpertiseProfile</code>s
     * @throws IOException if any exception occurs during read.
     */
    public ExpertiseProfile[] getProfiles() throws IOException;
    
    /**
     * @param owner Email ID of owner
     * @return An array of all <code>ExpertiseProfile</code>s
     * @throws IOException if any exception occurs during read.
     */
    public ExpertiseProfile[] getProfile(String owner) throws IOException;
    
    /**
     * deletes all profiles for a user.
     * @param owner ID 
     * @return number of profiles deleted
     * @throws IOException if any exception occurs during read.
     */
    int removeProfiles(String owner) throws IOException;
    
    /**
     * Creates or updates a <code>ExpertiseProfile</code>
     * @param ExpertiseProfile to add or modify
     * @throws IOException if any exception occurs during write.
     */
    void updateProfile(ExpertiseProfile profile) throws IOException;
    
    /**
     * @param ExpertiseProfile to delete.
     * @return true if <code>ExpertiseProfile</code> was deleted, otherwise false 
     * @throws IOException if any exception occurs during delete
     */
    boolean deleteProfile(ExpertiseProfile profile) throws IOException;

}
