package org.pelsano.cmcs.dsmgmt.resourceobject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import org.pelsano.cmcs.dsmgmt.dsi.DSI;
import org.pelsano.cmcs.dsmgmt.dsi.DSIPool;
import org.pelsano.cmcs.dsmgmt.dsi.DSIProperty;
import org.pelsano.cmcs.dsmgmt.dsi.StatusException;
import org.pelsano.cmcs.dsmgmt.search.QueryPredicate;
import org.pelsano.cmcs.dsmgmt.search.Search;
import org.pelsano.cmcs.dsmgmt.util.DAVResource;
import org.pelsano.cmcs.dsmgmt.util.DAVResourcePropertyVector;
import org.pelsano.cmcs.dsmgmt.util.PedigreeUtils;
import org.pelsano.cmcs.util.LoggerUtils;
import org.pelsano.cmcs.util.NSProperty;

/**
 * Class used to get ResourceObjects from a connection <p>
 *
 */
public class DAVConnection implements IServiceConnection {

    private String mUser;
    private String mAuth;
    private Logger mLog;
    static Class byteClass;
    static Class byteArrayClass;

    /**
     * Disallow empty constructor
     */
    private DAVConnection() {
    }

    /**
     * Creates a DAV connection
     *
     * @param aProviderURL the DSI provider URL of the serve to connect to
     */
    public DAVConnection(String aProviderURL) {
        // The provider URL is not stored. Each call connects to the path passed to that call.
        mLog = LoggerUtils.getLogger(this);
    }

    /**
     * Stores the credentials used for connections to the DSI provider
     *
     * @param aUserID    Userid
     * @param anAuthToken Authentication token (typically a password)
     */
    public void connect(String aUserID, String anAuthToken) {
        // getDSI passes these values to the pool, so they are null before connect and after close.
        this.mUser = aUserID;
        this.mAuth = anAuthToken;
    }


    /**
     * Closes the connection to the DSI provider.
     */
    public void close() {
        mUser = null;
        mAuth = null;
        // The logger is cleared too, so a failing call on a closed connection throws
        // NullPointerException when it logs. Do not use the instance after close.
        mLog = null;
    }

    protected DSI getDSI(String url) {
        // Every getDSI is paired with releaseDSI in a finally block, so the pooled connection is
        // returned even on failure.
        return DSIPool.getDSIPool().getConnection(url, mUser, mAuth);
    }

    protected void releaseDSI(DSI dsi) {
        DSIPool.getDSIPool().release(dsi);

    }

 /**
     * Get a Chef Resource
     *
     * @param resourcePath       the path of the resource
     * @param resourceProperties a Vector of NSProperties objects (.hashCode() must be implemented)
     * @return the resource with its properties and content
     */
    public DAVResource get(String resourcePath, Vector resourceProperties) throws Exception {
        DAVResource retVal = null;

        DSI dsi = getDSI(resourcePath);
        try {
            retVal = new DAVResource();

            //get the meta data
            Hashtable retProps = null;
            // Only the values of the returned table are used, each as a DSIProperty. The keys are
            // ignored.
            retProps = dsi.getMetaData(resourceProperties);
            if (retProps != null && ! retProps.isEmpty()) {
                Iterator it = retProps.keySet().iterator();
                while (it.hasNext()) {
                    DSIProperty curProp = (DSIProperty) retProps.get(it.next());
                    retVal.putProperty(curProp);
                }
            }

            //determine if there is a dataset
            int contentLength = 0;
            // The length comes from the first value of the content-length property, and a missing
            // or blank value counts as 0. Non-numeric text throws NumberFormatException, which is
            // logged and rethrown.
            DAVResourcePropertyVector contentLengthVector = retVal.getContentLength();
            if (contentLengthVector != null && contentLengthVector.size() > 0) {
                String contentLengthString = (String) contentLengthVector.get(0);
                if (contentLengthString != null && contentLengthString.length() > 0) {
                    contentLength = (Integer.parseInt(contentLengthString));
                }
            }

            //add the dataset
            // One byte is the single space DSI.putDataSet(String) stores for empty content.
            if (contentLength > 1) {

                String content = dsi.getDataSetAsString();
                retVal.setContent(content);
            }
        } catch (Exception e) {

            // The stack trace is flattened into the log line, and then the original exception is
            // rethrown unchanged.
            StackTraceElement[] st = e.getStackTrace();
            String stackTrace = new String(e.toString());
            for (int i = 0; i < st.length; i++) {
                stackTrace = stackTrace + "\n     in " + st[i].getClassName() + ":" + st[i].getMethodName() + ":" + st[i].getLineNumber();
            }
            mLog.severe("Exception caught in getMetaData call to DSI " + stackTrace);
            retVal = null;
            throw e;

        }
        finally {
            releaseDSI(dsi);
        }
        return retVal;


    }

     /**
     * Run a Chef Search
     *
     * @param resourcePath       the String path representing the location within which to search
     * @param resourceProperties a HashSet containing the fully qualified names of the resource properties to be returned (all
     *                           defined properties are returned if null or empty)
     * @param searchFilter       array of QueryPredicate objects on which to search
     * @param depth              the depth of children to search
     * @return a Vector containing the matching DAVResources
     */
    public Vector search(String resourcePath, HashSet resourceProperties, QueryPredicate[] searchFilter, int depth) throws Exception {

        Vector srchResults = null;
      StringBuffer badResults = new StringBuffer();
      int badResultsCount=0;
        DSI dsi = getDSI(resourcePath);
        Hashtable searchCriteria = new Hashtable();

        if (searchFilter != null) {
            for (int i = 0; i < searchFilter.length; i++) {
                // Criteria are keyed by NSProperty, so a later predicate on the same property
                // replaces an earlier one.
                searchCriteria.put(searchFilter[i].getNSProperty(), searchFilter[i]);
            }
        }

        try {
            Search srch = new Search();
            srchResults = srch.runInDsiContext(resourcePath, dsi, resourceProperties, searchCriteria, depth);

            //for all the results that have contents, grab the contents


            DAVResource dr = null;
            // One DSI serves every result by being pointed at each URL in turn. srchResults must
            // not be null.
            for (int idx = 0; idx < srchResults.size(); idx++) {
              try{
                  dr = (DAVResource)srchResults.get(idx);
                  //determine if there is a dataset
                  DAVResourcePropertyVector contentLengthVector = dr.getContentLength();
                  int contentLength = 0;
                  if (contentLengthVector != null && contentLengthVector.size() > 0) {
                      String contentLengthString = (String) contentLengthVector.get(0);
                      if (contentLengthString != null && contentLengthString.length() > 0) {
                          contentLength = (Integer.parseInt(contentLengthString));
                      }
                  }


                  if (contentLength > 1) {
                      dsi.setURL(dr.getURL());
                      dr.setContent(dsi.getDataSetAsString());
                  }
              }catch(StatusException se){
                //we will collect the failures and return as a batch...
                //but continue collecting results
                badResultsCount++;
                // dr is assigned before any call that can throw StatusException, so it names the
                // failing result. Only StatusException is collected; other exceptions end the
                // search.
                badResults.append(dr.getURL() + "  had Exception: " + se.toString() + "\n");
              }
            }

        } catch (Exception e) {

            StackTraceElement[] st = e.getStackTrace();
            String stackTrace = new String(e.toString());
            for (int i = 0; i < st.length; i++) {
                stackTrace = stackTrace + "\n     in " + st[i].getClassName() + ":" + st[i].getMethodName() + ":" + st[i].getLineNumber();
            }
            mLog.severe("Exception caught in search call to DSI " + stackTrace);
            throw e;
        }
        finally {
            releaseDSI(dsi);
        }
        // A single failed item fails the whole call, and all results are discarded. The message
        // gives the count and each URL with its exception.
        if(badResultsCount>0){
          //there were some errors in the search
            String errStr = badResultsCount + " DAVResource objects were not retrieved in search call to DSI. Offending urls and exceptions are: " + badResults.toString();
            mLog.severe(errStr);
            throw new Exception(errStr);

        }
        return srchResults;
    }





    /**
     * Modify a ResourceObject. In addition to saving the updated properties and content,
     * this method also handles the removal of properties.
     *
     * @param resourcePath      the path of the resource
     * @param content           the new content as a String
     * @param modifiedProperties the properties to be modified as a Hashtable
     * @param propsToRemove     the names of the properties to be removed
     */
    public void modify(String resourcePath, String content, Hashtable modifiedProperties, Collection propsToRemove) throws Exception {
     // Properties are saved before removals, and each step takes its own pooled DSI. If saving
     // throws, nothing is removed. propsToRemove must not be null.
     doModify(resourcePath, content, modifiedProperties);
     doRemoveProperties(resourcePath, propsToRemove);
    }

    protected void doRemoveProperties(String resourcePath, Collection propsToRemove) throws Exception{
      //Collection the properties that should be removed
      if(! propsToRemove.isEmpty()){
        Iterator it = propsToRemove.iterator();

        Vector rmProps = new Vector();
        while(it.hasNext()){
          // Each element must be a String, or the cast throws ClassCastException.
          rmProps.add(new NSProperty((String)it.next()));
        }
            DSI dsi = getDSI(resourcePath);
            //remove the properties from the resource object.
            try{
              dsi.removeMetaData(rmProps);
            }
            catch(StatusException se){
                String errMsg = se.getStatusMessage();
                int statCode = se.getStatusCode();
                mLog.severe("Caught exception during resourceobject modify to remove properties "+errMsg+" status code: "+statCode);
                throw se;
            }
            finally {
                releaseDSI(dsi);
            }
      }
    }

    /**
     * Modify a ResourceObject by saving the updated properties and content.
     *
     * @param resourcePath      the path of the resource
     * @param content           the new content as a String
     * @param properties the properties to be modified as a Hashtable
     */
    public void modify(String resourcePath, String content, Hashtable properties) throws Exception {
      doModify(resourcePath, content, properties);
    }



    protected void doModify(String resourcePath, String content, Hashtable theProperties) throws Exception{

            DSI dsi = getDSI(resourcePath);
            try{
            // Null content leaves the dataset untouched, and null or empty properties leave the
            // metadata untouched. Content is written first, so it stays saved if the metadata
            // write fails.
            if(content!=null)
              dsi.putDataSet(content);

              if(theProperties!=null && !theProperties.isEmpty()){
               Hashtable properties = convertProperties(theProperties);
                dsi.putMetaData(properties);
              }
            }
            catch(StatusException se){
                String errMsg = se.getStatusMessage();
                int statCode = se.getStatusCode();
                mLog.severe("Caught exception during resourceobject modify "+errMsg+" status code: "+statCode+" URL="+dsi.getURL());
                throw se;
            }
            finally {
                releaseDSI(dsi);
            }
    }



    /**
     * Save a ResourceObject
     * @param resourcePath  the path of the resource
     * @param content       the content as a String
     * @param theProperties the properties to be saved as a Hashtable
     */
    public void save(String resourcePath, String content, Hashtable theProperties) throws Exception {
            // Unlike modify, content and metadata are always written. A null table converts to
            // null, which is passed to putMetaData.
            DSI dsi = getDSI(resourcePath);
        try{
            //save the content
            dsi.putDataSet(content);
            //save the meta data
            Hashtable properties = convertProperties(theProperties);
            dsi.putMetaData(properties);
        }catch(StatusException se){
                String errMsg = se.getStatusMessage();
                int statCode = se.getStatusCode();
                mLog.severe("Caught exception during resourceobject save "+errMsg+" status code: "+statCode);
                throw se;
        }
        finally {
            releaseDSI(dsi);
        }
    }

    /**
     * Keys must be Strings and become NSProperty names. Arrays become an RDF Bag of their
     * non-empty element strings, and other values use toString. Empty results get no entry, e.g.
     * ["p","","q"] gives a bag of p and q, while [] or "" gives nothing.
     */
    private Hashtable convertProperties(Hashtable inProperties) {
        Hashtable outProperties = null;
        if (inProperties != null) {
            outProperties = new Hashtable(inProperties.size());
            Enumeration e = inProperties.keys();
            while (e.hasMoreElements()) {
                String propKey = (String) e.nextElement();
                NSProperty propName = new NSProperty(propKey);
                Object propValue = inProperties.get(propKey);
                Class propClass = propValue.getClass();
                String propStringValue = null;
                if (propClass.isArray()) {
                    // need to convert the multi-valued property to an RDF Bag
                    Class componentClass = propClass.getComponentType();
                    //this should never happen
                    if (componentClass == (byteClass == null ? (byteClass = classForName("java.lang.Byte")) : byteClass)||
                            componentClass == (byteArrayClass == null ? (byteArrayClass = classForName("[Ljava.lang.Byte;")) : byteArrayClass)) {
                                // Byte and Byte[] elements are only logged, so such a property
                                // gets no entry.
                                mLog.severe("Found unexpected "+componentClass+" data type when converting properties.");

                    } else if (Array.getLength(propValue) > 0) {
                        Vector propVector = new Vector();
                        for (int i=0; i < Array.getLength(propValue); i++) {
                            // Array elements must not be null, since toString is called on each.
                            String tmpStr = Array.get(propValue, i).toString();
                            if (tmpStr.length() > 0) {
                                propVector.add(tmpStr);
                            }
                        }

                        if (propVector.size() > 0)
                            propStringValue = PedigreeUtils.makeRDFBag(propVector);
                    } else {
                        // number of values is zero; return null so the property is deleted
                        propStringValue = null;
                    }
                } else {
                    propStringValue = propValue.toString();
                }
                // don't add a property if the value is null
                if (propStringValue != null) {
                    if (propStringValue.length() > 0)
                        outProperties.put(propName, propStringValue);
                }
            }
        }
        return outProperties;
    }


    /**
     * Delete a ResourceObject
     * @param pathName full path name of ResourceObject to be deleted
     */
    public void delete(String pathName) throws Exception {

        DSI dsi = getDSI(pathName);
        try{
            dsi.removeResource();
        } catch (Exception e) {
            mLog.severe("Unable to remove resource: " + pathName+" exception: "+e.getMessage());
            throw e;
        }
        finally {
            releaseDSI(dsi);
        }

    }

    /**
     * Checks to see if the resource exists
     * @param pathName full path name of ResourceObject to be checked
     */
    public boolean exists(String pathName) throws Exception{
        boolean retValue = false;
        DSI dsi = getDSI(pathName);
        try{
            // A StatusException is logged and rethrown, so a failed check is never reported as
            // false.
            retValue = dsi.exists();
        }
        catch(StatusException se){
                String errMsg = se.getStatusMessage();
                int statCode = se.getStatusCode();
                mLog.severe("Caught exception during check for resourceobject existence "+errMsg+" status code: "+statCode);
                throw se;
        }
        finally {
            releaseDSI(dsi);
        }
        return retValue;
    }


   /**
     * Loads the named class, turning a ClassNotFoundException
     * into a NoClassDefFoundError.
     */
    static Class classForName(String className)  {
        // Throws an Error rather than a checked exception, so the inline loads in
        // convertProperties need no try block.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }




}
