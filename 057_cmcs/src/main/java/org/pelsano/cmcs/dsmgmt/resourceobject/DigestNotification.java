/*
 * Holds the fields of a digest notification as entries of the inherited mResourceEntry, keyed by
 * namespaced strings. Construction registers a Class for every key in mAttributeTypes, eighteen as
 * String and two, recipients and query properties, as String[], then adds the runtime class name
 * under the type attribute. Each getter then reads one entry and each setter writes one.
 * Recipients are read through getAsStringArray, while query properties are read directly and
 * handed out as a clone.
 */
package org.pelsano.cmcs.dsmgmt.resourceobject;

public class DigestNotification extends ResourceObject
{

	/**
	 * Subject and body share local names with DataRequest's name and message keys but sit in the
	 * cmcs schema namespace rather than Dublin Core, so the key strings differ.
	 */
	public static final String SUBJECT = "http://purl.oclc.org/NET/cmcs/schema/:title";
	public static final String BODY = "http://purl.oclc.org/NET/cmcs/schema/:message";
	public static final String RECIPIENTS = "http://purl.oclc.org/NET/cmcs/schema/:recipient";
	/**
	 * Fifteen of the twenty keys use the internal schema namespace; subject, body, recipients and
	 * producer use the cmcs schema namespace, and TIMERECEIVED the Dublin Core terms namespace.
	 */
	public static final String DIGESTPERIOD = "http://purl.oclc.org/NET/cmcs/internal/schema/:notify-interval";
	public static final String URLCONTEXT = "http://purl.oclc.org/NET/cmcs/internal/schema/:samurl";
	public static final String URLDISPLAYNAME = "http://purl.oclc.org/NET/cmcs/internal/schema/:samurldisplayname";
	public static final String URLRESOURCETYPE = "http://purl.oclc.org/NET/cmcs/internal/schema/:samurlresourcetype";
	public static final String URLCONTENTTYPE = "http://purl.oclc.org/NET/cmcs/internal/schema/:samurlcontenttype";
	public static final String PARENTURL = "http://purl.oclc.org/NET/cmcs/internal/schema/:parenturl";
	public static final String PARENTURLDISPLAYNAME = "http://purl.oclc.org/NET/cmcs/internal/schema/:parenturldisplayname";
	public static final String PRODUCER = "http://purl.oclc.org/NET/cmcs/schema/:producer";
	public static final String METHOD = "http://purl.oclc.org/NET/cmcs/internal/schema/:sammethod";
	public static final String SUBSCRIPTION = "http://purl.oclc.org/NET/cmcs/internal/schema/:subscription";
	public static final String TIMERECEIVED = "http://purl.org/dc/terms/:created";
	public static final String SECONDS = "http://purl.oclc.org/NET/cmcs/internal/schema/:seconds";
	public static final String QUERYPROPERTIES = "http://purl.oclc.org/NET/cmcs/internal/schema/:queryproperties";
	public static final String SAMPROPERTIES = "http://purl.oclc.org/NET/cmcs/internal/schema/:samproperties";
	public static final String DESTURL = "http://purl.oclc.org/NET/cmcs/internal/schema/:samnewurl";
	public static final String DESTURLDISPLAYNAME = "http://purl.oclc.org/NET/cmcs/internal/schema/:samnewurldisplayname";
	public static final String TRANSLATEDBY = "http://purl.oclc.org/NET/cmcs/internal/schema/:samtranslatedby";

    public DigestNotification()
    {
        super();
		
        setAttributeTypes();

        // We need to make sure we set ":type" to the
        // name of the class.
        try {
            // getClass() gives the runtime class, so a subclass records its own name; an exception
            // is logged and swallowed, leaving the object without the type entry.
            add("http://purl.org/dc/elements/1.1/:type",getClass().getName());
        }
        catch (Exception dsme) {
            mLog.severe("Exception creating DigestNotification class: " + dsme.toString());

        }
    }
    
	private void setAttributeTypes()
	{
		
		// All twenty keys are registered here; the static stringClass and stringArrayClass are
		// loaded on the first use and reused by every later line and instance.
		mAttributeTypes.put(URLCONTEXT,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		mAttributeTypes.put(URLDISPLAYNAME,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		mAttributeTypes.put(URLCONTENTTYPE,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		mAttributeTypes.put(URLRESOURCETYPE,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		mAttributeTypes.put(PRODUCER,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		mAttributeTypes.put(METHOD,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		mAttributeTypes.put(TIMERECEIVED,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		mAttributeTypes.put(SECONDS,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		mAttributeTypes.put(DESTURL,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		mAttributeTypes.put(DESTURLDISPLAYNAME,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		mAttributeTypes.put(TRANSLATEDBY,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		// Recipients and query properties are the only keys registered as String[], whose
		// Class.forName name is "[Ljava.lang.String;".
		mAttributeTypes.put(RECIPIENTS,stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass);
		mAttributeTypes.put(SUBJECT,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		mAttributeTypes.put(BODY,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		mAttributeTypes.put(PARENTURL,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		mAttributeTypes.put(PARENTURLDISPLAYNAME,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		mAttributeTypes.put(DIGESTPERIOD,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		mAttributeTypes.put(SAMPROPERTIES,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		mAttributeTypes.put(QUERYPROPERTIES,stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass);
		mAttributeTypes.put(SUBSCRIPTION,stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
		
	}

    public String getSubject()
    {
        // Each plain getter casts the raw entry: an unset key returns null, and a value of another
        // type under the key throws ClassCastException.
        Object obj = mResourceEntry.get(SUBJECT);

        return (String)obj;
    }

    public String getProducer()
    {
        Object obj = mResourceEntry.get(PRODUCER);

        return (String)obj;
    }

	public String[] getRecipients()
	{
		// Array reads go through the inherited getAsStringArray, unlike getQueryProperties, which
		// reads and copies the entry itself.
		return getAsStringArray(RECIPIENTS);
	}

    public String getTranslator()
    {
        Object obj = mResourceEntry.get(TRANSLATEDBY);

        return (String)obj;
    }

    public String getDestination()
    {
        Object obj = mResourceEntry.get(DESTURL);

        return (String)obj;
    }
    
    public String getDestinationDisplayName()
    {
        Object obj = mResourceEntry.get(DESTURLDISPLAYNAME);

        return (String)obj;
    }

    public String getBody()
    {
        Object obj = mResourceEntry.get(BODY);

        return (String)obj;
    }
	public String getPeriod()
	{
        // The period is stored and returned as text; no parsing into a number happens in this
        // class.
        Object obj = mResourceEntry.get(DIGESTPERIOD);

        return (String)obj;
	}
	public String getURL()
	{
		Object obj = mResourceEntry.get(URLCONTEXT);
		
		return (String)obj;
	}
	public String getURLDisplayName()
	{
		Object obj = mResourceEntry.get(URLDISPLAYNAME);
		
		return (String)obj;
	}
	public String getURLContentType()
	{
		Object obj = mResourceEntry.get(URLCONTENTTYPE);
		
		return (String)obj;
	}
    public String getURLResourceType()
    {
        Object obj = mResourceEntry.get(URLRESOURCETYPE);

        return (String)obj;
    }
	public String getMethod()
	{
		Object obj = mResourceEntry.get(METHOD);
		
		return (String)obj;
	}
	public String getTimeReceived()
	{
		Object obj = mResourceEntry.get(TIMERECEIVED);
		
		return (String)obj;
	}
	public String getTimeReceivedInSeconds()
	{
		// Kept as a separate String entry from the textual time; setTimeReceived and
		// setTimeReceivedInSeconds write independently, so nothing here keeps the two in step.
		Object obj = mResourceEntry.get(SECONDS);
		
		return (String)obj;
	}
	public String[] getQueryProperties()
	{
		// The cast to Object[] accepts a stored String[]; cloning a String[] keeps its runtime
		// type, so the final cast succeeds and the caller gets a copy, not the stored array. An
		// unset key returns null, and a non-array entry throws ClassCastException.
		Object[] properties = (Object[])mResourceEntry.get(QUERYPROPERTIES);
		if (properties != null) {
			properties = (Object[])properties.clone();
		}
		return (String[])properties;
    }
	public String getSAMProperties()
	{
		Object obj = mResourceEntry.get(SAMPROPERTIES);
		
		return (String)obj;
	}
	public String getSubscriptionName()
	{
		Object obj = mResourceEntry.get(SUBSCRIPTION);
		
		return (String)obj;
	}
	public String getParentURL()
	{
		Object obj = mResourceEntry.get(PARENTURL);
		
		return (String)obj;
	}
	public String getParentDisplayName()
	{
		Object obj = mResourceEntry.get(PARENTURLDISPLAYNAME);
		
		return (String)obj;
	}

	public void setSubject(String subject)
    {
        // Setters write straight to mResourceEntry rather than through add, which only the
        // constructor uses in this class.
        mResourceEntry.put(SUBJECT,subject);
    }

    public void setBody(String body)
    {
        mResourceEntry.put(BODY,body);
    }

    public void setURL(String url)
    {
        mResourceEntry.put(URLCONTEXT,url);
    }
    public void setURLDisplayName(String name)
    {
        mResourceEntry.put(URLDISPLAYNAME,name);
    }

    public void setURLResourceType(String type)
    {
        mResourceEntry.put(URLRESOURCETYPE,type);
    }

    public void setURLContentType(String type)
    {
        mResourceEntry.put(URLCONTENTTYPE,type);
    }


	public void setProducer(String producer)
	{
        mResourceEntry.put(PRODUCER,producer);
	}

	public void setRecipients(String[] recipients)
	{
        // Recipients are read back through getAsStringArray.
        mResourceEntry.put(RECIPIENTS,recipients);
	}

    public void setTranslator(String transname)
    {
        mResourceEntry.put(TRANSLATEDBY,transname);
    }

    public void setDestination(String destination)
    {
        mResourceEntry.put(DESTURL,destination);
    }

    public void setDestinationDisplayName(String name)
    {
        mResourceEntry.put(DESTURLDISPLAYNAME,name);
    }

	public void setMethod(String method)
	{
        mResourceEntry.put(METHOD,method);
	}
	
	public void setPeriod(String period)
	{
		mResourceEntry.put(DIGESTPERIOD,period);
	}
	public void setTimeReceived(String time)
	{
		mResourceEntry.put(TIMERECEIVED,time);
	}
	public void setTimeReceivedInSeconds(String time)
	{
		mResourceEntry.put(SECONDS,time);
	}
	public void setQueryProperties(String[] properties)
	{
        // Storing a String[] here is what lets the final cast in getQueryProperties succeed when
        // the entry is read back.
        mResourceEntry.put(QUERYPROPERTIES,properties);
	}
	public void setSAMProperties(String properties)
	{
        mResourceEntry.put(SAMPROPERTIES,properties);
	}
	public void setSubscriptionName(String subscription)
	{
        mResourceEntry.put(SUBSCRIPTION,subscription);
	}
	public void setParentURL(String url)
	{
        mResourceEntry.put(PARENTURL,url);
	}
	public void setParentDisplayName(String name)
	{
        mResourceEntry.put(PARENTURLDISPLAYNAME,name);
	}

    /**
     * Per-class caches, separate from the same-named fields in DataRequest and ExpertiseProfile,
     * filled lazily by setAttributeTypes.
     */
    static Class stringClass;
    static Class stringArrayClass;

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so
     * setAttributeTypes can call it without a try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
