/*
 * Wraps a DAVResource with annotation data: tree links (parent, children, level), a mime type,
 * text content and a content node URL. Icon paths come from a static table keyed by mime type,
 * filled once when the class loads. Portal user and node id are read from the resource's own
 * properties under names configured in CMCSProperties, and are null when absent. isText and
 * getImageIcon depend on setAnnotationMimeType having been called first.
 */
package org.pelsano.cmcs.dsmgmt.util;

import java.util.Hashtable;
import java.util.Vector;

import org.pelsano.cmcs.util.CMCSProperties;

/**
 * A DAVResource that provides functionality that we'd rather have for annotations.
 *
 */
public class Annotation extends DAVResource {

    /**
     * Children are appended in addChild order with no check for duplicates or cycles;
     * getChildResources hands out this same vector, so caller changes alter it.
     */
    protected Vector mChildren = new Vector();
    protected String mMimeType = null;
    protected String mTextContent;
    protected String mContentNodeUrl = null;
    /**
     * Stored as given by setLevel, defaulting to 0; it is not derived from mParent.
     */
    protected int mLevel = 0;
    protected Annotation mParent = null;

    protected static Hashtable mIconMap = new Hashtable();
    private static String[] defaultEditors = {
        "eln.editors.WhiteBoardWrapper",
        "eln.editors.TextEditor",
        "eln.editors.HtmlEditor",
        "eln.editors.EqnEditor",
        "eln.editors.ELNPublisherEditor",
        "eln.editors.SoundEditor"
    };

    static {
	String base = "images/cmcs/";
	mIconMap.put("application/whiteboard", base + "EDwhitebd16.gif");
	mIconMap.put("text/plain", base + "EDtext16.gif");
	mIconMap.put("text/html", base + "EDhtml16.gif");
	mIconMap.put("text/equation", base + "EDequation16.gif");
	mIconMap.put("text/pub", base + "EDpublisher16.gif");
	mIconMap.put("audio/x-wav", base + "EDsound16.gif");
    }

    public Annotation(DAVResource resource) {
	super(resource);
    }

    public void setParent(Annotation parent) {
	mParent = parent;
    }

    public Annotation getParent() {
	return mParent;
    }

    /**
     * Get the portal username that added this annotation.
     *
     */
    public String getPortalUser() {
	CMCSProperties props = CMCSProperties.getCMCSProperties();
        // Cast to DAVResourcePropertyVector, so a value of any other type under this name throws
        // ClassCastException.
        DAVResourcePropertyVector vec =
	    (DAVResourcePropertyVector)get(props.getPropertyAsNSProperty("portaluser"));
	String ret = null;
	if (vec != null) {
	    ret = vec.toString();
	}
	return ret;
    }
    /**
     * Get the id in the portal for the node for this annotation.
     *
     */
    public String getNodeId() {
	CMCSProperties props = CMCSProperties.getCMCSProperties();
        DAVResourcePropertyVector vec =
	    (DAVResourcePropertyVector)get(props.getPropertyAsNSProperty("nodeid"));
	String ret = null;
	if (vec != null) {
	    ret = vec.toString();
	}
	return ret;
    }

    public void addChild(Annotation child) {
	mChildren.add(child);
    }

    public Vector getChildResources() {
	return mChildren;
    }

    public void setAnnotationMimeType(String type) {
	mMimeType = type;
    }

    public String getAnnotationMimeType() {
	return mMimeType;
    }

    public void setContentNodeUrl(String url) {
	mContentNodeUrl = url;
    }

    public String getContentNodeUrl() {
	return mContentNodeUrl;
    }

    /**
     * Only an exact, case-sensitive "text/plain" counts; "text/html" returns false.
     */
    public boolean isText() {
	boolean ret = false;
	if (mMimeType != null) {
	    if (mMimeType.equals("text/plain")) {
		ret = true;
	    }
	}
	return ret;
    }

    public void setTextContent(String content) {
	mTextContent = content;
    }

    public String getTextContent() {
	return mTextContent;
    }

    public String getImageIcon() {
	String ret = null;
	// The null check is needed because Hashtable.get(null) throws NullPointerException. Example:
	// "text/html" yields images/cmcs/EDhtml16.gif, and an unmapped type yields null.
	if (mMimeType != null) {
	    ret = (String)mIconMap.get(mMimeType);
	}
	return ret;
    }

    public int getLevel() {
	return mLevel;
    }

    public void setLevel(int level) {
	mLevel = level;
    }

}
