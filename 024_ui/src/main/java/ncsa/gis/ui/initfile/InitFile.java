/*
 * Reads an XML init file and dispatches each top-level child element to an IInitFileAction created
 * from the ncsa.gis.ui.initFileActions extension, keyed by the element's tag name. parseInitFile
 * does the file checks and XML parsing, while processInitNode builds and runs one action per
 * element.
 */
package ncsa.gis.ui.initfile;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Parses a generic initialization file.
 */
public class InitFile
{
    private static final Logger logger = Logger.getLogger(InitFile.class);
    
    protected static final String EXT_ID = "ncsa.gis.ui.initFileActions";

    public static boolean parseInitFile (File initFile)
    {
        // Missing paths and directories are rejected before any parsing.
        if (initFile == null || !initFile.exists() || !initFile.isFile())
            return false;
    
        try
        {
            Element root = XmlUtils.dom4jElementFromFile(initFile.getAbsolutePath());
                
            for (Iterator it = root.elementIterator(); it.hasNext(); )
            {
                Element refElem = (Element) it.next();
                
                // Each node's result is ignored: an unknown node is logged and a failing one is
                // skipped, and the loop goes on. After the file checks, only a DocumentException
                // or IOException makes the method return false.
                processInitNode (refElem);
            }
        }
        catch (DocumentException de)
        {
            logger.error (de);
            return false;
        }
        catch (IOException ioe)
        {
            logger.error (ioe);
            return false;
        }
        
        return true;
    }
    
    private static boolean processInitNode (Element initFileReference)
    {
        try
        {
            IInitFileAction action = (IInitFileAction) BaseDescriptorHelper.createNew(initFileReference.getName(),
                    EXT_ID); 

            return action.run (initFileReference);
        } 
        catch (UnknownExtensionException e)
        {
            logger.error (e);
            return false;
        }
    }
}
