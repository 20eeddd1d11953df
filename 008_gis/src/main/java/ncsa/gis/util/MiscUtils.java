package ncsa.gis.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import ncsa.gis.types.PreferenceManager;
import ncsa.tools.common.util.PathUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.Platform;

/**
 * Miscellaneous utilities used by this application.
 */
public class MiscUtils {
	
	private static final Logger logger = Logger.getLogger(MiscUtils.class);

	/** Copies a file */
	public static void copyFile( URI src, URI dst ) throws IOException
	{
		copyFile( src, new File(dst) );
	}
	
	/** Copies a file */
	public static void copyFile( File src, File dst ) throws IOException
	{
		copyFile( src.toURI(), dst );
	}
	
	public static void copyFile(URI src, File dst ) throws IOException
	{
		// When copying into a directory, the file keeps its source name. The separator check
		// avoids producing a doubled slash.
		if( dst.isDirectory() )
		{
			// Ensure a trailing file separator and append the file name
			String dstPath = dst.getPath();
			if ( !(dstPath.endsWith("\\") || dstPath.endsWith("/")) )
				dstPath += "/";
			String fileName = PathUtils.getName(src);
			dst = new File( dstPath + fileName );
		}
		
		InputStream in = src.toURL().openStream();
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
	

	/**
	 * Returns a temporary copy of a file contained within a plugin jar.
	 */
	public static File copyFileFromPlugin( final String pluginName, final String fileName ) throws IOException
	{				
		// The file name becomes the temp file suffix. Slashes and backslashes are turned into
		// underscores so the suffix holds no path separator, e.g. "data/x.csv" becomes
		// "...data_x.csv".
		File outputFile = File.createTempFile("maeviz-tmp-", fileName.replaceAll("\\/", "_").replaceAll("\\\\", "_"));
		copyFileFromPlugin(pluginName, fileName, outputFile);
		return outputFile;
	}

	public static void copyFileFromPlugin( final String pluginName, final String fileName, File outputFile ) throws IOException
	{				
		URL pluginUrl = Platform.getBundle(pluginName).getResource(fileName);
		createFileCopy(outputFile, pluginUrl, false);
	}
	
	public static void createFileCopy(File outputFile, URL pluginUrl, boolean setExecutable) throws IOException {
		// Get the file from the jar
		InputStream in = pluginUrl.openStream();
		try {
			// Copy the file to the output file
			OutputStream out = new FileOutputStream(outputFile);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// Set the executable flag
		outputFile.setExecutable(setExecutable);
	}

	/** Removes the last period and any subsequent characters (file extension)
	 * @param 	fileName	The file name
	 * @return		The file name without the extension
	 */
	public static String stripFileExtension(String fileName){
		// The name must contain a period, otherwise substring(0, -1) throws. Example: "a.tar.gz"
		// becomes "a.tar".
		return fileName.substring(0, fileName.lastIndexOf("."));
	}
	
	/**
	 * Replace the file extension
	 * @param	fileName		Name of the file
	 * @param newExtension	New extension; prefix with period if missing
	 * @return		The fileName with the extension replaced with newExtension
	 */
	public static String replaceFileExtension(String fileName, String newExtension) {
		// Example: "report.txt" with "csv" gives "report.csv". The same precondition on the period
		// applies.
		if (!newExtension.startsWith("."))
			newExtension = "." + newExtension;
		return stripFileExtension(fileName).concat(newExtension);
	}
	
	/** Returns the file extension if present, an empty string if none
	 * @param 	fileName	The file name
	 * @return 	The file extension
	 */
	public static String getFileExtension(String fileName) {
		// Only the text after the last period is returned, e.g. "archive.tar.gz" gives "gz". A
		// name ending in a period gives "".
		int i = fileName.lastIndexOf(".");
		if (i == -1)
			return "";
		else
			return fileName.substring(i + 1);
	}
	
	/**
	 * Strip the path from the old URI and append the file name to the new base URI.
	 * 
	 * @param oldFile File to be moved
	 * @param newBaseURI Base URI of the destination directory
	 * @return Destination
	 * @throws URISyntaxException 
	 */
	public static URI changeURIPath(URI oldFile, URI newBaseURI) throws URISyntaxException {
		String path = oldFile.getPath();
		// The new base path is joined directly to the name, so it must end with a separator.
		// Example: /a/b/c.txt with base /out/ gives /out/c.txt.
		String theRest = path.substring(path.lastIndexOf("/") + 1);
		return new File( newBaseURI.getPath() + theRest ).toURI();
	}
	
	/** Checks to see if the file contains mostly printable characters. Reads up to
	 * maxLines lines and returns false if more than maxNonWhitespace control
	 * characters other than whitespace are found.
	 * @param file
	 * @return false if file is not text or cannot be read, true otherwise
	 */
	public static boolean isAsciiTextFile(File file)
	{
		
		
		// Only the first 25 lines are checked. Tabs and line breaks count as whitespace and are
		// not counted. The sixth other control character returns false. A shorter or empty file
		// returns true.
		int maxLines = 25;
                int maxNonWhitespace = 5; 
		int nonWhiteSpaceCount = 0;
		
		try
		{
                        BufferedReader in = new BufferedReader(new FileReader(file));
			try {
			for( int i = 0; i < maxLines; i++ )
			{
				String s = in.readLine();
				if( s == null ) // reached end of file
					return true;
				
				for( int j = 0; j < s.length(); j++ ) {
					char ch = s.charAt(j);

                                        if( Character.isISOControl(ch) && ! Character.isWhitespace(ch) )
                                        {
                                         
                                          // a few control chars in ascii range ok
					  if( ++nonWhiteSpaceCount > maxNonWhitespace )
						return false;
                                        }
                                     
                                       
					
				}
			}
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) 
		{
			return false;
		}
		catch (IOException e) {
			return false;
		}
		return true;
	}
		
	/** Reads the whole stream into a string using the platform default charset. */
	public static String inputStreamAsString(InputStream stream) 
		throws IOException 
	{
		StringBuffer sb = new StringBuffer();
		InputStreamReader reader = new InputStreamReader(stream);
		char[] buf = new char[4096];

		int r;
		while ((r = reader.read(buf)) != -1) 
			sb.append(buf, 0, r);
		
		return sb.toString();
	}  
	
	public static String inputStreamAsString2(InputStream ieFileStream) throws IOException{
		BufferedReader bin = new BufferedReader ( new InputStreamReader(ieFileStream));
		StringBuilder build = new StringBuilder();        	       
        String line = null;

        // read the incoming text file
        while ((line = bin.readLine()) != null) {
            // Every line, the last included, ends with "\n" whatever its original terminator was.
            // The caller's stream is closed here.
            build.append(line + "\n");
        }
        bin.close();
        return build.toString();
	}

	/** Check array of strings for equality or similarity to 'match'
	* 1st choice is an exact match ignoring case. 2nd is equality after
	* removing all spaces. 3rd is if one is a prefix of the other. 4th is
	* if one contains the other. Default is first element of the array
        * Used in matching header attributes to database names
    	*/
	
	public static int bestStringMatch(String match, String [] stringArray) {
		// All elements are tried with each rule before the next, weaker rule is used, so an exact
		// match at a later index beats a prefix match at index 0. A null match, no match or an
		// empty array all give 0, which looks the same as a real match at 0.
		int bestMatchIndex = 0; // will default to 1st member if there is no good match
		
		if (match == null)
			return bestMatchIndex;

		// First choice is if there's an exact match ignoring case
		int i = 0;
		for (String curString: stringArray) {
			if (curString.equalsIgnoreCase(match)) return bestMatchIndex = i;
			i++;
		}
		
		// 2nd choice is if they are equal after removing spaces
		i = 0;
		for (String curString: stringArray){
			if (curString.replaceAll(" ","").equalsIgnoreCase(match.replaceAll(" ","")))
				return bestMatchIndex = i;
			i++;
		}
		
                // 3rd, one of the strings is a prefix of the other

                i = 0;
		for (String curString: stringArray) {
			// Example: "Elev" and "Elevation" match in either order. An empty element is a prefix
			// of any match and so matches at this stage.
			if (curString.toLowerCase().startsWith(match.toLowerCase()) || match.toLowerCase().startsWith(curString.toLowerCase())) 
				return bestMatchIndex = i;
			i++;
		}

               // 4th, one of the strings contains  the other 

                i = 0;
		for (String curString: stringArray){
			if(curString.toLowerCase().contains(match.toLowerCase()) || match.toLowerCase().contains(curString.toLowerCase()))
				return bestMatchIndex = i;
			i++;
		}

		
		return bestMatchIndex;
	}
	
        /* returns the current date and time formatted as a string */ 
        /* mostly for generating timestamps in loggers             */  
	public static String getDateTime(){
            SimpleDateFormat sdf = new SimpleDateFormat(Messages.getString("MiscUtils.dateFormat"));
            Date currentTime = new Date();
            return sdf.format(currentTime);
        }

	public static float parseMultiLocaleFloat(String numberStr) throws NumberFormatException{
		float number=0f;
		try {
			// If this fails, the Turkish locale is tried, where the comma is the decimal mark, so
			// "3,5" gives 3.5. NumberFormat.parse ignores trailing text, so "12abc" gives 12, and
			// the en_US step runs only when Turkish parsing throws.
			number = Float.parseFloat(numberStr);//works straight away for "US-like" numbers; otherwise other locales are tried
			
		} catch (NumberFormatException e) {
			NumberFormat dformat;
			try {
				dformat = NumberFormat.getNumberInstance(new Locale("tr","tr"));
	    		number = dformat.parse(numberStr).floatValue();

			} catch (ParseException e1) {
				try {
					dformat = NumberFormat.getNumberInstance(new Locale("en","US"));
		    		number = dformat.parse(numberStr).floatValue();
				} catch (ParseException e2) {
					logger.error(e2);
					throw new NumberFormatException();
				}
			}
		
		}
		return number;

	}
		


	//set default sigfigs of numbers, i.e. Query Result Panel.
	public static void updateSigFigsPreferences( int sigFigs){
		PreferenceManager pManager = PreferenceManager.getInstance();
		// The same key is read by getSigFigsPreferences.
		pManager.setPreference("defaultSigfigsPreference", sigFigs);
	}

	//get default sigfigs of numbers, i.e. Query Result Panel.
	public static int getSigFigsPreferences(){
		PreferenceManager pManager = PreferenceManager.getInstance();
		return pManager.getIntPreference("defaultSigfigsPreference");
	}

		
	/** Return String in CamelCase, treating non-letter characters in inputStr as word delimiters */
	public static String toCamelCase(String inputStr) {
		// Non-letters are kept and start a new word, and other letters are lowered. Example:
		// "ROAD_seg 2a" gives "Road_Seg 2A".
		boolean makeUpper = true;
		StringBuffer buf = new StringBuffer(inputStr.length());
		for (int i = 0; i < inputStr.length(); i++) {
			String s = inputStr.substring(i,i+1);
			if (s.matches("[a-zA-Z]")) {
				if (makeUpper) {
					s = s.toUpperCase();
					makeUpper = false;
				} else 
					s = s.toLowerCase();
			} else 
				makeUpper = true;
			buf.append(s);
		}
		return buf.toString();
	}
	
	/**
	 * Unwraps a list, traversing recursively and inserting a delimiter between all list elements.
	 * Nested lists are wrapped in brackets
	 * @param theList List to "implode"
	 * @param delimiter String to use between list elements
	 * @return string representing original list
	 */
	public static String implodeList(List<?> theList, String delimiter){
		return implodeList(theList,"[","]",delimiter);
	}
	/**
	 * Nested lists use the same brackets. Example: [1, [2, 3]] with ", " gives "[1, [2, 3]]". An
	 * empty list gives "[]" and null elements print as "null".
	 */
	public static String implodeList(List<?> theList, String lChar, String rChar, String delimiter){
		StringBuffer sb = new StringBuffer(0);
		sb.append(lChar);
		for (int i=0; i < theList.size(); i++){
			Object o = theList.get(i);
			if (o instanceof List){
				sb.append(implodeList((List)o, lChar, rChar, delimiter));
			}else{
				sb.append(o);
			}
			if (i < theList.size() - 1)
				sb.append(delimiter);
		}
		sb.append(rChar);
		return sb.toString();
	}
	/**
	 * By default, Java provides a "forward" lookup: given a key, it looks up the value
	 * in a Map. The intention of this is to look backwards: given a value, it looks up the
	 * corresponding key. Note that this is a hashmap, so there are no guarantees as to 
	 * uniqueness of return values if the values in the map are not unique. Returns null if it
	 * can't find the value.
	 * @param mapName the map to search
	 * @param value the value to look up
	 * @return a key mapped to the value, or null
	 */
	public static <T,U> T reverseMapLookup(HashMap<T,U> mapName, U value){
		for (Iterator<T> it = mapName.keySet().iterator(); it.hasNext();){
			T keyVal = it.next();
			if (mapName.get(keyVal).equals(value)){
				return keyVal;
			}
		}
		return null;
	}
	
	/**
	 * Creates a temporary directory and sets it to delete on exit.
	 * 
	 * @return A File object pointing to the temporary directory.
	 */
	public static File createTempDirectory()
	{
	    // The name starts from the current millisecond and counts up past names already taken.
	    // deleteOnExit removes the directory only if it is empty at exit.
	    long milis = new java.util.Date().getTime();
	    final String sysTempDir = System.getProperty("java.io.tmpdir");
	    String newTempDir = sysTempDir + "/"+ "tmpDir-"+milis;
	    
	    File dir = new File(newTempDir);
	    while (!dir.mkdirs() && dir.exists()) {
	        newTempDir = sysTempDir + "/"+ "tmpDir-"+(++milis);
	        dir = new File(newTempDir);
	    }
	    dir.deleteOnExit();
	    
	    return(dir);
	}
	
	/**
	 * Deletes the given File object recursively.
	 * 
	 * @param dir File object pointing to the directory you want to delete.
	 */
	public static boolean deleteDir(File dir) {
		// Children are removed before the parent, because a directory must be empty to be deleted.
		// Deletion stops at the first failure and leaves the rest in place. Plain files are
		// deleted directly.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
      /* 
       *Deletes the contents of *dir*, but not dir itself
       */
      public static boolean   deleteDirContents(File dir){
       // A path that is not a directory returns true without deleting anything.
       if (dir.isDirectory()) {
          String[] children = dir.list();
	  for (int i = 0; i < children.length; i++) {
	          boolean success = deleteDir(new File(dir, children[i]));
 		   if (!success) {
                          return false;
	           }
	  }
         return true;
       }
      return true;
  }

       /* get value of key, reverse so value becomes key and key becomes value
	 and put these in a new map which is returned*/
	public static<K,V> Map<K, V> sortMapByValue(Map<K, V> map) {
		// Values become TreeMap keys, so they must be Comparable. Keys with the same value
		// stay together in map order, so {a=2, b=1, c=2} yields b, a, c.
		Map<K,V> result = new LinkedHashMap<K,V>();
		SortedMap<V,List<K>> reverseMap = new TreeMap<V,List<K>>();
		   
		for (K key : map.keySet())
		{
			if (!reverseMap.containsKey(map.get(key)))
				reverseMap.put(map.get(key), new ArrayList<K>());
			reverseMap.get(map.get(key)).add(key);
		}
		for (V value : reverseMap.keySet())
			for (K key : reverseMap.get(value))
				result.put(key, value);
	
		return result;
	}
	/**
	 * Returns contents of a text file in a String
	 * Recommended use is for small text files
	 * 
	 * @param file The URI of the file
	 * @return The text contained in the file
	 * @throws IOException
	 */
	public static String readTextFile(URI file) throws IOException {
		if (file == null)
			throw new IOException("Null URI cannot be read");
		StringBuffer sb = new StringBuffer(1024);
		BufferedReader reader = new BufferedReader(new InputStreamReader(file.toURL().openStream()));
		try {
		String line;
		while ((line = reader.readLine()) != null) {
			// Lines are rejoined with the platform line separator, not the file's own.
			sb.append(line).append(System.getProperty("line.separator"));
		}
		} finally {
			reader.close();
		}
		return sb.toString();
	}
}
