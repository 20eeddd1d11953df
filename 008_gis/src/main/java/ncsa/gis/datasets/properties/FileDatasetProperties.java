/*
 * Adds an initial URL and a file name to the base dataset properties, stored as child elements
 * named initial-url and filename. asElement builds on the parent element and then renames its
 * root. initializeFromElement loads the parent fields before reading these two children.
 */
package ncsa.gis.datasets.properties;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Dataset Properties specific to Datasets based on Files.
 * 
 */
public class FileDatasetProperties extends DatasetProperties
{
    private final Logger logger = Logger.getLogger(this.getClass());
    
    public static final String TAG_INITIAL_URL= "initial-url";
    public static final String TAG_SELF = "file-dataset-properties";
    public static final String TAG_FILE_NAME = "filename";
    
    private URL initialUrl;
    private String filename;
 

    public URL getInitialUrl()
    {
        return initialUrl;
    }
    
    public void setFilename(String filename)
    {
        this.filename = filename;
    }
    
    public String getFilename()
    {
        return filename;
    }

    public void setInitialUrl(URL initialUrl)
    {
        this.initialUrl = initialUrl;
    }
    
    public Element asElement()
    {
        Element myEl = super.asElement();
        // Renaming happens after the parent has built the tree, so any subclass that renames again
        // decides the final root tag.
        myEl.setName(TAG_SELF);
        
        if (this.initialUrl != null)
            myEl.addElement(TAG_INITIAL_URL).setText(this.initialUrl.toString());
        if (this.filename != null)
            myEl.addElement(TAG_FILE_NAME).setText(this.filename);
            
         
        return myEl;
    }
    
    public void initializeFromElement(Element myEl)
    {
        super.initializeFromElement(myEl);
                
        // initial url element
        Element initialUrlEl = myEl.element(TAG_INITIAL_URL);
        // An absent element leaves initialUrl unchanged; a malformed one is logged and likewise
        // leaves it unchanged.
        if (initialUrlEl != null)
        {
            try
            {
                this.initialUrl = new URL(initialUrlEl.getText());
            }
            catch(MalformedURLException e)
            {
                this.logger.error("Failed to create initial url", e);
            }
        }
        
        // filename element
        Element fileNameEl = myEl.element(TAG_FILE_NAME);
        // The text is taken as it stands, so an empty element gives an empty string rather than
        // null.
        if (fileNameEl != null)
        {
            this.filename = fileNameEl.getText();
        }
    }
}
