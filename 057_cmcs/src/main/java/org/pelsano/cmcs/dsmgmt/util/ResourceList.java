package org.pelsano.cmcs.dsmgmt.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Logger;

import org.pelsano.cmcs.util.LoggerUtils;
import org.pelsano.cmcs.util.UrlUtils;

/**
 * A Vector of DAVResource objects that provides additional functionality such
 * as sorting and selection.
 */
public class ResourceList extends Vector {

	/** Sort by name. */
	public static String NAME = "name";
	/** Sort by creator. */
	public static String CREATOR = "creator";
	/** Sort by creation date. */
	public static String CREATION_DATE = "created";
	/** Sort by last modified date. */
	public static String LAST_MODIFIED_DATE = "lastmodified";
	/** Sort by file size. */
	public static String SIZE = "size";
	/** Sort by path. */
	public static String PATH = "path";
	
	/** The DAVLib representation of the parent directory for this resource
	 * list.
	 */
	protected DAVResource mParent;
	
	/** The fully qualified URL of the server where this ResourceList came
	 * from.
	 */
	protected String mServer;
	
	/** A collection of the fully-qualified URLs of the selected resources in
	 * this ResourceList
	 */
	protected TreeSet mSelectedFiles;

	/** 
	 * The fully qualified URL of the file where the mouse pointer is
	 * currently hovering
	 */
	protected String mHighlightedFile;

	/** The most recent sort criteria */
	protected String mLastSort = NAME;
	
	/**
	 * The logger for this class.
	 */
	protected static Logger mLogger = LoggerUtils.getLogger();
    
    /**
     * Default constructor. Create a new instance of this object.
     */
	public ResourceList() {
		super();
		mSelectedFiles = new TreeSet();
		mParent = null;
		mServer = null;
	}
	
	/**
	 * Create a new instance of this object from the provided vector. The Vector
	 * should contain DAVResource objects.
	 * @param resources The DAVResource objects
	 */
	public ResourceList(Vector resources) {
		super(resources);
		// Sorts by mLastSort, which is already NAME here because field initializers run before the
		// constructor body. The selection set does not exist yet, so sort() and the comparators
		// must not touch it.
		sort();
		mSelectedFiles = new TreeSet();
		mParent = null;
		mServer = null;
	}

	/**
	 * Create a new instance of this object from the provided vector and DAVLib
	 * object representing the parent directory. The Vector
	 * should contain DAVResource objects.
	 * @param resources The DAVResource objects
	 * @param parent The DAVResource representing the parent directory for this
	 * resource list
	 */
	public ResourceList(Vector resources, DAVResource parent) {
		// The delegated constructor has already sorted the list, so the parent is set after
		// sorting and plays no part in the order.
		this (resources);
		mParent = parent;
	}

	/**
	 * Returns the server URL
	 */
	public String getServer() {
		return mServer;
	}

	/** 
	 * Sets the server URL
	 */

	public void setServer(String serverUrl) {
		mServer = serverUrl;
	}

	/**
	 * Returns the parent directory object.
	 * @return The parent directory object
	 */
	public DAVResource getParentDirectory() {
		return mParent;
	}
	
	/**
	 * Set the parent directory object.
	 * @param parent The parent directory object
	 */
	public void setParentDirectory(DAVResource parent) {
		mParent = parent;
	}

   /**
    * Returns the list of resources
    */
	public Vector getResources() {
		// Vector.clone is shallow. The result is a ResourceList with its own element array, but it
		// shares the same DAVResource objects, selection set, parent and server with this list.
		return (Vector)this.clone();
	}
	
	/**
	 * Sort this list based on the last sort criteria.
	 */
    public void sort() {
    	// sort(String) records each recognised criteria in mLastSort, so this repeats the last
    	// sort (NAME until another one is made).
    	sort(mLastSort);
    }
	
	/**
	 * Sort this collection.
	 * @param sortby The criteria to use for this sort. Should be one of the
	 * values defined by this class: NAME, CREATOR, CREATION_DATE,
	 * LAST_MODIFIED_DATE, SIZE, or PATH
	 */
    @SuppressWarnings("unchecked")
	public void sort(String sortby) {
    	// A null criteria means NAME. An unrecognised criteria is logged and leaves the order
    	// untouched.
    	Comparator comp = null;
    	if (sortby == null || sortby.equals(NAME)) {
    		comp = new NameComparator();
    	}
    	else if (sortby.equals(CREATOR)) {
    		comp = new CreatorComparator();
    	}
    	else if (sortby.equals(CREATION_DATE)) {
    		comp = new CreatedComparator();
    	}
    	else if (sortby.equals(LAST_MODIFIED_DATE)) {
    		comp = new ModifiedComparator();
    	}
    	else if (sortby.equals(SIZE)) {
    		comp = new SizeComparator();
    	}
    	else if (sortby.equals(PATH)) {
    		comp = new PathComparator();
    	}
    	else {
    		mLogger.severe("Cannot reconize ResourceList sort criteria: " + sortby);
    	}
    	
		if (comp != null) {
			mLastSort = sortby;
			try {
				// Comparator failures are logged here and not rethrown, so a caller cannot tell
				// that the sort did not complete. Causes include a null creator, a date that won't
				// parse, a non-numeric size or a non-DAVResource element.
				Collections.sort(this, comp);
			}
    		catch(Exception e) {
    			mLogger.severe(LoggerUtils.getStackTrace(e));
    		} 
			
		}    	
    }

	/**
	 * Reverse sort this collection.
	 * @param sortby The criteria to use for this sort. Should be one of the
	 * values defined by this class: NAME, CREATOR, CREATION_DATE,
	 * LAST_MODIFIED_DATE, SIZE, or PATH
	 */
	@SuppressWarnings("unchecked")
	public void reverseSort(String sortby) {
    	// Maps criteria to comparators the same way as sort(String), using the reversed
    	// comparators.
    	Comparator comp = null;
    	if (sortby == null || sortby.equals(NAME)) {
    		comp = new ReverseNameComparator();
    	}
    	else if (sortby.equals(CREATOR)) {
    		comp = new ReverseCreatorComparator();
    	}
    	else if (sortby.equals(CREATION_DATE)) {
    		comp = new ReverseCreatedComparator();
    	}
    	else if (sortby.equals(LAST_MODIFIED_DATE)) {
    		comp = new ReverseModifiedComparator();
    	}
    	else if (sortby.equals(SIZE)) {
    		comp = new ReverseSizeComparator();
    	}
    	else if (sortby.equals(PATH)) {
    		comp = new ReversePathComparator();
    	}
    	else {
    		mLogger.severe("Cannot reconize ResourceList sort criteria: " + sortby);
    	}
    	
		if (comp != null) {
			try {
				Collections.sort(this, comp);
			}
    		catch(Exception e) {
    			mLogger.severe(LoggerUtils.getStackTrace(e));
    		} 
			
		}    	
    }

	/**
	 * Select a single file for future perusal.
	 * @param url The fully qualified URL of the object to be selected
	 */
	public void select(String url) {
		// Selections are stored in formatURL form, so a bare path and its fully qualified URL
		// select the same entry. The TreeSet drops duplicates. The URL is not checked against the
		// list.
		String fUrl = formatURL(url);
		mSelectedFiles.add(fUrl);
	}
	
	/**
	 * Unselect a single object. Does nothing if the object wasn't
	 * previously selected.
	 * @param url The fully qualified URL of the file to be unselected
	 */
	public void unselect(String url) {
		String fUrl = formatURL(url);
		mSelectedFiles.remove(fUrl);
	}

	/**
	 * Determine if the specified file is currently selected
	 * @param url The fully qualified URL of the file to be checked
	 */
	public boolean isSelected(String url) {
		String fUrl = formatURL(url);
		boolean ret = false;
		if (mSelectedFiles.contains(fUrl)) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Select all files, directories included. 
	 */
	public void selectAll() {
		// Adds to any existing selection rather than replacing it.
		int size = size();
		for (int i = 0; i < size; i++) {
			DAVResource resource = (DAVResource)elementAt(i);
			String url = formatURL(resource.getURL());
			mSelectedFiles.add(url);
		}
	}
	
	/**
	 * Un-select all files. 
	 */	
	public void unselectAll() {
		mSelectedFiles.clear();
	}	
	
	/**
	 * Set the specified file as the highlighted (mouse-over) object
	 * @param url The fully qualified URL of the file to be highlighted
	 */
	public void highlight(String url) {
		// A null URL clears the highlight and bypasses formatURL.
		String fUrl = url;
		if (url != null) {
			fUrl = formatURL(url);
		}
		mHighlightedFile = fUrl;
	}
	
	/**
	 * Determine if the specified file is currently highlighted
	 * @param url The fully qualified URL of the file to be checked
	 */
	public boolean isHighlighted(String url) {
		String fUrl = formatURL(url);
		return fUrl.equals(mHighlightedFile);
	}	
	
	/**
	 * Get the currently highlighted (mouse-over) object
	 * @return The highlighted DAVResource object
	 */	
	public DAVResource getHighlightedFile() {
		DAVResource ret = null;
		// Returns null if the highlighted URL is no longer in the list.
		if (mHighlightedFile != null) {
			ret = getResource(mHighlightedFile);
		}
		return ret;
	}
	
	/**
	 * Create a vector containing the DAVResource objects corresponding to
	 * those files that have been selected
	 * @return A Vector of DAVResourcs
	 */ 
	public Vector getSelectedFiles() {
		// Selected URLs with no matching entry are skipped. The result follows list order, not
		// selection order.
		int size = size();
		Vector ret = new Vector();

		for (int i = 0; i < size; i++) {
			DAVResource resource = (DAVResource)elementAt(i);
			String url = formatURL(resource.getURL());
			if (mSelectedFiles.contains(url)) {
				ret.add(resource);
			}
		}
		return ret;
	}
	
	/**
	 * Create a vector containing the fully qualified URL of selected files
	 */ 
	public Vector getSelectedFileUrls() {
		int size = size();
		Vector ret = new Vector();

		for (int i = 0; i < size; i++) {
			DAVResource resource = (DAVResource)elementAt(i);
			String url = formatURL(resource.getURL());
			if (mSelectedFiles.contains(url)) {
				// Returns the resource's own URL, not the formatted form used for matching.
				ret.add(resource.getURL());
			}
		}
		return ret;
	}
	
	/**
	 * Create a vector containing the path to selected files
	 */ 

	public Vector getSelectedFilePaths() {
		int size = size();
		Vector ret = new Vector();

		for (int i = 0; i < size; i++) {
			DAVResource resource = (DAVResource)elementAt(i);
			String url = formatURL(resource.getURL());
			if (mSelectedFiles.contains(url)) {
				ret.add(resource.getPath());
			}
		}
		return ret;
	}

	/**
	 * Get a vector of only those items that are collections
	 * @return A vector of DAVResource objects that are colletions
	 */
	public Vector getCollections() {
		Vector ret = new Vector();
		for ( int idx = 0; idx < size(); idx++ ){
			DAVResource dr = (DAVResource) this.get(idx);
			if ( dr.isCollection() ) {
				ret.addElement(dr);
			}
		}
		return ret;
	}
	
	/**
	 * Get a vector of only those items that match the provided type
	 * @param type The type to filter the list with
	 * @param includeCollections If the list of resources to be returned should
	 * include collections
	 * @return A vector of DAVResource objects of the provided type
	 */
	public Vector getByType(String type, boolean includeCollections) {
		Vector ret = new Vector();
		for ( int idx = 0; idx < size(); idx++ ){
			DAVResource dr = (DAVResource) this.get(idx);
			// With includeCollections set, collections are added without a type check. Without it,
			// collections still go through the type check like any other resource.
			if ( includeCollections && dr.isCollection() ) {
				ret.addElement(dr);
			}
			else {
				DAVResourcePropertyVector vec = dr.getResourceType();
				if ( vec != null && vec.size() > 0 ) {
					// Assume that resources have only 1 resource type..
					String drtype = (String) vec.elementAt(0);
					// Only the first resource type is compared, and type must be non-null.
					if ( type.equals(drtype) ) {
						ret.addElement(dr);
					}
				}
			}
		}
		return ret;		
	}

	/**
	 * Get a vector of only those items that match the provided regex. The
	 * match is performed against the fully qualified URL of the file.
	 * @param regex The regular expression to filter the list with
	 * @param includeCollections If the list of resources to be returned should
	 * include collections
	 * @return A vector of DAVResource objects matching the regex
	 */
	public Vector getByMatch(String regex, boolean includeCollections) {
		Vector ret = new Vector();
		for ( int idx = 0; idx < size(); idx++ ){
			DAVResource dr = (DAVResource) this.get(idx);
			if ( includeCollections && dr.isCollection() ) {
				ret.addElement(dr);
			}
			else {
				// String.matches needs the whole URL to match the regex, not just a part of it. An
				// invalid regex throws PatternSyntaxException.
				if ( dr.getURL().matches(regex) ) {
					ret.addElement(dr);
				}
			}
		}
		return ret;		
	}
	
	/**
	 * Lookup a DAVResource object and return it to the caller.
	 * @param url The fully qualified URL of the resource to lookup
	 * @return The DAVResource object, or null if it doesn't exist in the
	 * list.
	 */
	public DAVResource getResource(String url_) {
		// Linear scan comparing formatted forms on both sides. The first match wins.
		String url = formatURL(url_);
		DAVResource ret = null;
		int size = size();
		for (int i = 0; i < size; i++) {
			DAVResource resource = (DAVResource)elementAt(i);
			String resourceurl = formatURL(resource.getURL());
			if (resourceurl.equals(url)) {
				ret = resource;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Determine if the specified resource exists in this list
	 * @param name The resource file name
	 * @return True if it exists, false otherwise
	 */
	public boolean exists(String name) {
		boolean ret = false;
		DAVResource resource = null;
		int size = size();
		// Matches on file name only, case-sensitively, and stops at the first hit. A null name
		// throws NullPointerException.
		for (int i = 0; i < size; i++) {
			resource = (DAVResource)elementAt(i);
			String test = resource.getFileName();
			if (name.equals(test)) {
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Locate a resource in this list
	 * @param name The resource name
	 * @return The located resource, null if not located
	 */
	public DAVResource find(String name) {
		DAVResource ret = null;
		DAVResource resource = null;
		int size = size();
		// Same file-name match as exists(). The first entry with that name is returned.
		for (int i = 0; i < size; i++) {
			resource = (DAVResource)elementAt(i);
			String test = resource.getFileName();
			if (name.equals(test)) {
				ret = resource;
				break;
			}
		}
		
		return ret;		
	}
	
	/**
	 * After a metadata update for an individual resource, we replace the
	 * existing object with the newly updated one
	 * @param newResource The newly updated object
	 */
	public void updateResource(DAVResource newResource) {
		int size = size();
		// Compares raw URLs without formatURL. Only the first match is replaced, and nothing
		// happens if no URL is equal.
		for (int i = 0; i < size; i++) {
			DAVResource resource = (DAVResource)elementAt(i);
			if ( resource.getURL().equals(newResource.getURL()) ) {
				this.set(i, newResource);
				break;
			}
		}
		
	}
	
	/**
	 * Users tend not to use the fully qualified URLs such as https://server/foo/foo 
	 * but instead use naked paths like /foo/foo. This method takes a string and formats
	 * it as a fully qualified URL.
	 * @param url The URL to format as a fully qualified path
	 * @return A formatted URL
	 */
	public String formatURL(String url) {
		// The result depends on mServer, which is null until setServer is called. URLs selected
		// before the server changes stay in their old form and may no longer match.
		return UrlUtils.formatURL(url, mServer);
	}
	
	/*
	 * The Comparator used to perform sorting. By making it an abstract class
	 * we don't have to re-write the .equals() method over and over again
	 * for all the various implementing classes.
	 */
	protected abstract class ResourceComparator implements Comparator {
	    /**
	     * Nulls sort before every resource. A non-DAVResource element throws ClassCastException,
	     * which sort() catches and logs.
	     */
	    public int compare(Object resource1, Object resource2)
	                                              throws ClassCastException {
	    	if (resource1 == null && resource2 != null) { // Define null less than everything.
	            return -1;
	        }
	        if (resource1 != null && resource2 == null) {
	            return 1;
	        }
	        if (resource1 == null & resource2 == null) {
	            return 0;
	        }

	        if ( (resource1 instanceof DAVResource) && (resource2 instanceof DAVResource) ) {
	        	return internalCompare((DAVResource)resource1, (DAVResource)resource2);
	        }
	        else {
	        	throw new ClassCastException();
	        }	    	
	    }
	    
	    public abstract int internalCompare(DAVResource resource1, DAVResource resource2);
	    
	    /**
	     * Any two ResourceComparator instances compare equal, whatever criteria each one uses.
	     */
	    public boolean equals(Object obj) {
	    	if (obj != null) {
	    		if (obj instanceof ResourceComparator) {
	    			return true;
	    		}
	    	}
	    	return false;
	    }
	};

	/*
	 * The various instances of ResourceComparator meant to make
	 * sort() method more readable
	 */
	protected class NameComparator extends ResourceComparator {
	    public int internalCompare(DAVResource resource1, DAVResource resource2) {
	    	// Uses DAVResource's own natural ordering.
	    	return resource1.compareTo(resource2);
	    }
	}
	protected class ReverseNameComparator extends ResourceComparator {
		public int internalCompare(DAVResource resource1, DAVResource resource2) {
			return resource2.compareTo(resource1);
		}
	}
	protected class CreatorComparator extends ResourceComparator {
		public int internalCompare(DAVResource resource1, DAVResource resource2) {
			Comparator stringComp = String.CASE_INSENSITIVE_ORDER;
			// Case-insensitive comparison. A null creator throws NullPointerException.
			return stringComp.compare(resource1.getCreator().toString(), resource2.getCreator().toString());
		}
	}
	protected class ReverseCreatorComparator extends ResourceComparator {
		public int internalCompare(DAVResource resource1, DAVResource resource2) {
			Comparator stringComp = String.CASE_INSENSITIVE_ORDER;
			return stringComp.compare(resource2.getCreator().toString(), resource1.getCreator().toString());
		}
	}
	protected class CreatedComparator extends ResourceComparator {
		public int internalCompare(DAVResource resource1, DAVResource resource2) {
			// Only a leading yyyy-MM-dd is parsed and the rest is ignored. For example,
			// 2004-03-05T10:00:00Z parses as 2004-03-05. If parsing fails, parse returns null and
			// compareTo throws.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date date1 = df.parse(resource1.getCreationDate(), new ParsePosition(0));
			Date date2 = df.parse(resource2.getCreationDate(), new ParsePosition(0));
			// Same-day resources compare equal. Collections.sort is stable, so they keep their
			// previous relative order.
			return date1.compareTo(date2);
		}
	}
	protected class ReverseCreatedComparator extends ResourceComparator {
		public int internalCompare(DAVResource resource1, DAVResource resource2) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date date2 = df.parse(resource2.getCreationDate(), new ParsePosition(0));
			Date date1 = df.parse(resource1.getCreationDate(), new ParsePosition(0));
			return date2.compareTo(date1);
		}
	}
	protected class ModifiedComparator extends ResourceComparator {
		public int internalCompare(DAVResource resource1, DAVResource resource2) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// The toString() form of the modified date must begin with yyyy-MM-dd, otherwise parse
			// returns null and compareTo throws.
			Date date1 = df.parse(resource1.getLastModifiedDate().toString(), new ParsePosition(0));
			Date date2 = df.parse(resource2.getLastModifiedDate().toString(), new ParsePosition(0));
			return date1.compareTo(date2);
		}
	}
	protected class ReverseModifiedComparator extends ResourceComparator {
		public int internalCompare(DAVResource resource1, DAVResource resource2) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date date1 = df.parse(resource1.getLastModifiedDate().toString(), new ParsePosition(0));
			Date date2 = df.parse(resource2.getLastModifiedDate().toString(), new ParsePosition(0));
			return date2.compareTo(date1);
		}
	}
	protected class SizeComparator extends ResourceComparator {
		public int internalCompare(DAVResource resource1, DAVResource resource2) {
			// The content length must be a decimal string within long range, otherwise
			// Long.valueOf throws NumberFormatException.
			long int1 = Long.valueOf(resource1.getContentLength().toString()).longValue();
			long int2 = Long.valueOf(resource2.getContentLength().toString()).longValue();
			if (int1 < int2) {
				return -1;
			} else if (int1 == int2) {
				return 0;
			}

			return 1;
		}
	}
	protected class ReverseSizeComparator extends ResourceComparator {
		public int internalCompare(DAVResource resource1, DAVResource resource2) {
			// The operands are swapped, so the comparison below yields descending size.
			long int1 = Long.valueOf(resource2.getContentLength().toString()).longValue();
			long int2 = Long.valueOf(resource1.getContentLength().toString()).longValue();
			if (int1 < int2) {
				return -1;
			} else if (int1 == int2) {
				return 0;
			}

			return 1;
		}
	}
	protected class PathComparator extends ResourceComparator {
		public int internalCompare(DAVResource resource1, DAVResource resource2) {
			
			Comparator stringComp = String.CASE_INSENSITIVE_ORDER;
			// Groups entries by parent directory first, then orders them by file name within each
			// directory.
			String dir1 = UrlUtils.getParentDir(resource1.getPath());
			String dir2 = UrlUtils.getParentDir(resource2.getPath());
			int ret = stringComp.compare(dir1, dir2);
			if (ret == 0) {
				// Breaks case-insensitive ties by exact case so the order stays deterministic. For
				// example, /Data and /data tie, then 'D' (68) sorts before 'd' (100).
				ret = dir1.compareTo(dir2);
			}
			if (ret == 0) {
				ret = stringComp.compare(resource1.getFileName(), resource2.getFileName());				
			}
			if (ret == 0) {
				ret = resource1.getFileName().compareTo(resource2.getFileName());
			}
			return ret;
		}
	}
	protected class ReversePathComparator extends ResourceComparator {
		public int internalCompare(DAVResource resource1, DAVResource resource2) {
			
			Comparator stringComp = String.CASE_INSENSITIVE_ORDER;
			// Swapped operands give the exact reverse of PathComparator.
			String dir1 = UrlUtils.getParentDir(resource2.getPath());
			String dir2 = UrlUtils.getParentDir(resource1.getPath());
			int ret = stringComp.compare(dir1, dir2);
			if (ret == 0) {
				ret = dir1.compareTo(dir2);
			}
			if (ret == 0) {
				ret = stringComp.compare(resource2.getFileName(), resource1.getFileName());				
			}
			if (ret == 0) {
				ret = resource2.getFileName().compareTo(resource1.getFileName());
			}
			return ret;
		}
	}


}
