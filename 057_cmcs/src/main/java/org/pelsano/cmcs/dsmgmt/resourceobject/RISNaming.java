package org.pelsano.cmcs.dsmgmt.resourceobject;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import org.pelsano.cmcs.dsmgmt.util.DAVResource;
import org.pelsano.cmcs.util.CMCSProperties;
import org.pelsano.cmcs.util.LoggerUtils;
import org.pelsano.cmcs.util.NSProperty;

/**
 * Builds collection paths from configured properties. It allocates new resource names from a
 * per-type counter stored on the top-level collection.
 */
public class RISNaming 
{
	protected IServiceConnection mServiceConnection;
	private Logger mLog;
	private static CMCSProperties mCmcsProps = CMCSProperties.getCMCSProperties();
	
	/**
	 * The name of the key in a Portal Object Collection that will hold
	 * a value used to determine the next available name for an object
	 * of this type.
	 */
	private static String ITERATOR="iterator";
	
	/**
	 * Prevents creating an instance without a connection.
	 */
    private RISNaming()
    {
    	
    }

	/**
	 * Creates an instance of this class using the passed in connection. 
	 */
	public RISNaming(IServiceConnection serviceConnection)
	{
		mServiceConnection = serviceConnection;
		mLog = LoggerUtils.getLogger(this);
	}

	
	/**
	 * Given a resource pathname, returns the name part of that name by determining
	 * the part of the path after the last slash
	 * @param resourcePathname the full pathname of the resource.
	 * @return the name part of the resourcePathname
	 */
	public String getName(String resourcePathname)
	{
		// The trailing slash is dropped first, so "a/b/c/" yields "c". A string with no slash is
		// returned whole.
		if(resourcePathname.endsWith("/"))
		{
			resourcePathname = resourcePathname.substring(0, resourcePathname.length() - 1);
		}
		String nameId = resourcePathname;
		int pos = resourcePathname.lastIndexOf('/');
		if(pos != -1)
		{
			nameId = resourcePathname.substring(pos + 1);
		}	
		
		return nameId;
	}
	
	/**
	 * Determines the name for a resource object and returns the name part of that name
	 * @param anRISObject the object whose name we wish to determine.
	 * @return the name part of the resource object
	 */
	public String getName(ResourceObject anRISObject) throws Exception
	{
		String parentPath = getParentPath(anRISObject.getClass());
		
		return getName(anRISObject, parentPath, mServiceConnection, mLog);
	}

	/**
	 * Determines the name for a resource object and returns the name part of that name.
	 * @param anRISObject the object whose name we wish to determine.
	 * @param parentPath the path of the parent collection that will hold this 
	 * 				resource object
	 * @param connection the service connection used to look up and update the iterator.
	 * @param logger the Logger used for error handling.
	 * @return the name part of the resource object
	 */	
	public static synchronized String getName(ResourceObject anRISObject, 
											String parentPath, 
											IServiceConnection connection,
											Logger logger)
		throws Exception
	{
		// The lock is the class object, so allocation is serialised only among callers in this
		// JVM.
		String nameId = anRISObject.getId();
		
		// An existing id is returned unchanged, and nothing is read or written.
		if(nameId == null || nameId.length() == 0)
		{	
			//we are creating a new instance
			String prefix = (String)anRISObject.get("http://purl.org/dc/elements/1.1/:type");
			// Only the part after the last dot is kept and lowercased, so "x.y.Task" gives "task".
			// A type without a dot is used as is.
			int pos = prefix.lastIndexOf('.');
			if(pos != -1)
			{
				prefix = prefix.substring(pos+1).toLowerCase();
			}
			String suffix = mCmcsProps.getProperty("portalobjectsuffix");
			
			String topLevelPath = getTopLevelPath();
			String namespace = mCmcsProps.getProperty("cmcsns");
			HashSet propSet = new HashSet();
			// The counter property is "<prefix>.iterator" in the cmcsns namespace, for example
			// "task.iterator".
			NSProperty iterPropName = new NSProperty(namespace, new StringBuffer().append(prefix).append(".").append(ITERATOR).toString());
			propSet.add(iterPropName);

			Vector results = connection.search(topLevelPath, propSet, null, 0);
			String iterator = null;
			int iteratorValue = 1;
			if(results.size() > 0)
			{
				
				DAVResource collection = (DAVResource)results.get(0);
				Vector iteratorVec = (Vector)collection.get(iterPropName);
				if(iteratorVec != null && iteratorVec.size() > 0)
				{
					iterator = (String)iteratorVec.get(0);
					if(iterator != null && iterator.length() > 0)
					{
						// The stored value is the last number used, so the first candidate is one
						// more: a stored "7" tries 8. An absent or empty value starts at 1, and a
						// non-numeric value throws NumberFormatException.
						iteratorValue = Integer.parseInt(iterator);
						iteratorValue++;
					}
					else
					{
						logger.warning(new StringBuffer().append("Iterator property exists but value is empty for: ").append(prefix).append(", usng 1").toString());
					}
				}
				else
				{
					logger.warning(new StringBuffer().append("No iterator value found for: ").append(prefix).append(", using 1").toString());
				}
				
				//loop until we get a unique objectName
				boolean exists = true;
				String fullPath = null;
				// Numbers whose path already exists are skipped. For example, if task-8 (plus
				// suffix) is taken, task-9 is tried next.
				while(exists)
				{
					iterator = String.valueOf(iteratorValue);
					nameId = new StringBuffer().append(prefix).append("-").append(iterator).append(suffix).toString();
					fullPath = new StringBuffer().append(parentPath).append("/").append(nameId).toString();
					if(connection.exists(fullPath))
					{
						logger.warning(new StringBuffer().append("A resourceobject already exists at  location: ").append(fullPath).append(" - Incrementing").append(" iterator and continuing.").toString());
						iteratorValue++;
						
					}
					else
					{
						exists = false;
					}
				}
			
				//update the collection with the new iterator value
				Hashtable newProp = new Hashtable();
				// Writes back the number actually used, so the next allocation starts after it.
				newProp.put(iterPropName.toString(), iterator);
				connection.modify(topLevelPath, null, newProp);
			}
			else
			{
				logger.severe(new StringBuffer().append("No top level collection found to contain portal object iterators").append(topLevelPath).toString());
				// No name can be allocated without the top-level collection.
				throw(new Exception(new StringBuffer().append("Top level portal object collection ").append(topLevelPath).append(" not found").toString()));
			}
		}
		
		return nameId;
	}
	
	/**
	 * Determines the full path for a resource object and returns that path
	 * @param anRISObject the object whose path we wish to determine.
	 * @return the full path for the resource object
	 */
	public String getPath(ResourceObject anRISObject) throws Exception
	{
		String parentPath = getParentPath(anRISObject);
		String resourceName = getName(anRISObject);
		StringBuffer fullPath = new StringBuffer(parentPath);
		// Avoids a doubled slash when the parent path already ends with one.
		if(!parentPath.endsWith("/"))
		{
			fullPath.append("/");	
		}
		fullPath.append(resourceName);

		return fullPath.toString();
	}

	/**
	 * Determines the parent collection path for a resource object and returns that path
	 * @param anRISObject the object whose parent path we wish to determine.
	 * @return the parent path for the resource object
	 */
	public String getParentPath(ResourceObject anRISObject) throws Exception
	{
		Class anRISClass = anRISObject.getClass();
		
		return getParentPath(anRISClass);
	}
	
	/**
	 * The class must appear in "portalclasses". Each entry is a key whose property value is a
	 * class name, and the folder comes from the property named by the key's text before its first
	 * dot. For example, "tasks.class" maps to a class, and the folder is read from "tasks".
	 */
	public String getParentPath(Class anRISClass) throws Exception
	{
		String topLevelPath = getTopLevelPath();
		StringBuffer parentPath = new StringBuffer(topLevelPath);
			
		/* 
		 * Note, parentPath is composed of:
		 * samserver - the server URL
		 * portalObjects - the path where the portal objects are stored
		 * folder - the folder configured for the class in the portal classes list
		 */
		String risClassName = anRISClass.getName();
		String pathLookupStr = null;
		Vector portalClasses = mCmcsProps.getPropertyAsVector("portalclasses");
		boolean notFound = true;
		// Stops at the first matching entry.
		for(int i = 0; i < portalClasses.size() && notFound; i++)
		{
			String classStr = mCmcsProps.getProperty((String)portalClasses.get(i));
			if(risClassName.equals(classStr))
			{
				notFound = false;
				pathLookupStr = (String)portalClasses.get(i);
				int pos = pathLookupStr.indexOf('.');
				if(pos != -1)
				{
					pathLookupStr = pathLookupStr.substring(0,pos);
				}
				if(!topLevelPath.endsWith("/"))
				{
					parentPath.append("/");
				}
				parentPath.append(mCmcsProps.getProperty(pathLookupStr));
			}
		}
		if(notFound == true)
		{
			mLog.severe(new StringBuffer().append("ResourceObject class not found for ").append(anRISClass.getName()).toString());
			throw new Exception("Not able to find class for " + anRISClass.getName());
		}	
		
		return parentPath.toString();
	}

	public static String getTopLevelPath()
	{
		// The two values are joined with no separator, so one of them must supply the slash.
		String samServer = mCmcsProps.getProperty("samserver");
		String portalObjectsPath = mCmcsProps.getProperty("portalobjects");

		StringBuffer topLevelPath = new StringBuffer(samServer);
		topLevelPath.append(portalObjectsPath);
	
		return topLevelPath.toString();
	}
	
	/**
	 * The reverse of getParentPath: ".../tasks/task-3" looks up the property "tasks.class". Paths
	 * with fewer than two slashes after trimming throw.
	 */
	public Class getClass(String resourcePathname) throws Exception
	{
		if(resourcePathname.endsWith("/"))
		{
			resourcePathname = resourcePathname.substring(0, resourcePathname.length() - 1);
		}
		Class returnClass = null;
		int pos1 = resourcePathname.lastIndexOf('/');
		if(pos1 != -1)
		{
			int pos = pos1 - 1;
			int pos2 = resourcePathname.lastIndexOf('/', pos);
			if(pos2 != -1)
			{
				String classLookupStr = resourcePathname.substring(pos2 + 1, pos1);
				classLookupStr = new StringBuffer().append(classLookupStr).append(".class").toString();
				String classStr = mCmcsProps.getProperty(classLookupStr);
				try
				{
					returnClass = Class.forName(classStr);
				}catch(ClassNotFoundException ex)
				{
					mLog.severe(new StringBuffer().append("ClassNotFoundException caught when instantiating class for ").append(classLookupStr).toString());
					throw ex;
				}
				
			}
			else
			{
				mLog.severe(new StringBuffer().append("Not able to determine class from resourcePathname ").append(resourcePathname).toString());
				throw new Exception("Not able to determine class from resourcePathname " + resourcePathname);
			}
		}
		else
		{
			mLog.severe(new StringBuffer().append("Not able to determine class from resourcePathname ").append(resourcePathname).toString());
			throw new Exception("Not able to determine class from resourcePathname " + resourcePathname);
		}
		return returnClass;
	}
}
