/*
 * Checks that NSProperty works as a hash key. The configured title, contenttype, resourcetype and
 * resourceurl properties are stored in a Hashtable keyed by themselves. New NSProperty objects
 * built from a namespace URI and local name are then looked up and compared with equals. A lookup
 * succeeds only when the new object's hashCode matches the stored key's and equals returns true,
 * so the results show whether both methods depend on those two fields alone.
 */
package org.pelsano.cmcs.util.test;

import java.util.Hashtable;

import org.pelsano.cmcs.util.CMCSProperties;
import org.pelsano.cmcs.util.NSProperty;

/**
 * TestNSProperty is a smoke test for the namespace properties used by CMCS.
 * The tests verify that the equals and hashcode method are working correctly.
 */

public class TestNSProperty {
    public TestNSProperty() {
    }

    public static void main(String [] args) {
        CMCSProperties props = CMCSProperties.getCMCSProperties();
        Hashtable ht = new Hashtable();

        //try to get title, contenttype, resourcetype and resourceurl from the CMCSProperties
        //and add to the Hashtable
        NSProperty propTitle = props.getPropertyAsNSProperty("title");
        // Hashtable throws NullPointerException for a null key or value, so a missing property is
        // skipped rather than stored.
        if (propTitle != null)
        {
            ht.put(propTitle, propTitle.toString());
        }

        NSProperty propContentType = props.getPropertyAsNSProperty("contenttype");
        if (propContentType != null)
        {
            ht.put(propContentType, propContentType.toString());
        }

        NSProperty propResourceType = props.getPropertyAsNSProperty("resourcetype");
        if (propResourceType != null)
        {
            ht.put(propResourceType, propResourceType.toString());
        }

        NSProperty propResourceURL = props.getPropertyAsNSProperty("resourceurl");
        if (propResourceURL != null)
        {
            ht.put(propResourceURL, propResourceURL.toString());
        }

       //dump the hashtable
       System.out.println("Initial Hashtable\n" + ht.toString());

       String value = null;
       if (propTitle != null)
       {
       //test retrieval of title properties
       NSProperty newTitle = new NSProperty(propTitle.getNamespaceURI(), propTitle.getLocalName());
       // The key is a separate object with the same namespace URI and local name, so a hit depends
       // on value equality, not identity.
       value = (String) ht.get(newTitle);
       if (value != null)
       {
           System.out.println("Title identifier retrieved from hashtable: " + value);
       }
       else
       {
           System.out.println("Error:  NSProperty for title not found in hashtable");
       }
       if (newTitle.equals(propTitle) )
       {
           System.out.println("Equals method for title is working");
       }
       else
       {
           System.out.println("Error:  Equals method for title is NOT working");
       }
       }

       //test retrieval of content-type
       NSProperty newContentType = new NSProperty("DAV:", "getcontenttype");
       // The expected contenttype is fixed as DAV: getcontenttype; if the configuration defines it
       // differently, both checks print their error line.
       value = (String) ht.get(newContentType);
       if (value != null)
       {
           System.out.println("ContentType identifier retrieved from hashtable: " + value);
       }
       else
       {
           System.out.println("Error:  NSProperty for contenttype not found in hashtable");
       }
       if (newContentType.equals(propContentType) )
       {
           System.out.println("Equals method for contenttype is working");
       }
       else
       {
           System.out.println("Error:  Equals method for contenttype is NOT working");
       }
   }

}
