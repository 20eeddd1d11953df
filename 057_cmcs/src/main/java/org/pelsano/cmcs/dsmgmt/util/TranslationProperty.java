package org.pelsano.cmcs.dsmgmt.util;

/**
 * Convenience class for holding property names and URLs 
 */
public class TranslationProperty {

	private String mName = null;
	private String mUrl = null;

	/**
	 * Constructor
	 */
	public TranslationProperty(String name, String url) {
		if (name != null) {
			mName = new String(name);
		}
		if (url != null) {
			mUrl = new String(url);
		}
	}

	public String getName() {
		return mName;
	}

	public String getURL() {
		return mUrl;
	}
}
