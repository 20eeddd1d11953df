package org.pelsano.cmcs.dsmgmt.util;

import java.util.Hashtable;

import org.pelsano.cmcs.dsmgmt.dsi.DSIProperty;
import org.pelsano.cmcs.util.CMCSProperties;
import org.pelsano.cmcs.util.NSProperty;
import org.pelsano.cmcs.util.UrlUtils;

/**
 * One resource of the data service with its properties. Keys are NSProperty names and each value
 * is a DAVResourcePropertyVector of that property's values. The resource's URL is kept as the
 * "resourceurl" property (a path, or a full URL), and the server it came from separately.
 * Which property holds what is set in cmcs.properties.
 */
public class DAVResource extends Hashtable implements Comparable
{
	/** The cmcs.properties key of the last modified date. */
	public static final String LAST_MODIFIED_ID = "davlastmodified";

	protected String mServer = null;
	protected String mContent = null;

	public DAVResource()
	{
		super();
	}

	/**
	 * @param url the resource's path (or full URL)
	 * @param server the server part of the URL, for example http://host:8080
	 */
	public DAVResource(String url, String server)
	{
		super();
		mServer = server;
		put(getKey(CMCSProperties.RESOURCEURL_ID), url);
	}

	/**
	 * A copy of the resource: the same server, content and property values.
	 */
	public DAVResource(DAVResource resource)
	{
		super(resource);
		mServer = resource.mServer;
		mContent = resource.mContent;
	}

	/**
	 * Adds a property the data service returned, its value split into the values it holds: the
	 * members of an RDF bag, links as Xlink objects, anything else as one string.
	 */
	public void putProperty(DSIProperty property) throws Exception
	{
		DAVResourcePropertyVector values = new DAVResourcePropertyVector();
		String text = property.getPropertyAsXMLString(true);
		if(text != null)
		{
			PedigreeUtils.parseValue(text, values);
		}
		super.put(property.getPropertyKey(), values);
	}

	/**
	 * Sets a property to a single value.
	 */
	public Object put(NSProperty key, String value)
	{
		DAVResourcePropertyVector values = new DAVResourcePropertyVector();
		values.add(value);
		return super.put(key, values);
	}

	public void setServer(String server)
	{
		mServer = server;
	}

	/**
	 * @return the full URL: the server followed by the resource's path, or null if the resource
	 *         has no URL
	 */
	public String getURL()
	{
		String url = getFirstValue(CMCSProperties.RESOURCEURL_ID);
		if(url == null || url.startsWith("http") || mServer == null)
		{
			return url;
		}
		String server = mServer;
		if(server.endsWith("/") && url.startsWith("/"))
		{
			server = server.substring(0, server.length() - 1);
		}
		return server + url;
	}

	/**
	 * @return the path part of the URL, for example /dav/a/b.txt
	 */
	public String getPath()
	{
		String url = getURL();
		if(url != null && url.startsWith("http"))
		{
			url = UrlUtils.getPath(url);
		}
		return url;
	}

	/**
	 * @return the last name of the path, without a trailing slash
	 */
	public String getFileName()
	{
		String path = getPath();
		if(path == null)
		{
			return null;
		}
		if(path.endsWith("/"))
		{
			path = path.substring(0, path.length() - 1);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public DAVResourcePropertyVector getResourceType()
	{
		return (DAVResourcePropertyVector) get(getKey(CMCSProperties.RESOURCETYPE_ID));
	}

	/**
	 * A collection is a resource whose resource type names "collection".
	 */
	public boolean isCollection()
	{
		DAVResourcePropertyVector types = getResourceType();
		if(types != null)
		{
			for(int idx = 0; idx < types.size(); idx++)
			{
				if(types.elementAt(idx).toString().indexOf("collection") >= 0)
				{
					return true;
				}
			}
		}
		return false;
	}

	public DAVResourcePropertyVector getContentLength()
	{
		return (DAVResourcePropertyVector) get(getKey(CMCSProperties.CONTENTLENGTH_ID));
	}

	public DAVResourcePropertyVector getCreator()
	{
		return (DAVResourcePropertyVector) get(getKey(CMCSProperties.CREATOR_ID));
	}

	/**
	 * @return the creation date as the server wrote it, for example 2004-03-05T10:00:00Z
	 */
	public String getCreationDate()
	{
		return getFirstValue(CMCSProperties.DAV_CREATION_DATE);
	}

	public DAVResourcePropertyVector getLastModifiedDate()
	{
		return (DAVResourcePropertyVector) get(getKey(LAST_MODIFIED_ID));
	}

	public String getContent()
	{
		return mContent;
	}

	public void setContent(String content)
	{
		mContent = content;
	}

	/**
	 * Orders resources by file name, ignoring case first.
	 */
	public int compareTo(Object obj)
	{
		String name1 = getFileName();
		String name2 = ((DAVResource) obj).getFileName();
		if(name1 == null || name2 == null)
		{
			return (name1 == null ? 0 : 1) - (name2 == null ? 0 : 1);
		}
		int ret = name1.compareToIgnoreCase(name2);
		if(ret == 0)
		{
			ret = name1.compareTo(name2);
		}
		return ret;
	}

	protected static NSProperty getKey(String id)
	{
		return CMCSProperties.getCMCSProperties().getPropertyAsNSProperty(id);
	}

	protected String getFirstValue(String id)
	{
		DAVResourcePropertyVector values = (DAVResourcePropertyVector) get(getKey(id));
		if(values == null || values.size() == 0)
		{
			return null;
		}
		return values.elementAt(0).toString();
	}
}
