package org.pelsano.cmcs.dsmgmt.resourceobject;

import java.io.IOException;

/**
 * This interface defines a collections service
 * to store resources from a ResourceObject including
 * their metatdata.
 * 
 */
public interface IBookmarkService
{
    /**
     * @return An array of all <code>Bookmark</code>
     * @throws IOException if any exception occurs during read.
     */
    public Bookmarks[] getBookmarks() throws IOException;
    
    /**
     * @param user
     * @return An array of all <code>Bookmark</code>s
     * @throws IOException if any exception occurs during read.
     */
    public Bookmarks[] getBookmarks(String user) throws IOException;
    
    /**
     * deletes all bookmarks for a user.
     * @param user
     * @return number of bookmarks deleted
     * @throws IOException if any exception occurs during read.
     */
    int removeBookmarks(String user) throws IOException;
    
    /**
     * @param id The id of the <code>Bookmark</code> to return
     * @return The <code>Bookmark</code> with the corresponding id, or NULL.
     * @throws IOException if any exception occurs during read.
     */
    public Bookmarks getBookmark(String id) throws IOException;
    
    /**
     * Creates or updates a <code>Bookmark</code>
     * @param The <code>Bookmark</code> to add/update
     * @throws IOException if any exception occurs during write.
     */
    void addBookmark(Bookmarks bookmark) throws IOException;
        
    /**
     * @param Bookmark to delete.
     * @return true if <code>Bookmark</code> was deleted, otherwise false 
     * @throws IOException if any exception occurs during delete
     */
    public boolean deleteBookmark(Bookmarks bookmark) throws IOException;
}
