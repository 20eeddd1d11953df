package org.pelsano.cmcs.dsmgmt.resourceobject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.pelsano.cmcs.dsmgmt.search.QueryPredicate;
import org.pelsano.cmcs.dsmgmt.util.DAVResource;

/**
 * A generic connection to a service.
 * 
 */
interface IServiceConnection
{
    /**
     * @param user    The userid to authenticate to the service
     * @param passwd  The password associated with the user id.
     */
    public void connect(String user, String passwd);
    
    /**
     * Close the connection.
     */
    public void close();
    
    /**
     * @param path  The resource to retrieve.
     * @param props The properties to retrieve.
     * @return the retrieved resource
     * @throws Exception
     */
    public DAVResource get(String path, Vector props) throws Exception;
    
    /**
     * @param path  Non-existent, to save to and retrieve a reference from.
     * @param name  Name of the file, including extension.
     * @param data  The binary representation of the file.
     * @throws Exception
     */
    public void save(String path, String name, Hashtable data) throws Exception;

    /**
     * @param path
     * @param name
     * @param data
     * @throws Exception
     */
    public void modify(String path, String name, Hashtable data) throws Exception;
    
    /**
     * @param path
     * @param name
     * @param data
     * @param deletes
     * @throws Exception
     */
    public void modify(String path, String name, Hashtable data, Collection deletes) throws Exception;
    
    /**
     * @param path
     * @throws Exception
     */
    public void delete(String path) throws Exception;

    /**
     * @param path
     * @return true if the resource exists in the IService implementation
     * @throws Exception
     */
    public boolean exists(String path) throws Exception;

    /**
     * @param path  An existing resource to search
     * @param fields The fields in the resources metadata (xml) to return.
     * @param constraints  An OR-LIST of AND-LIST of constraints
     * @param limit The maximum number of results to return.
     * @return A vector of resources values must be mapped from each resource in the search, matching
     * the field list.
     * @throws Exception
     */
    public Vector search(String path, HashSet fields, QueryPredicate[] constraints, int limit) throws Exception;
}
