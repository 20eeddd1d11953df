/*
 * Init-file action that turns a connectRepository element into a repository: it reads the name and
 * type attributes, collects every connectionParam child into a map, and hands all three to the
 * RepositoryManager singleton.
 */
package ncsa.gis.ui.initfile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ncsa.gis.managers.RepositoryManager;

import org.dom4j.Element;

/**
 * Use this class to connect repositories during 
 * initialization.
 */
public class ConnectRepository implements IInitFileAction
{

    protected static final String TAG_SELF = "connectRepository";
    protected static final String TAG_NAME = "name";
    protected static final String TAG_TYPE = "type";
    protected static final String TAG_VALUE = "value";
    protected static final String TAG_CONNECT_PARAM = "connectionParam";
   
    public boolean run(Element initFileReference)
    {
        if (initFileReference == null
                || !initFileReference.getName().equals(TAG_SELF))
            return false;

        String name = initFileReference.attributeValue(TAG_NAME);
        
        // A repository needs a name, so an absent or empty name aborts with false; a missing type
        // is passed on as null.
        if (name == null || name.length() == 0)
            return false;
        
        String type = initFileReference.attributeValue(TAG_TYPE);

        Map<String, String> connectionParams = new HashMap<String, String>();

        for (Iterator cIter = initFileReference.elementIterator(TAG_CONNECT_PARAM); cIter.hasNext();)
        {
            Element connElem = (Element) cIter.next();
            // For duplicate parameter names only the last value is kept, since later puts
            // overwrite earlier ones.
            connectionParams.put(connElem.attributeValue(TAG_NAME), connElem.attributeValue(TAG_VALUE));
        }

        return RepositoryManager.getInstance().createRepository(name, type, connectionParams);
    }
}
