package org.pelsano.cmcs.dsmgmt.resourceobject;

import java.io.IOException;

/**
 * This interface defines methods to work with a tasks components of the custom data store
 * 
 */
public interface ITaskService
{
    /**
     * @return An array of all <code>Tasks</code>s
     * @throws IOException if any exception occurs during read.
     */
    public Task[] getTasks() throws IOException;
    
    /**
     * @param owner id of the user who has created tasks
     * @return An array of all <code>Task</code>s for a given user
     * @throws IOException if any exception occurs during read.
     */
    public Task[] getTasks(String owner) throws IOException;

    /**
     * @param owner id of the user who has created tasks
     * @param status status of tasks defined as a value in Task.STATUS
     * @return An array of all <code>Task</code>s for a given user and status
     * @throws IOException if any exception occurs during read.
     */
    public Task[] getTasks(String owner, String status) throws IOException;

    /**
     * deletes all tasks for a user.
     * @param owner
     * @return number of tasks deleted
     * @throws IOException if any exception occurs during read.
     */
    int removeTasks(String owner) throws IOException;
    
    /**
     * @param id The id of the <code>Task</code> to return
     * @return The <code>Task</code> with the corresponding id, or NULL.
     * @throws IOException if any exception occurs during read.
     */
    public Task getTask(String id) throws IOException;
    
    /**
     * Creates or updates a <code>Task</code>
     * @param The <code>Task</code> to add/update
     * @throws IOException if any exception occurs during write.
     */
    void addTask(Task task) throws IOException;
        
    /**
     * @param task The <code>Task</code> to delete.
     * @return true if <code>Task</code> was deleted, otherwise false 
     * @throws IOException if any exception occurs during delete
     */
    public boolean deleteTask(Task task) throws IOException;

}
