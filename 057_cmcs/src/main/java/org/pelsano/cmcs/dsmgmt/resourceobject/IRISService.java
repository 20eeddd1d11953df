package org.pelsano.cmcs.dsmgmt.resourceobject;

import org.pelsano.cmcs.dsmgmt.search.QueryPredicate;

/**
 * This interface defines the basics functionality for a service to
 * manipulate ResourceObjects to a rich-media backend. 
 * 
 */
public interface IRISService
{
	/**
	 * Connect/Authenticate to the service.
	 * @param user
	 * @param passwd
	 * @throws RISException
	 */
	public void connect(String user, String passwd) throws RISException;

	/**
	 * Close the connection.
	 */
	public void close();
	
    /**
     * Finds resource objects of a type matching a predicate.
     * @param resObjType
     * @param predicate
     * @return An array of <code>ResourceObject</code>s
     * @throws RISException
     */
    public ResourceObject[] getResourceObjects(Class resObjType, QueryPredicate predicate) throws RISException;
    
    /**
     * Finds resource objects of a type matching a set of predicates.
     * @param resObjType
     * @param value
     * @return An array of <code>ResourceObject</code>s
     * @throws RISException
     */
    public ResourceObject[] getResourceObjects(Class resObjType, QueryPredicate[] value) throws RISException;

    /**
     * Just like it sounds
     * @param resourcePath
     * @return A <code>ResourceObject</code> matching the path.
     * @throws RISException
     */
    public ResourceObject getResourceObject(String resourcePath) throws RISException;
    
    /**
     * Just like it sounds
     * @param ro
     * @return id of the saved <code>ResourceObject</code>
     * @throws RISException
     */
    public String save(ResourceObject ro) throws RISException;
    
    /**
     * Just like it sounds
     * @param oldObject
     * @param newObject
     * @return id of the new <code>ResourceObject</code> 
     * @throws RISException
     */
    public String replace(ResourceObject oldObject, ResourceObject newObject) throws RISException;
    
    /**
     * Similar to above
     * but deletes the resource
     * @param ro
     * @return id
     * @throws RISException
     */
    public String remove(ResourceObject ro) throws RISException;
    
    /**
     * Listens for add, modify and delete events
     * @param dcl
     */
    public void addDataChangeListener(DataChangeListener dcl);
    
    /**
     * @param dcl
     */
    public void removeDataChangeListener(DataChangeListener dcl);
}
