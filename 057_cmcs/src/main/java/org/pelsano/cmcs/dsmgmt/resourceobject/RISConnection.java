/*
 * Wraps an IServiceConnection so that ResourceObject instances can be saved, replaced, deleted,
 * fetched and searched, using RISNaming to turn an object or class into a collection path and to
 * generate names for new objects. Writes build a path of the form parentPath/id, call the service,
 * and then notify the registered DataChangeListeners. Reads ask the service for the class's valid
 * attribute names plus three configured properties. Each returned non-collection DAVResource is
 * then rebuilt as an instance of the class named in its dc type property. Failures surface as
 * RISException, and after close the connection and naming fields are null.
 */
package org.pelsano.cmcs.dsmgmt.resourceobject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import org.pelsano.cmcs.dsmgmt.search.QueryPredicate;
import org.pelsano.cmcs.dsmgmt.util.DAVResource;
import org.pelsano.cmcs.dsmgmt.util.DAVResourcePropertyVector;
import org.pelsano.cmcs.util.CMCSProperties;
import org.pelsano.cmcs.util.LoggerUtils;
import org.pelsano.cmcs.util.NSProperty;

public class RISConnection implements IRISService  
{
	/**
	 * Listeners that are notified after each save, replace and remove; the list is guarded by this
	 * object's monitor in add, remove and when it is copied for firing.
	 */
	private Vector mChangeListeners = new Vector();
	protected IServiceConnection mServiceConnection;
	protected RISNaming mRisNaming;
	private Logger mLog;
	private CMCSProperties mCmcsProps;
    
    /**
     * Leaves every field null, including the logger, so the methods below work only once a
     * subclass has set them.
     */
    protected RISConnection()
    {
    }

	protected RISConnection(IServiceConnection serviceConnection)
	{
		mLog = LoggerUtils.getLogger(this);
		mServiceConnection = serviceConnection;
		// Naming uses the same service connection because generating a new name searches and
		// modifies the top-level collection that holds the name iterators.
		mRisNaming = new RISNaming(mServiceConnection);
		mCmcsProps = CMCSProperties.getCMCSProperties();
	}

	public void connect(String aUserID, String anAuthToken)
	{
		mServiceConnection.connect(aUserID, anAuthToken);
	}
	
	public void close()
	{
		mServiceConnection.close();
		// Both references are dropped, so this instance cannot be used again after close; obtain a
		// new one instead.
		mServiceConnection = null;
		mRisNaming = null;
	}    

	/**
	 * Replaces the old object version with the new object version.
	 * @param oldObjectVersion - the old version
	 * @param newObjectVersion - the new version
	 * @return String - the full name of the new object
	 */ 
	public String replace(ResourceObject oldObjectVersion,
					    ResourceObject newObjectVersion) throws RISException
	{
		String fullPath = null;
		if(oldObjectVersion == null || newObjectVersion == null)
		{
			mLog.warning("Unable to replace object, one or both objects are null");
			throw new RISException("Unable to replace object, one or both objects are null");
		}
		
		try 
		{
			String parentPath = mRisNaming.getParentPath(newObjectVersion);
			String newCtxName = newObjectVersion.getId();
			String oldCtxName = oldObjectVersion.getId();
		
			// Both ids must be non-empty and equal, so replace never renames an object; this
			// RISException is itself caught below and rewrapped with the same message.
			if(newCtxName == null || newCtxName.length() == 0 ||
			   oldCtxName == null || oldCtxName.length() == 0 ||
			   !newCtxName.equals(oldCtxName))
			{
				mLog.warning("Unable to replace object, the versions have different names");
				throw new RISException("Unable to replace object, the versions have different names");
			}
			
			// For example, parent ".../tasks" and id "task-3" give ".../tasks/task-3"; the parent
			// path comes from the new version's class.
			fullPath = new StringBuffer().append(parentPath).append("/").append(newCtxName).toString();
			// Shallow clones let entries be removed below without changing either object's own
			// attribute table.
			Hashtable newProps = (Hashtable)newObjectVersion.getAttributes().clone();
			Hashtable oldProps = (Hashtable)oldObjectVersion.getAttributes().clone();
			//if values are equivalent, remove them from newProps
			Collection oldKeys = oldProps.keySet();
			// oldKeys is a live view of oldProps, so removing a key from it also removes the entry
			// from that clone.
			Enumeration newKeys = newProps.keys();
			while(newKeys.hasMoreElements())
			{
				String currentKey = (String)newKeys.nextElement();
				if(oldKeys.contains(currentKey))
				{
					//its in both sets so verify that the values are different
					Object oldValue = oldProps.get(currentKey);
					Object newValue = newProps.get(currentKey);
					//make sure the types are the same
					Class attributeClass = newObjectVersion.getAttributeType(currentKey);
					boolean theSame = false;
					if(attributeClass.getName().equals(oldObjectVersion.getAttributeType(currentKey).getName()))
					{
						if(attributeClass.isArray())
						{
							if(Arrays.equals((Object[])oldValue, (Object[])newValue))
							{
								theSame = true;
							}
						}
						else if(oldValue.equals(newValue))
						{
							theSame = true;
						}
					}
					// Every key seen in the new version leaves oldKeys, so afterwards oldKeys
					// holds only attributes the old version had and the new one lacks.
					oldKeys.remove(currentKey);
					if(theSame)
					{
						// Example: old {title:A, tag:X} and new {title:A, owner:B} leave newProps
						// as {owner:B} and oldKeys as {tag}.
						newProps.remove(currentKey);
					}
				}
				else
				{
					//leave it to go in the modify to be added.
				}
			}
			// Only changed or added attributes are sent, along with the keys that exist in the old
			// version alone.
			mServiceConnection.modify(fullPath, 
										newObjectVersion.getContent(), 
										newProps,
										oldKeys);
			
			// Listeners hear of the change only after modify returns; a failing modify skips the
			// event.
			fireDataSaveEvent(newObjectVersion);
		} 
		catch (Exception ex) 
		{
			// Every failure, including the RISExceptions thrown above, is rewrapped with its
			// message only; the original cause is not kept.
			throw new RISException(ex.getMessage());
		} 
		
		return fullPath;
	}

	/**
	 * Saves the supplied object in the collection associated with its Java 
	 * class.  Objects with an id are modified, objects without one are given
	 * a new name and created.
	 * @param aResourceObject - the object to be saved
	 * @return String - the full name of the saved object
	 */ 
	public String save(ResourceObject aResourceObject) throws RISException
	{
		String ctxName = null;
		String fullPath = null;
		
		try 
		{
			String parentPath = mRisNaming.getParentPath(aResourceObject);
			ctxName = aResourceObject.getId();
			
			// A non-empty id means the object already exists and is modified; otherwise a name is
			// generated and the object is created.
			if(ctxName != null && ctxName.length() > 0)
			{
				//modify the object
				fullPath = new StringBuffer().append(parentPath).append("/").append(ctxName).toString();
				// Unlike replace, the whole attribute table is sent without any diff.
				mServiceConnection.modify(fullPath, 
										aResourceObject.getContent(), 
										aResourceObject.getAttributes());
			}
			else
			{
				// RISNaming builds a name from the class's type prefix and a counter stored on the
				// top-level collection, and advances that counter; the id is set on the object
				// before the service save runs.
				ctxName = mRisNaming.getName(aResourceObject);
				aResourceObject.setId(ctxName);
				fullPath = new StringBuffer().append(parentPath).append("/").append(ctxName).toString();
				mServiceConnection.save(fullPath, 
													aResourceObject.getContent(), 
													aResourceObject.getAttributes());
			}
			fireDataSaveEvent(aResourceObject);
		} 
		catch (Exception ex) 
		{
			throw new RISException(ex.getMessage());
		} 

		return fullPath;    		
	}
	
	
	/**
	 * Removes the supplied object from its collection
	 * @param aResourceObject - the object to remove
	 * @return String - the full name of the removed object
	 */ 
	public String remove(ResourceObject aResourceObject) throws RISException
	{
		String ctxName = null;
		try 
		{
			// For an object with an id, this is the parent path joined to that id; the same string
			// is sent to delete, passed to listeners and returned.
			ctxName = mRisNaming.getPath(aResourceObject);
			mServiceConnection.delete(ctxName);
			fireDataRemoveEvent(ctxName);
		} 
		catch (Exception ex) 
		{
			throw new RISException(ex.getMessage());
		} 
    		
		return ctxName;    		
	}
	
	public ResourceObject getResourceObject(String resourcePathname) throws RISException
	{
		ResourceObject returnValue = null;
		Vector tmpVec = new Vector();
		try 
		{
			// The class is found from the folder just above the resource, looked up as
			// "<folder>.class" in the configuration; a path without two slashes throws.
			Class resourceClass = mRisNaming.getClass(resourcePathname);
			if(resourceClass != null)
			{
				// The instance exists only to ask which attribute names the class accepts, so the
				// class needs a public no-argument constructor.
				ResourceObject tmpObj = (ResourceObject)resourceClass.newInstance();
				String[] classProps = tmpObj.getAllValidAttributeNames();
				Vector returnProperties = new Vector();
				for(int i=0; i<classProps.length; i++)
				{
					NSProperty tmpProp = new NSProperty(classProps[i]);
					returnProperties.add(tmpProp);
				}
				// The three configured properties are requested so that results can be checked as
				// collections; conversion strips them again before populating the object.
				returnProperties.add(mCmcsProps.getPropertyAsNSProperty("resourcetype"));
				returnProperties.add(mCmcsProps.getPropertyAsNSProperty("resourceurl"));
				returnProperties.add(mCmcsProps.getPropertyAsNSProperty("contentlength"));
				DAVResource retrievedObj = mServiceConnection.get(resourcePathname, 
					 returnProperties);
				// A null result leaves tmpVec empty, and the method then returns null.
				if(retrievedObj != null)
				{
					tmpVec.add(retrievedObj);
				}
				
			}
		} 
		catch (Exception ex) 
		{
			mLog.severe(new StringBuffer().append("Exception caught in get call to DAVConnection ").append(ex.toString()).append(" ").append(ex.getStackTrace().toString()).toString());
			throw new RISException(ex.getMessage());
		}
		// Conversion runs outside the try, so its RISException propagates unchanged; a path that
		// names a collection also yields null.
		Vector convertedResults = convertSearchResultsToObjects(tmpVec);
		if(convertedResults.size() > 0)
		{
			returnValue = (ResourceObject)convertedResults.elementAt(0);
		}
		
		return returnValue;
	}
  
	/**
	 * Search for objects of the specified class given a search predicate. Retrieved objects
	 * have only the fields valid for the class plus the resource type, url and content length.
	 * @param objectType - the class to search on
	 * @param searchPredicate - the search predicate, may be null
	 */ 
	public ResourceObject[] getResourceObjects(Class objectType,
												 QueryPredicate searchPredicate) throws RISException
	{
		QueryPredicate[] tmpPredicate = null;
		// A null predicate is passed on as a null array rather than as an empty one.
		if(searchPredicate != null)
		{
			tmpPredicate = new QueryPredicate[1];
			tmpPredicate[0] = searchPredicate;
		}
		return getResourceObjects(objectType, tmpPredicate);
	}
	
    public ResourceObject[] getResourceObjects(Class objectType,
												 QueryPredicate[] searchPredicate) throws RISException
	{
		Vector searchResults = null;
		try 
		{
			// The search runs over the collection configured for objectType.
			String ctxName = mRisNaming.getParentPath(objectType);
			ResourceObject tmpObj = (ResourceObject)objectType.newInstance();
			String[] classProps = tmpObj.getAllValidAttributeNames();
			HashSet returnProperties = new HashSet();
			for(int i=0; i<classProps.length; i++)
			{
				NSProperty tmpProp = new NSProperty(classProps[i]);
				returnProperties.add(tmpProp);
			}
			returnProperties.add(mCmcsProps.getPropertyAsNSProperty("resourcetype"));
			returnProperties.add(mCmcsProps.getPropertyAsNSProperty("resourceurl"));
			returnProperties.add(mCmcsProps.getPropertyAsNSProperty("contentlength"));
			searchResults = mServiceConnection.search(ctxName, returnProperties, searchPredicate, 1);
		} 
		catch (Exception ex) 
		{
			mLog.severe(new StringBuffer().append("Exception caught in search call to DAVConnection ").append(ex.toString()).append(" ").append(ex.getStackTrace().toString()).toString());
			throw new RISException(ex.getMessage());
		}
		Vector convertedResults = convertSearchResultsToObjects(searchResults);
		ResourceObject[] returnValue = null;
		// When nothing converts, the result is null rather than an empty array, so callers must
		// check for null.
		if(convertedResults.size() > 0)
	    {
			returnValue = new ResourceObject[convertedResults.size()];
			for(int i=0; i<convertedResults.size(); i++)
			{
				returnValue[i] = (ResourceObject)convertedResults.get(i);
			}
		}
		
		return returnValue;
	}
    
    /**
     * Each non-collection entry becomes an object of the class named by the first value of its dc
     * type property; entries without that property are logged and skipped, while an unknown class
     * name aborts the whole conversion.
     */
    private Vector convertSearchResultsToObjects(Vector results) throws RISException
    {
		Vector returnValue = new Vector();
		String implClass = null;
		try
		{
			ResourceObject targetObject = null;
			Enumeration entries = results.elements();
			while (entries.hasMoreElements())
			{
				DAVResource entry = (DAVResource) entries.nextElement();
				if(!entry.isCollection())
				{
					// The extra properties added for the request are removed here so that
					// createObject does not set them as attributes.
					entry.remove(mCmcsProps.getPropertyAsNSProperty("resourcetype"));
					entry.remove(mCmcsProps.getPropertyAsNSProperty("resourceurl"));
                    entry.remove(mCmcsProps.getPropertyAsNSProperty("contentlength"));
					DAVResourcePropertyVector objClassVec = (DAVResourcePropertyVector) entry.get(new NSProperty("http://purl.org/dc/elements/1.1/:type"));
					if(objClassVec != null && objClassVec.size() >0)
					{ 
						implClass = (String)objClassVec.get(0);

						if(implClass != null && implClass.length() > 0)
						{
							// createObject fills in the attributes, and the content is copied
							// separately on the next call.
							targetObject = createObject(Class.forName(implClass), entry);
						
							//setting document content
							targetObject.setContent(entry.getContent());
						
							returnValue.add(targetObject);
						}
						else
						{
							mLog.warning("Empty class definition property found when trying to instantiate a Java object returned from search. Continuing...");
						}
					}
					else
					{
						mLog.warning("Class definition property not found, unable to instantiate a Java object returned from search.  Continuing...");
					}
				}
			}
		}
		catch(ClassNotFoundException ex)
		{
			mLog.severe(new StringBuffer().append("ClassNotFoundException caught when creating resource object, ").append(implClass).append(" not defined").toString());
			throw new RISException(ex.getMessage());
		}
		return returnValue;
	}

	/**
	 * Instantiates the class reflectively and sets each property that has at least one value via
	 * set(name, String[]), using the NSProperty's string form as the name; properties with no
	 * values are skipped.
	 */
	private ResourceObject createObject(Class risClass, DAVResource entry) throws RISException
	{
		ResourceObject targetObject = null;
		try
		{
			targetObject = (ResourceObject)risClass.newInstance();
			
			Enumeration attributeNames = entry.keys();
			while(attributeNames.hasMoreElements())
			{
				NSProperty anAttributeName = (NSProperty)attributeNames.nextElement();
				
				DAVResourcePropertyVector propVec = 
					(DAVResourcePropertyVector) entry.get(anAttributeName);
				String[] attVal = null;
				if(propVec != null && propVec.size() > 0)
				{
					// Values are always converted to a String array, whatever type the attribute
					// declares.
					attVal = ResourceObject.toStringArray(propVec);
					if(targetObject instanceof Task)
					{
						mLog.info(new StringBuffer().append("task property ").append(anAttributeName.toString()).append(attVal).append("->").append(attVal.toString()).toString());
					}
					targetObject.set(anAttributeName.toString(), attVal);
				}
			}
		}
		catch(Exception ex)
		{
			mLog.severe(new StringBuffer().append("Some exception caught creating object").append(ex.getMessage()).toString());
			throw new RISException(ex.getMessage());
		}

		return targetObject;
	}

	/**
	 * Joins elements with commas and no trailing comma: {"a","b"} gives "a,b", and null gives an
	 * empty string.
	 */
	private String stringArrayToString(String [] arr)
	{
		StringBuffer buf = new StringBuffer();
		if(arr != null)
		{
			for(int idx=0; idx < arr.length; idx++)
			{
				buf.append(arr[idx]);
				if(idx!=arr.length-1)
				{
					buf.append(",");
				}
			}
		}
		return new String(buf);
	}

	/**
	 * Add a data change listener to be notified of data saves or 
	 * deletes.  This method is thread safe.
	 * @param l - the DataChangeListener
	 */
	public synchronized void addDataChangeListener(DataChangeListener l)
	{
		// Duplicate registration is ignored, because contains uses equals.
		if(!mChangeListeners.contains(l))
		{
			mChangeListeners.add(l);
		}
	}

	/**
	 * Remove a data change listener.  Has no effect if not in the list. This method is thread safe.
	 * @param l - the DataChangeListener
	 */
	public synchronized void removeDataChangeListener(DataChangeListener l)
	{
		mChangeListeners.remove(l);
	}

	protected void fireDataSaveEvent(ResourceObject object)
	{
		Vector l;
        synchronized(this)
        {
        	// Listeners are called on a copy made under the lock, so they can add or remove
        	// listeners during a callback and the lock is not held while they run.
        	l = (Vector) mChangeListeners.clone();
        }
		int size = l.size();
		if(size > 0)
		{
			// A single event instance is shared by all listeners.
			DataChangeEvent event = new DataChangeEvent(object);
			for(int idx=0; idx < size; idx++)
			{
				DataChangeListener listener = (DataChangeListener) l.elementAt(idx);
				// An exception thrown by a listener stops the remaining listeners; from save or
				// replace it is then rewrapped as RISException even though the write has already
				// happened.
				listener.dataChanged(event);
			}
		}
     }

	protected void fireDataRemoveEvent(String uri)
	{
		Vector l;
      synchronized(this)
      {
      	l = (Vector) mChangeListeners.clone();
      }
		int size = l.size();
		if(size > 0)
		{
			for(int idx=0; idx < size; idx++)
			{
				DataChangeListener listener = (DataChangeListener) l.elementAt(idx);
				// Removal listeners receive the path string rather than the removed object.
				listener.dataDeleted(uri);
			}
		}
     }
}
