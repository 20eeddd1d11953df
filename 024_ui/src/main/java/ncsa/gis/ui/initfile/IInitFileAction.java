package ncsa.gis.ui.initfile;

import org.dom4j.Element;

/**
 * Implementers of this interface handle a single node within
 * an init file.
 */
public interface IInitFileAction
{
    /**
     * Returns true when the node was handled and false when it was rejected or failed.
     */
    boolean run (Element initFileReference);
}
