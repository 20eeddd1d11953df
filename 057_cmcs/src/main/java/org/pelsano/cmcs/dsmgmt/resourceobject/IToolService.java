package org.pelsano.cmcs.dsmgmt.resourceobject;

import java.io.IOException;

/**
 * This interface defines a collections service
 * to store tools from a ResourceObject including
 * their metatdata.
 * 
 */
public interface IToolService
{
    /**
     * @return An array of all <code>Tool</code>
     * @throws IOException if any exception occurs during read.
     */
    public Tools[] getTools() throws IOException;
    
    /**
     * @param user
     * @return An array of all <code>Tool</code>s
     * @throws IOException if any exception occurs during read.
     */
    public Tools[] getTools(String user) throws IOException;
    
    /**
     * deletes all tools for a user.
     * @param user
     * @return number of tools deleted
     * @throws IOException if any exception occurs during read.
     */
    int removeTools(String user) throws IOException;
    
    /**
     * @param id The id of the <code>Tool</code> to return
     * @return The <code>Tool</code> with the corresponding id, or NULL.
     * @throws IOException if any exception occurs during read.
     */
    public Tools getTool(String id) throws IOException;
    
    /**
     * Creates or updates a <code>Tool</code>
     * @param The <code>Tool</code> to add/update
     * @throws IOException if any exception occurs during write.
     */
    void addTool(Tools tool) throws IOException;
        
    /**
     * @param Tools to delete.
     * @return true if <code>Tool</code> was deleted, otherwise false 
     * @throws IOException if any exception occurs during delete
     */
    public boolean deleteTool(Tools tool) throws IOException;

}
