package ncsa.eclipse.core.filters;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A basic FilenameFilter for xml file.
 */
public class XmlFilenameFilter implements FilenameFilter
    {

    /*
     * (non-Javadoc)
     * 
     * @see java.io.FilenameFilter#accept(java.io.File,
     *      java.lang.String)
     */
    public boolean accept(File dir, String name)
        {
        // Case-sensitive test on the name only, so "a.XML" is rejected and a directory named
        // "a.xml" is accepted.
        return name.endsWith(".xml"); //$NON-NLS-1$
        }

    }
