/*
 * Describes a contributed new-analysis entry. It reads id, name and tag, which are null when
 * absent, and descriptor and description, which are empty when absent, from a configuration
 * element. The category base class then finishes initialization.
 */
package ncsa.analysis.types;

import java.net.URL;

import ncsa.gis.descriptors.CategoryDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.eclipse.core.runtime.IConfigurationElement;

public class NewAnalysisDescriptor extends CategoryDescriptor {

	public static final String TAG_DESCRIPTOR = "descriptor";
	public static final String TAG_DESCRIPTION = "description";

	protected String descriptor;
	protected String description;
	
	public NewAnalysisDescriptor() {
		super();
	}

	/**
	 * Stores the element and initializes at once, so the getters work right after construction.
	 * The no-argument form leaves every field unset until init runs with an element.
	 */
	public NewAnalysisDescriptor(IConfigurationElement element) {
		this.element = element;
		init();
	}
	
	public void init() {
		this.id = getAttribute(element, "id", null);
		this.name = getAttribute(element, "name", null);
		this.tag = getAttribute(element, "tag", null);
		this.descriptor = getAttribute(element, TAG_DESCRIPTOR, "");
		this.description = getAttribute(element, TAG_DESCRIPTION, "");
		
		initCategory();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The descriptor is a path inside the contributing plugin's bundle; null when no such entry
	 * exists.
	 */
	public URL getDescriptorUrl() {
		return BaseDescriptorHelper.getResourceUrl(TAG_DESCRIPTOR, this);
	}
	
	public String getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(String descriptor) {
		this.descriptor = descriptor;
	}
}
