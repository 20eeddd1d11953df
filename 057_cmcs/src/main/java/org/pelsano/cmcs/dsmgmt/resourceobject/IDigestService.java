package org.pelsano.cmcs.dsmgmt.resourceobject;

import java.io.IOException;
import java.util.Vector;

/**
 * Describes operations for storing and retrieving digest Notification objects
 * 
 */
public interface IDigestService
{
    /**
     * Sets the mail provider.
     * @param mailHost - protocol:address pattern
     */
    void setMailHost(String mailHost);

    /**
     * Sets the sender of the email.
     * @param sender - format emailID@domain 
     */
    void setSender(String sender);
    
    /**
     * Sends an email notification immediately. 
     * @param recipient - email address of recipient
     * @param message - content of notification template
     * @param subject - subject header of notification 
     * @throws Exception
     */
    void notify(String recipient, String message, String subject) throws Exception;
    
    /**
     * Adds a digest <code>Notification</code> object to be processed later.
     * @param notification The object to persist.
     * @throws IOException if an issue occurs saving.
     */
    public void addNotification(DigestNotification notification) throws IOException;

    /**
     * Removes a digest <code>Notification</code> object.
     * @param notification The object to remove.
     * @throws IOException if an issue occurs removing.
     */
    void removeNotification(DigestNotification notification) throws IOException;

    /**
     * Returns an array of notifications associated with a user.
     * @param owner - email address of owner
     * @return notifications stored for owner
     * @throws IOException if an issue occurs
     */
    public DigestNotification[] getObjects(String owner) throws IOException;

    /**
     * Hits all the digest notifications scheduled for a specific interval and sends
     * corresponding emails containing aggregated notification messages. 
     * @param interval - DAILY or WEEKLY
     * @throws IOException if an issue occurs
     */
    void doDigestProcessing(String interval) throws IOException;

    /**
     * Generates an aggregated message given a set of notifications and their message content.
     * @param digests - a vector of digest notifications
     * @return generated message
     */
    String aggregateNotifications(Vector digests);

    /**
     * Starts the daily/weekly digest processing
     * @param freq - how often the heartbeat thread runs to process digests
     * @param daily - when should daily digests run - should be a # < freq
     * @param test - test mode flag
     */
    void startDigester(int freq, int daily, boolean test);
}
