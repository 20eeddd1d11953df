package ncsa.gis.datasets;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ncsa.gis.util.MiscUtils;
import ncsa.tools.common.util.PathUtils;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * A set of text files, each stored as a key to URI entry. currentPath is the directory where
 * fileList.xml is written and read.
 */
public class TextFilesDataset extends AbstractDataset
{

    private final Logger logger = Logger.getLogger(getClass());
    //the master map of key/urls
    protected Map<String, URI> textFiles = new HashMap<String, URI>();
    protected final static String FORMAT = "textFiles";
    //tags used for xml reading and writing to file
    private static final String TAG_FILE = "file";
    private static final String TAG_KEY = "key";
    private static final String TAG_FILENAME = "filename";
    //current path of files
    private File currentPath = null;

    public TextFilesDataset()
    {
    }

    /*
     * Initialize with path, either an xml list or all files contained in
     * dir.
     */
    public TextFilesDataset(File path)
    {
        //if it is a file
        if (path.isFile())
        {
            File fileName = path;
            //load the xml list of files
            try
            {
                File basePath = fileName.getParentFile();
                Element doc = XmlUtils.dom4jElementFromFile(fileName);
                Iterator fi = doc.elementIterator(TAG_FILE);
                while (fi.hasNext())
                {
                    Element fel = (Element) fi.next();
                    String key = fel.attributeValue(TAG_KEY);
                    String filename = fel.attributeValue(TAG_FILENAME);
                    // resolve the listed file name against the directory of the file list
                    URI fileURI = (new File(basePath, filename)).toURI();
                    textFiles.put(key, fileURI);


                }
                // currentPath is set only once the whole list has been read, so on a parse or IO
                // error it stays null.
                this.currentPath = basePath;
            } catch(DocumentException e)
            {
                logger.error("doc exception initializing textFilesDataset "+fileName.getAbsolutePath(),e);
            } catch(IOException e)
            {
                logger.error("ioexception initializing textFilesDataset "+fileName.getAbsolutePath(),e);
            }

         
        }else if (path.isDirectory()){
            //add all the files in the dir
            File[] filesInDir = path.listFiles();
            // currentPath is set before adding so that addTextFile does not derive it from each
            // file. Every entry listFiles returns is added, including subdirectories. If path is
            // neither a file nor a directory, the dataset stays empty.
            currentPath = path;

            for (File f : filesInDir)
            {
                addTextFile(f.toURI());
            }
        }
    }

    //make a key/value from file name itself
    public void addTextFile(URI filePath)
    {
        // The key is the file's name, so a second file with the same name replaces the first.
        addTextFile(PathUtils.getName(filePath), filePath);
    }

 
    public void addTextFile(String id, URI filePath)
    {
        // Only the first file added without a known directory sets currentPath, to that file's
        // parent.
        if (currentPath == null)
        {
            try
            {
                URI parent = PathUtils.getParent(filePath);
                currentPath = new File(parent);
            } catch (URISyntaxException use)
            {
                logger.error("URISyntax getting parent from file to set current path",use);
            }
        }
        textFiles.put(id, filePath);
    }

    public void setTextFiles(Map<String, URI> textFiles)
    {
        // This replaces the map as given and leaves currentPath unchanged.
        this.textFiles = textFiles;
    }

    public Map<String, URI> getTextFiles()
    {
        return textFiles;
    }

    public URI getTextFileURI(String key)
    {
        return textFiles.get(key);
    }

    /**
     * Migrate the data files dataset to a different directory.
     * This method creates a separate copy of the data. It does not delete the old data.
     * If the dest path is already the current path, nothing happens.
     * @param filePath
     * @throws IOException
     */
    public void migrateTo(File filePath) throws IOException
    {
        //if dest path is the current path, nothing really happens
        if (filePath.equals(this.currentPath))
        {
            return;
        }
        //ensure the path exists
        filePath.mkdirs();
        //create the fileList map
        Map<String, URI> newFileTextMap = new HashMap<String, URI>();

        Set<String> keys = textFiles.keySet();
        //copy files here
        for (String key : keys)
        {
            URI fileURI = textFiles.get(key);
            String filename = PathUtils.getName(fileURI);

            //copy the file to the path here
            File destfile = new File(filePath, filename);
            // A file already at its destination is not copied onto itself. Two keys whose files
            // share a name end up at the same destination file, and the last one copied wins.
            if (!destfile.toURI().equals(fileURI))
            {
                MiscUtils.copyFile(fileURI, destfile);
            }

            //put the new uri in the filetext map
            newFileTextMap.put(key, destfile.toURI());
        }

        //reset the masterfile list
        this.textFiles = newFileTextMap;
        //set the new current path
        this.currentPath = filePath;
        //rewrite the filelist
        writeFileList();
    }

    public String getDataFormat()
    {
        return FORMAT;
    }

    /**
     * Writes fileList.xml in the format the File constructor reads back. Only bare file names are
     * stored, so every file is expected to sit in currentPath.
     */
    private void writeFileList()
    {
        if (this.currentPath == null)
        {
            // The Throwable is logged only to record a stack trace.
            logger.warn("Nothing to write for writing textFilesDataset fileList",new Throwable());
            return;
        }
        String filename = "fileList.xml";

        //create the element from scrtch
        Element rootElement = new DefaultElement("files");

        //add a defaultelement for each file to the masterfile list
        Set<String> keys = textFiles.keySet();
        for (String key : keys)
        {
            URI curr = textFiles.get(key);
            //get the last element of the path
            String fileName = PathUtils.getName(curr);

            Element selem = rootElement.addElement(TAG_FILE);
            selem.addAttribute(TAG_KEY, key);
            selem.addAttribute(TAG_FILENAME, fileName);
        }
        //write the element
        try
        {
            XmlUtils.dom4jElementToFile(rootElement, currentPath.toString() + File.separator + filename);
        } catch (DocumentException de)
        {
            logger.error("DoumentException writing file list to " + currentPath.getAbsolutePath(), de);
        } catch (IOException ioe)
        {
            logger.error("IOException writing file list to " + currentPath.getAbsolutePath(), ioe);
        }
    }

    public File getFilesDirectory()
    {
        return this.currentPath;
    }
}
